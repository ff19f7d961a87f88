/*
 * Lists GroupModel names as single-choice rows, each row an MFrameLayout holding the name and a
 * radio button. Because the row view itself implements Checkable, a list in choice mode can check
 * it directly, and the radio button shows the selection.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupModel;

import java.util.List;

public class GroupChooseAdapter extends cynodex.com.tools.adapter.CommonAdapter<GroupModel>   {

	public GroupChooseAdapter(Context context, List<GroupModel> list) {
		super(context, list);
	}
	public GroupChooseAdapter(Context context) {
		super(context);
	}
	
	/**
	 * The row view serves as its own holder, so a recycled view is cast back and only its text is
	 * updated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MFrameLayout frameLayout = null;
		if (convertView == null) {
			convertView = frameLayout = new MFrameLayout(getContext());
		}else{
			frameLayout = (MFrameLayout) convertView;
		}
		
		GroupModel item = getListItem(position);
		frameLayout.textView.setText(item.getName());
		return convertView;
	}
	
	/**
	 * All three Checkable methods delegate to the radio button, so the checked state lives only
	 * there.
	 */
	private class MFrameLayout extends FrameLayout implements Checkable{
		TextView textView;
		RadioButton radioButton;
		public MFrameLayout(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.item_group_choose, this, true);
			textView = (TextView) view.findViewById(R.id.tv_text);
			radioButton = (RadioButton) view.findViewById(R.id.rb_select);
		}

		/**
		 * A list in choice mode calls this on each row view it binds, which keeps the radio
		 * buttons in step with the selected position.
		 */
		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
		}
		
		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}
		
		@Override
		public void toggle() {
			radioButton.toggle();
		}
	 
	}
}
