/*
 * Shows one patient's medical note as a header (identity, admission and discharge text) above an
 * expandable list of note items; in edit mode the user ticks header sections and items before the
 * whole note goes back to the caller. onCreate reads the edit flag and builds the header, adapter
 * and title bar, then onStart takes the note from the "data" extra or fetches it and fills the
 * header. findInAndOutPatientRecord passes the items to the adapter and fills the admission and
 * discharge rows. Tick state is kept as flags on the MedicalNote and MedicalNoteItem objects,
 * which handleRightNavClick checks before returning medicalNoteResponseVo. openPatientRecord reads
 * a locally stored note through ActiveAndroid, asks the server to create one when none is found,
 * and then opens NewMedicalNoteActivity.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.umeng.comm.core.imageloader.ImgDisplayOption;
import com.umeng.comm.core.imageloader.UMImageLoader;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientCommunication_MedicalDetailAdapter;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.ContextMenuDelete;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.MedicalNoteVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Handles clicks on the header checkboxes itself and registers as the adapter's
 * OnExpandClickListener, whose two callbacks do nothing here.
 */
public class PatientCommnunication_MedicalDetailActivity extends XkmBasicTemplateActivity2 implements View.OnClickListener, PatientCommunication_MedicalDetailAdapter.OnExpandClickListener {

	private final static String TAG = PatientCommnunication_MedicalDetailActivity.class.getSimpleName();

	private ExpandableListView listView;
	private LinearLayout rl_in_out_ll;
	private RelativeLayout inRlView, outRlView, selecte_rl;
	private ImageView patientHeaderIv;
	private TextView tvAge, tvSex, tvName, tvHosId, tvTime, tvInDes, tvOutDes, tvInTimeCheckbox, tvOutTimeCheckbox, baseInfoCheckbox, selectAllCk;
	private ContextMenuDelete menuDelete;
	private PatientInfo patientInfo;
	/**
	 * Read once from the intent; it drives checkbox visibility, the title text, the right nav
	 * button and the selection check in handleRightNavClick.
	 */
	private boolean isEditMode;
	private LinearLayout base_info;

	private PatientCommunication_MedicalDetailAdapter detailAdapter;
	/**
	 * Non-null once a note has been loaded, which makes onStart return early; it is also the
	 * object sent back as the "data" result.
	 */
	private MedicalNoteVo medicalNoteResponseVo;
	private MedicalNote medicalNote;
	List<MedicalNoteItem> medicalNoteItems;
	private NormalNoteDialog normalNoteDialog;
	
