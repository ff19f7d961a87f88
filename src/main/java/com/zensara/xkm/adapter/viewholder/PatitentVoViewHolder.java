/*
 * Shows one selectable patient in a chooser list, with name, avatar and a check mark.
 * setPatientInfo stores the patient and binds it. Tapping the check mark flips the patient's
 * isChecked flag in place and then asks the notifier to refresh. In single-selection mode the
 * request carries NOTIFY_LISTVIEW_GRIDVIEW and the tapped patient's id; otherwise it carries type
 * 0 and a null id.
 */
package com.zensara.xkm.adapter.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;

public class PatitentVoViewHolder  extends ViewHolder
{

	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;
	
	private FrameLayout deptPatientItemNameFl;
	
	private TextView optionSelectedTv;
	
	private TextView deptPatientItemName;
	
	private PatientInfo mChoosePatientVo;
	
	/**
	 * Fixed at construction; it decides which arguments a tap passes to notifyDataChangeNow.
	 */
	private boolean isSingleSelection = false;
	
	public PatitentVoViewHolder(NotifyDataChangeInfterface notifyDataChange,boolean isSingleSelection){
		this.mNotifyDataChange = notifyDataChange;
		this.isSingleSelection = isSingleSelection;
	}
	
	@Override
	protected void initWidgets()
	{
		deptPatientItemNameFl = findViewById(R.id.dept_patient_item_name_icon);
		deptPatientItemName = findViewById(R.id.dept_patient_item_name);
		optionSelectedTv = findViewById(R.id.option_selected_tv);
		// The listener is attached once, at inflate time. It reads mChoosePatientVo when clicked,
		// so it acts on whichever patient was last bound to this row.
		optionSelectedTv.setOnClickListener(onItemClickListener);
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.choose_patitent_list_item;
	}
	
	public void setPatientInfo(PatientInfo patientInfo){
		mChoosePatientVo = patientInfo;
		bindDataToView();
	}
	
	private void bindDataToView(){
		if(mChoosePatientVo != null){
			String name = mChoosePatientVo.getName();
			// A null name clears the previous row's name.
			if(null != name){
				deptPatientItemName.setText(name);
			}else{
				deptPatientItemName.setText("");
			}
			// The avatar views sit inside the frame layout and are looked up on every bind rather
			// than cached in initWidgets.
			TextView tv_icon = (TextView) deptPatientItemNameFl.findViewById(R.id.item_name_tv);
			CircleImageView sdv_icon = (CircleImageView) deptPatientItemNameFl.findViewById(R.id.item_name_img);
			CommonUtil.inflatHeaderIcon(mChoosePatientVo.getIcon(), mChoosePatientVo.getName(), tv_icon, sdv_icon, ImageLoaderManager.getInstance().getCurrentSDK(), (Activity)mContext);
			
			// The background mirrors isChecked, the same field that the click handler flips.
			if(mChoosePatientVo.isChecked){
				optionSelectedTv.setBackgroundResource(R.drawable.option_selected);
			}else{
				optionSelectedTv.setBackgroundResource(R.drawable.option_notselected);
			}
			
		}
	}
	
	View.OnClickListener onItemClickListener= new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			switch (view.getId()){
			case R.id.option_selected_tv:
				// Changes the PatientInfo object given to setPatientInfo directly, so the new
				// state lives on the model rather than in the row.
				if(mChoosePatientVo.isChecked){
					mChoosePatientVo.isChecked = false;
				}else{
					mChoosePatientVo.isChecked = true;
				}
				// Without a notifier the flag still changes, but nothing here redraws the check
				// mark.
				if (mNotifyDataChange != null){
					if(isSingleSelection){
						mNotifyDataChange.notifyDataChangeNow(NOTIFY_LISTVIEW_GRIDVIEW,mChoosePatientVo.getId());
					}else{
						mNotifyDataChange.notifyDataChangeNow(0,null);
					}
				}
				break;
			}
		}
	};
}
