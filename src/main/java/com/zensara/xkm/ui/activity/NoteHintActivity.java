/*
 * Shows a fixed explanation of the medical notes feature as padded text in a ScrollView, built in
 * code without a layout. Tapping the text closes the screen.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The page behind the work screen's second banner (type 1): what the medical notes are for. A tap
 * closes it.
 */
public class NoteHintActivity extends XkmBasicTemplateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // The 16 dp padding is converted to pixels for the current density, and the text size is
        // in sp so it follows the user's font scale.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText("病情备忘\n\n在工作台打开病情备忘，为患者记录入院诊断、出院诊断和病情变化，"
                + "可附图片；记录保存在手机上并同步到服务器，上级医生可查看下级医生的备忘。");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wrapped in a ScrollView so the whole text can still be read on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
