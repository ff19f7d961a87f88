/*
 * Shows medical notes as an expandable list in which every group has exactly one child. Each
 * note's content is a JSON string parsed into PublicContent. The group row shows time, type and
 * the doctor name. The child row shows the message and any image URLs as a three-column grid that
 * opens the host activity's image browser. In edit state, which the one-argument constructor
 * leaves on, each group also gets a check toggle that flips the note's checked flag.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PublicContent;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity2;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientCommunication_MedicalDetailAdapter extends BaseExpandableListAdapter {
	private List<MedicalNoteItem> list;
	private Context context;
	private OnExpandClickListener onExpandClickListener;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Starts true, so only the two-argument constructor can hide the check toggles.
	 */
	private boolean isEditeState=true;
	/**
	 * 
	 * 此处添加一个图片的grideview用于显示图片
	 */
	public WrapperGridView mImageGv;
	
	
	public PatientCommunication_MedicalDetailAdapter(Context context) {
		this.context = context;
	}

	public PatientCommunication_MedicalDetailAdapter(Context context, boolean isEditeState) {
		this.context = context;
		this.isEditeState=isEditeState;
	}
	
	public List<MedicalNoteItem> getList(){
		return this.list;
	}

	public void update(List<MedicalNoteItem> list2) {
		this.list = list2;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null without touching the list when it is empty; otherwise removes the note at
	 * position and refreshes.
	 */
	public MedicalNoteItem remove(int position) {
		MedicalNoteItem remove;
		if (getGroupCount() <= 0) {
			remove = null;
		} else {
			remove = list.remove(position);
			notifyDataSetChanged();
		}
		return remove;
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// Every group has exactly one child, its content row.
		return 1;
	}

	@Override
	public Object getGroup(int position) {
		return this.list == null ? null : this.list.get(position);
	}

	@Override
	public Object getChild(int i, int j) {
		// Child views read their data from the group's note, so there is no separate child object.
		return null;
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int j) {
		return j;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, 
			ViewGroup viewGroup) {
		final GroupViewHolder holder;
		// Reuses the recycled view and takes its holder from the tag.
		if (view == null) {
			holder = new GroupViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.patient_communication_item_medi_detail,
					viewGroup, false);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvType = (TextView) view.findViewById(R.id.tv_type);
			holder.flContainer = (FrameLayout) view
					.findViewById(R.id.fl_container);
			holder.checkBtn=(TextView) view.findViewById(R.id.check_btn_tv);
			holder.authorsTv=(TextView) view.findViewById(R.id.authors);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		
		if(isEditeState){//编辑状态下显示选择按钮
			holder.checkBtn.setVisibility(View.VISIBLE);
		}else{
			holder.checkBtn.setVisibility(View.GONE);
		}
		
		final MedicalNoteItem entity = list.get(groupPosition);
		holder.tvTime.setText(entity.getTime());
		holder.tvType.setText(entity.getType());
		if(entity.isChecked()){
			holder.checkBtn.setBackgroundResource(R.drawable.icon_xuanze_on);
		}else{
			holder.checkBtn.setBackgroundResource(R.drawable.icon_daixuanze);
		}
		// Flips the captured note's flag and refreshes the whole list so the icon is redrawn.
		holder.checkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entity.isChecked()){
					entity.setIsChecked(false);
				}else{
					entity.setIsChecked(true);
				}
				PatientCommunication_MedicalDetailAdapter.this.notifyDataSetChanged();
			}
		});
		
		MedicalNoteItem item = list.get(groupPosition);
		String string = item.getContent();
		// When the content does not parse, fromJson is null and the author label is cleared.
		PublicContent fromJson = JSONUtil.fromJson(string, PublicContent.class);
		holder.authorsTv.setText(fromJson != null ? fromJson.doctorName : null);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		ChildViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.patient_communicaiton_item_child_detail, viewGroup,
					false);
			holder = new ChildViewHolder(view);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		MedicalNoteItem item = list.get(groupPosition);
		String string = item.getContent();
		PublicContent fromJson = JSONUtil.fromJson(string, PublicContent.class);
		// Content that does not parse hides both the message and the images.
		if (fromJson != null) {
			if (TextUtils.isEmpty(fromJson.message)) {
				holder.tvContent.setVisibility(View.GONE);
			} else {
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(fromJson.message);
				// Returning false leaves the long click unconsumed.
				holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onExpandClickListener != null) {
							onExpandClickListener.onTitleLongClick(groupPosition);
						}
						return false;
					}
				});
			}
			
			List<String> imageUrls = fromJson.imageUrls;
			
			// Each URL is used for all three image sizes.
			if (imageUrls != null && !imageUrls.isEmpty()) {
				final List<ImageItem> sourceData = new ArrayList<ImageItem>();
				for (String path : imageUrls) {
					ImageItem item2 = new ImageItem();
					item2.setMiddleImageUrl(path);
					item2.setOriginImageUrl(path);
					item2.setThumbnail(path);
					sourceData.add(item2);
				}
				// Making the ViewStub visible inflates its layout the first time, which is why the
				// grid is looked up by id only afterwards.
				holder.gvImages.setVisibility(View.VISIBLE);
				mImageGv = (WrapperGridView)view.findViewById(R.id.umeng_comm_msg_gridview);
				mImageGv.setBackgroundColor(Color.TRANSPARENT);
				mImageGv.setVisibility(View.VISIBLE);
				FeedImageAdapter gridviewAdapter = new FeedImageAdapter(context);
				gridviewAdapter.addDatasOnly(sourceData);
				mImageGv.setAdapter(gridviewAdapter);
				mImageGv.updateColumns(3);
				mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Requires the context to be an XkmBasicTemplateActivity2; opens its image
					// browser at the tapped index.
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						((XkmBasicTemplateActivity2)context).mImageBrowser.setImageList(sourceData, position);
						((XkmBasicTemplateActivity2)context).mImageBrowser.show();
					}
				});
			} else {
				holder.gvImages.setVisibility(View.GONE);
			}
		} else {
			holder.tvContent.setVisibility(View.GONE);
			holder.gvImages.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}
	
	private class GroupViewHolder { 
		TextView checkBtn;
		TextView tvTime; 
		TextView tvType; 
		FrameLayout flContainer;
		TextView authorsTv;
	}
	
	private class ChildViewHolder {
		ViewStub gvImages;
		TextView tvDoctor;
		TextView tvContent;
		
		public ChildViewHolder(View view) {
			gvImages = (ViewStub) view.findViewById(R.id.gv_images);
			tvDoctor = (TextView) view.findViewById(R.id.tv_doctor);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(this);
		}
	}
	
	/**
	 * This adapter calls only onTitleLongClick.
	 */
	public interface OnExpandClickListener {
		void onContentClick(int groupPosition, int childPostion);
		void onTitleLongClick(int groupPosition);
	}

	public void setOnExpandClickListener (OnExpandClickListener listener) {
		this.onExpandClickListener = listener;
	}
	
}
