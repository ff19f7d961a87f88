/*
 * Shows why a certification failed, with an underlined reason, and a button that leads back to
 * department registration. The fragment arguments supply "reason", read when the dialog shows, and
 * "departId", read when the button is pressed. The window has no title and a rounded background,
 * and it is 48dp narrower than the screen.
 */
package com.zensara.xkm.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.RegisterDeptActivity;
import com.zensara.xkm.util.DisplayUtil;

public class FailDialog extends DialogFragment implements View.OnClickListener,
		DialogInterface.OnShowListener {
	private TextView tvReason;
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// requestFeature must be called before the dialog's content is set, which is why it runs
		// here rather than after creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setOnShowListener(this);
		View view = inflater
				.inflate(R.layout.dialog_certificate_fail, container, false);

		Button bt = (Button) view.findViewById(R.id.bt_re_certificate);
		tvReason = (TextView) view.findViewById(R.id.tv_reason);
		TextPaint paint = tvReason.getPaint();
		// setFlags replaces every paint flag, so anti-aliasing is switched back on in the next
		// line.
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setAntiAlias(true);

		bt.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Window window = getDialog().getWindow();
		window.setBackgroundDrawableResource(R.drawable.white_round_background);

		WindowManager wm = window.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		WindowManager.LayoutParams lp = window.getAttributes();
		// For example, on a 1080px-wide screen at density 3, 48dp is 144px, giving a dialog width
		// of 936px.
		lp.width = outMetrics.widthPixels
				- DisplayUtil.dip2px(getActivity(), 48.0F);

		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, then registration opens with fail=true and the original
		// department id.
		dismiss();

		 Intent intent = new Intent(getActivity(),RegisterDeptActivity.class);
		 intent.putExtra("fail",true);
		 // Arguments must have been set by whoever shows the dialog; otherwise getArguments()
		 // returns null and this line throws.
		 String deptId = getArguments().getString("departId");
		 intent.putExtra("departId",deptId);
		 startActivity(intent);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// If no reason was supplied, the text from the layout stays as it is.
		String reason = getArguments().getString("reason");
		if (reason != null) {
			tvReason.setText(reason);
		}
	}

}