	/**
	 * Only created when a non-zero admission time is displayed; onActivityResult formats with this
	 * same instance.
	 */
	private SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.patient_communication_activity_medical_detail);
		initParams();
		initListView();
	}

	private void initParams() {
		// Defaults to true, so an intent without this extra opens the screen in edit mode.
		isEditMode = getIntent().getBooleanExtra("isEditMode", true);
	}

	private void initListView() {
		listView = (ExpandableListView) findViewById(R.id.lv_list);
		// Inflated with no parent and added later as a header row of the expandable list, so all
		// these views scroll with the items.
		View header = getLayoutInflater().inflate(R.layout.patient_communication_header_medical_detail, null);
		baseInfoCheckbox = (TextView) header.findViewById(R.id.iv_edit);
		if (!isEditMode) {
			baseInfoCheckbox.setVisibility(View.GONE);
		} else {
			baseInfoCheckbox.setVisibility(View.VISIBLE);
			baseInfoCheckbox.setOnClickListener(this);
		}
		patientHeaderIv = (ImageView) header.findViewById(R.id.patient_header);
		patientInfo = (PatientInfo) getIntent().getSerializableExtra("patientInfo");
		// The avatar is requested only for a non-null patientInfo whose icon string is non-blank
		// after trimming; otherwise the layout's default image stays.
		if(patientInfo != null) {
			if (patientInfo != null && patientInfo.getIcon() != null && !patientInfo.getIcon().trim().equals("")) {

				UMImageLoader umImageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
				umImageLoader.displayImage(patientInfo.getIcon(), patientHeaderIv, ImgDisplayOption.getCommonDisplayOption());

			}
		}
		tvAge = (TextView) header.findViewById(R.id.tv_age);
		tvSex = (TextView) header.findViewById(R.id.tv_sex);
		tvName = (TextView) header.findViewById(R.id.tv_name);
		tvTime = (TextView) header.findViewById(R.id.tv_time);
		tvHosId = (TextView) header.findViewById(R.id.tv_id);
		tvOutDes = (TextView) header.findViewById(R.id.tv_out_describe);
		tvInDes = (TextView) header.findViewById(R.id.tv_in_describe);
		inRlView = (RelativeLayout) header.findViewById(R.id.rl_in);
		outRlView = (RelativeLayout) header.findViewById(R.id.rl_out);
		selecte_rl = (RelativeLayout) header.findViewById(R.id.selecte_rl);
		tvInTimeCheckbox = (TextView) header.findViewById(R.id.tv_in_time_checkbox);
		tvOutTimeCheckbox = (TextView) header.findViewById(R.id.tv_out_time_checkbox);
		selectAllCk = (TextView) header.findViewById(R.id.select_all_ck);
		rl_in_out_ll = (LinearLayout) header.findViewById(R.id.rl_in_out_ll);
		base_info = (LinearLayout)header.findViewById(R.id.base_info);
		if (isEditMode) {
			tvInTimeCheckbox.setVisibility(View.VISIBLE);
			tvOutTimeCheckbox.setVisibility(View.VISIBLE);
			selectAllCk.setVisibility(View.VISIBLE);
			selecte_rl.setVisibility(View.VISIBLE);
		} else {
			tvInTimeCheckbox.setVisibility(View.GONE);
			tvOutTimeCheckbox.setVisibility(View.GONE);
			selectAllCk.setVisibility(View.GONE);
			selecte_rl.setVisibility(View.GONE);
		}

		// Passing false makes the header non-selectable; it is added before setAdapter, which
		// older Android list views require.
		listView.addHeaderView(header, null, false);

		detailAdapter = new PatientCommunication_MedicalDetailAdapter(this, isEditMode);
		listView.setAdapter(detailAdapter);
		detailAdapter.setOnExpandClickListener(this);
		tvInTimeCheckbox.setOnClickListener(this);
		tvOutTimeCheckbox.setOnClickListener(this);
		selectAllCk.setOnClickListener(this);

		// Only edit mode shows the right nav button, whose tap runs handleRightNavClick; view mode
		// titles the screen with the patient's name, or a generic title without patientInfo.
		if (isEditMode) {
			navBarTitle.setText("摘取病情备忘");
			rightNavTv.setText("确定");
			rightNavTv.setVisibility(View.VISIBLE);
		} else {

			if (patientInfo != null) {
				navBarTitle.setText("关于" + patientInfo.getName() + "的病情备忘");
			} else {
				navBarTitle.setText("病情备忘");
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only on creation. Once a note is loaded, later returns to
		// this screen keep the items and their checked state.
		if (medicalNoteResponseVo != null) {
			return;
		}
		// The patient id is only needed for the network request below; it is not used when the
		// note arrives in the "data" extra.
		String patientId = getIntent().getStringExtra("patientId");
		LogUtil.d(PatientCommnunication_MedicalDetailActivity.class.getSimpleName(), "userId:" + userId + " , patientId:" + patientId);
		// A note passed in by the caller takes precedence; the server is asked only when this
		// extra is absent.
		medicalNoteResponseVo = (MedicalNoteVo) getIntent().getSerializableExtra("data");
		if (medicalNoteResponseVo == null) {
			Call<MedicalNoteVo> call = getWebService().getPatientMedicalNote2(departId, userId, patientId);
			requestNetwork(call, true, new NetResponseListener<MedicalNoteVo>() {

				@Override
				public void onResponse(MedicalNoteVo body) {
					if (body != null) {
						medicalNoteResponseVo = body; 
						medicalNote = medicalNoteResponseVo.getNote();
						medicalNoteItems = medicalNoteResponseVo.getItems();

						// With no items, a dialog that back and outside taps cannot cancel is
						// shown, its cancel button and separator are hidden, and both confirming
						// and dismissing finish the activity. The header below is still filled
						// because this branch does not return.
						if (medicalNoteItems == null || medicalNoteItems.size() == 0) {

							if (normalNoteDialog == null) {
								normalNoteDialog = new NormalNoteDialog(
										PatientCommnunication_MedicalDetailActivity.this);
							}
							normalNoteDialog.show2("normalNoteDialog", "提示", "您或您的下级医生尚未为该患者建立病情备忘.",
									"您或您的下级医生尚未为该患者建立病情备忘.");
							normalNoteDialog.getDialog().setCancelable(false);
							normalNoteDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {

								@Override
								public void onCommited(Object tag) {
									finish();
								}
							});
							normalNoteDialog.getDialog().setCanceledOnTouchOutside(false);
							normalNoteDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
							normalNoteDialog.getDialog().findViewById(R.id.bt_cancel).setVisibility(View.GONE);
							normalNoteDialog.getDialog().findViewById(R.id.line_middle).setVisibility(View.GONE);
						}

						if (medicalNote != null) {
							tvName.setText(medicalNote.getName());
							if (medicalNote.getAge() != null) {
								// The age string is parsed as a long and formatted by
								// DateUtil.getAgeShow; a non-numeric age throws
								// NumberFormatException here.
								tvAge.setText(DateUtil.getAgeShow(Long.parseLong(medicalNote.getAge())));
							}
							// A null or whitespace-only hospital id shows a placeholder instead of
							// an empty field.
							if(medicalNote.getHosid() == null || medicalNote.getHosid().trim().equals("")) {
								tvHosId.setText("暂无");
							}
							else {
								tvHosId.setText(medicalNote.getHosid());
							}
							// The admission time is epoch milliseconds formatted as yyyy-MM-dd in
							// the device time zone; for example 86400000 shows as 1970-01-02 in
							// UTC, and 0 leaves the field untouched.
							if (medicalNote.getIntime() != 0L) {
								dateFormat = new SimpleDateFormat("yyyy-MM-dd");
								tvTime.setText(dateFormat.format(new Date(medicalNote.getIntime())));
							}
							tvSex.setText(medicalNote.getSex());
							// Unlike the extra branch, this path leaves base_info visibility and
							// the base-info checkbox drawable as the layout sets them.
							findInAndOutPatientRecord();
						}
					} else {
						ToastUtils.toast(PatientCommnunication_MedicalDetailActivity.this, "获取数据失败.");
						finish();
					}

				}
			});
		} else {
			medicalNote = medicalNoteResponseVo.getNote();
			medicalNoteItems = medicalNoteResponseVo.getItems();

			if (medicalNote != null) {
				// A note without a name hides the whole base-info block instead of showing empty
				// fields.
				if (medicalNote.getName() != null) {

					tvName.setText(medicalNote.getName());
					if (medicalNote.getAge() != null) {
						tvAge.setText(DateUtil.getAgeShow(Long.parseLong(medicalNote.getAge())));
					}
					if(medicalNote.getHosid() == null || medicalNote.getHosid().trim().equals("")) {
						tvHosId.setText("暂无");
					}
					else {
						tvHosId.setText(medicalNote.getHosid());
					}
					if (medicalNote.getIntime() != 0L) {
						dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						tvTime.setText(dateFormat.format(new Date(medicalNote.getIntime())));
					}
					
					tvSex.setText(medicalNote.getSex());

					base_info.setVisibility(View.VISIBLE);
				}
				 else {
					 base_info.setVisibility(View.GONE);
				}
				// Restores the base-info tick from the note, so a note handed back in by the
				// caller keeps its earlier choice.
				if (medicalNote.isBaseInfoChecked()) {
					baseInfoCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
				} else {
					baseInfoCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
				}
				findInAndOutPatientRecord();
			}
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		LogUtil.i(TAG, "onPostResume, start task....");
	}

	private void findInAndOutPatientRecord() {
		if (medicalNoteItems != null) {
			// Ends true only if every item is checked: for flags [true, false] the loop breaks on
			// the second item with false, for [true, true] it ends true, and an empty list leaves
			// it false.
			boolean isAllChecked = false;
			for (MedicalNoteItem medicalItemVo : medicalNoteItems) {
				if (!medicalItemVo.isChecked()) {
					isAllChecked = false;
					break;
				} else {
					isAllChecked = true;
				}
			}

			if (isAllChecked) {
				selectAllCk.setBackgroundResource(R.drawable.icon_xuanze_on);
			} else {
				selectAllCk.setBackgroundResource(R.drawable.icon_daixuanze);
			}
			// The boolean tag is the select-all state that the select_all_ck case in onClick reads
			// and flips.
			selectAllCk.setTag(isAllChecked);

			detailAdapter.update(medicalNoteItems);
			// Every group is expanded after update so all items are visible at once; the count
			// comes from the adapter after it received the list.
			for (int i = 0; i < detailAdapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			flateInAndOutMedicalView();
		}
	}

	/**
	 * Each of the admission and discharge rows is shown only when its text is non-blank after
	 * trimming.
	 */
	private void flateInAndOutMedicalView() {
		if (medicalNote != null) {
			if (medicalNote.getIns() != null && !medicalNote.getIns().trim().equals("")) {
				inRlView.setVisibility(View.VISIBLE);
				tvInDes.setText(medicalNote.getIns());
			} else {
				inRlView.setVisibility(View.GONE);
			}

			if (medicalNote.getOut() != null && !medicalNote.getOut().trim().equals("")) {
				outRlView.setVisibility(View.VISIBLE);
				tvOutDes.setText(medicalNote.getOut());
			} else {
				outRlView.setVisibility(View.GONE);
			}

			// The surrounding container is hidden only when both texts are blank; nothing here
			// sets it back to visible.
			if ((medicalNote.getIns() == null || medicalNote.getIns().trim().equals(""))
					&& (medicalNote.getOut() == null || medicalNote.getOut().trim().equals(""))) {

				rl_in_out_ll.setVisibility(View.GONE);
			}

			// The in and out checkbox drawables mirror the note's flags, so state restored from
			// the "data" extra shows up correctly.
			if (medicalNote.isInInfoChecked()) {
				tvInTimeCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
			} else {
				tvInTimeCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
			}

			if (medicalNote.isOutInfoChecked()) {
				tvOutTimeCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
			} else {
				tvOutTimeCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each header checkbox flips its flag on medicalNote and swaps the drawable to match;
		// while medicalNote is null these taps do nothing.
		switch (v.getId()) {
		case R.id.iv_edit:
			if (medicalNote != null) {
				if (!medicalNote.isBaseInfoChecked()) {
					medicalNote.setIsBaseInfoChecked(true);
					baseInfoCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
				} else {
					medicalNote.setIsBaseInfoChecked(false);
					baseInfoCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
				}
			}
			break;
		case R.id.tv_in_time_checkbox:
			if (medicalNote != null) {
				if (!medicalNote.isInInfoChecked()) {
					medicalNote.setIsInInfoChecked(true);
					tvInTimeCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
				} else {
					medicalNote.setIsInInfoChecked(false);
					tvInTimeCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
				}
			}
			break;
		case R.id.tv_out_time_checkbox:
			if (medicalNote != null) {
				if (!medicalNote.isOutInfoChecked()) {
					tvOutTimeCheckbox.setBackgroundResource(R.drawable.icon_xuanze_on);
					medicalNote.setIsOutInfoChecked(true);
				} else {
					medicalNote.setIsOutInfoChecked(false);
					tvOutTimeCheckbox.setBackgroundResource(R.drawable.icon_daixuanze);
				}
			}
			break;
		case R.id.select_all_ck:
			// The select-all state lives in the view tag; a null tag counts as unchecked.
			if (selectAllCk.getTag() != null) {
				// A true tag clears every item in the adapter's list and breaks out; a false or
				// missing tag falls through to the select-all steps below, so for example the
				// first tap after a fetch whose items were not all checked selects everything.
				boolean flag = (Boolean) selectAllCk.getTag();
				if (flag) {
					selectAllCk.setTag(false);
					selectAllCk.setBackgroundResource(R.drawable.icon_daixuanze);
					List<MedicalNoteItem> dataSource = detailAdapter.getList();
					if (dataSource != null) {
						for (MedicalNoteItem medicalItemVo : dataSource) {
							medicalItemVo.setIsChecked(false);
						}
					}
					detailAdapter.notifyDataSetChanged();
					break;
				}
			}
			selectAllCk.setTag(true);
			selectAllCk.setBackgroundResource(R.drawable.icon_xuanze_on);
			// Here the adapter is told to refresh only when its list is non-null, whereas the
			// clearing branch always calls notifyDataSetChanged.
			List<MedicalNoteItem> dataSource = detailAdapter.getList();
			if (dataSource != null) {
				for (MedicalNoteItem medicalItemVo : dataSource) {
					medicalItemVo.setIsChecked(true);
				}
				detailAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 22 with RESULT_OK is handled; the "data" extra carries a
		// MedicalNoteModel, and its age is shown raw rather than through DateUtil.getAgeShow.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22) {
				MedicalNoteModel noteModel = (MedicalNoteModel) data.getSerializableExtra("data");
				LogUtil.i(TAG, JSONUtil.toJson(noteModel));
				tvName.setText(noteModel.getName());
				tvAge.setText("" + noteModel.getAge());
				tvHosId.setText(noteModel.getHosid());
				if (noteModel.getIntime() != 0L) {
					tvTime.setText(dateFormat.format(new Date(noteModel.getIntime())));
				}

				tvSex.setText(noteModel.getSex());
			}
		}
	}

	@Override
	public void onTitleLongClick(int groupPosition) {

	}

	@Override
	public void onContentClick(int groupPosition, int childPosition) {

	}

	@Override
	protected void handleRightNavClick() {
		// In edit mode, at least one item or one header section must be ticked before the note is
		// returned. With no item checked, a missing medicalNote counts as nothing ticked.
		boolean isHaveSelected = false;
		// Outside edit mode the result is returned without any check, and in edit mode the check
		// is skipped when the response or its item list is null.
		if (isEditMode) {
			if (medicalNoteResponseVo != null) {
				if (medicalNoteResponseVo.getItems() != null) {
					// The loop does not break, but any single checked item is enough to pass.
					for (MedicalNoteItem medicalItemVo : medicalNoteResponseVo.getItems()) {
						if (medicalItemVo.isChecked()) {
							isHaveSelected = true;
						}
					}
					if (!isHaveSelected) {
						if (medicalNote == null || (!medicalNote.isBaseInfoChecked() && !medicalNote.isInInfoChecked()
								&& !medicalNote.isOutInfoChecked())) {
							ToastUtils.toast(this, "请至少选择一项历史病程.");
							return;
						}
					}
				}
			}
		}

		// The result is always RESULT_OK; the "data" extra is attached only when a note was
		// loaded.
		Intent backIntent = new Intent();
		if (medicalNoteResponseVo != null) {
			backIntent.putExtra("data", medicalNoteResponseVo);
		}
		setResult(RESULT_OK, backIntent);
		finish();
	}

	private void openPatientRecord(String patientId) {
		// Stays null when no row matches this doctor and patient or when the query throws, and
		// either case leads to the server request below.
		MedicalNoteModel model = null;
		try {
			//打开事务
			ActiveAndroid.beginTransaction();
			model = new Select().from(MedicalNoteModel.class).where("doctor_id = ? and patient_id = ?", userId,
					patientId).executeSingle();
			//执行成功
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//关闭事务
			ActiveAndroid.endTransaction();
		}

		if (model == null) {
			// The progress dialog and web service are created only on first use and then reused.
			if (progressDialog == null) {
				progressDialog = new XkmProgressDialog(this, R.style.aligator_progressDialog);
			}

			progressDialog.show();
			if (webService == null) {
				webService = getWebService();
			}
			Call<MedicalNoteVo> call = webService.initMedicalNote(userId, patientId);
			call.enqueue(new retrofit.Callback<MedicalNoteVo>() {

				@Override
				public void onResponse(Response<MedicalNoteVo> response, Retrofit retrofitInstance) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					LogUtil.i("dialog", response.code() + ":code");
					MedicalNoteVo body = response.body();
					// Success requires HTTP 200 and a response message equal to "1"; anything else
					// only shows a toast.
					if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
						LogUtil.i("body", JSONUtil.toJson(body));
						MedicalNote note = body.getNote();
						// The note is turned into a MedicalNoteModel by a JSON round trip, tagged
						// with the doctor id and saved, so the local lookup above can find it on
						// the next call.
						String json = JSONUtil.toJson(note);
						//打开事务
						try {
							ActiveAndroid.beginTransaction();
							MedicalNoteModel noteModel = JSONUtil.fromJson(json, MedicalNoteModel.class);
							noteModel.setDoctorId(userId);
							noteModel.save();
							//执行成功
							ActiveAndroid.setTransactionSuccessful();
						} catch (Exception e) {
							// A failed save is only printed; the new-note screen still opens with
							// the server's note.
							e.printStackTrace();
						} finally {
							//关闭事务
							ActiveAndroid.endTransaction();
						}
						Intent intent = new Intent(PatientCommnunication_MedicalDetailActivity.this,
								NewMedicalNoteActivity.class);
						// This path passes the server note's id, while the local path below passes
						// the stored model's noteId under the same "note" key.
						intent.putExtra("note", note.getId());
						intent.putExtra("patient", note.getPatientId());
						startActivity(intent);
					} else {
						ToastUtils.toast(PatientCommnunication_MedicalDetailActivity.this, "初始化病人的病程记录失败, 请重新获取...");
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					// A network failure dismisses the progress dialog, shows the same toast as a
					// rejected response, and logs the error.
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					ToastUtils.toast(PatientCommnunication_MedicalDetailActivity.this, "初始化病人的病程记录失败, 请重新获取...");
					LogUtil.i(TAG, "初始化病人的病程记录失败: " + throwable.getLocalizedMessage());
				}
			});
		} else {
			Intent intent = new Intent(this, NewMedicalNoteActivity.class);
			intent.putExtra("note", model.getNoteId());
			intent.putExtra("patient", model.getPatientId());
			startActivity(intent);
		}
	}

}
