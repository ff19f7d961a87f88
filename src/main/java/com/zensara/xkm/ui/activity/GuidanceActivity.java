/*
 * Builds one of several guide overlays entirely in code, chosen by the intent's integer "type"
 * extra (default 0). A value outside 0 to 13 leaves the screen empty. Each builder adds ImageViews
 * to one full-screen RelativeLayout, placed with dp margins converted by DisplayUtil.dip2px and
 * relative rules keyed on the ids iv_image, iv_edit and ll_container, and adds a bottom button
 * from getButtonView. Clicking that button closes the screen, except in type 0, where the first
 * click swaps the avatar step for a second step and the next click closes it.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.util.DisplayUtil;

/**
 * Description: 引导页面
 */
public class GuidanceActivity extends Activity implements View.OnClickListener {

    /**
     * Root of every overlay; onClick removes and inserts children on it by index, so it relies on
     * the order in which the builders add views.
     */
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relativeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(lp);
        setContentView(relativeLayout);

        // Types 2, 11 and 12 share generatePatientGuidance with layouts 1, 0 and 2; types 7 to 9
        // share generateFunctionGuidance with different pictures and top margins.
        int type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            generateWorkGuidance(relativeLayout);
        } else if (type == 1) {
            generateSingleCenterView(R.drawable.guidance_colleague);
        } else if (type == 2) {
            generatePatientGuidance(1, R.drawable.guidance_dept_patient_text);
        } else if (type == 3) {
            // Only type 3 forces landscape, and it does so before its views are built.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            generateSingleAboveView(R.drawable.guidance_job_plan, 8, false);
        } else if (type == 4) {
            generateSingleAboveView(R.drawable.guidance_record, 80, false);
        } else if (type == 5) {
            generateSingleAboveView(R.drawable.guidance_expect_text, 80, true);
        } else if (type == 6) {
            generateNoteGuidance();
        } else if (type == 7) {
            generateFunctionGuidance(R.drawable.guidance_my_patient_fun, 160);
        } else if (type == 8) {
            generateFunctionGuidance(R.drawable.guidance_dept_patient_fun, 160);
        } else if (type == 9) {
            generateFunctionGuidance(R.drawable.guidance_notify, 124);
        } else if (type == 10) {
            generateWardDynamicGuidance();
        } else if (type == 11) {
            generatePatientGuidance(0, R.drawable.guidance_my_patient_text);
        } else if (type == 12) {
            generatePatientGuidance(2, R.drawable.guidance_sub_patient_text);
        } else if (type == 13) {
            generateGroupGuidance();
        }
    }

    /**
     * Type 13: a picture 160dp from the top, its text directly below, and a hint just above the
     * button.
     */
    private void generateGroupGuidance() {
        // 图片
        ImageView groupImage = new ImageView(this);
        // The iv_image id is what the text's BELOW rule anchors to.
        groupImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = DisplayUtil.dip2px(this, 160);
        imageParams.topMargin = marginPx;
        groupImage.setImageResource(R.drawable.guidance_group_image);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        groupImage.setLayoutParams(imageParams);
        relativeLayout.addView(groupImage);

        // 文字
        ImageView groupText = new ImageView(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupText.setImageResource(R.drawable.guidance_group_text);
        textParams.addRule(RelativeLayout.BELOW, R.id.iv_image);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        groupText.setLayoutParams(textParams);
        relativeLayout.addView(groupText);

        // Button 26dp from the bottom; the hint added next sits above it through the button's
        // iv_edit id.
        ImageView view = getButtonView(26);
        relativeLayout.addView(view);

        ImageView groupHint = new ImageView(this);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        groupHint.setImageResource(R.drawable.guidance_group_hint);
        hintParams.addRule(RelativeLayout.ABOVE, R.id.iv_edit);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This 6 is raw pixels, unlike the other margins here, which go through dip2px.
        hintParams.bottomMargin = 6;
        groupHint.setLayoutParams(hintParams);
        relativeLayout.addView(groupHint);
    }

    /**
     * A horizontal strip 48dp from the top holds one photo whose horizontal place depends on type,
     * with the text picture below the strip.
     */
    private void generatePatientGuidance(int type, int resId) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(R.id.ll_container);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = DisplayUtil.dip2px(this, 48);
        linearLayout.setLayoutParams(containerParams);
        relativeLayout.addView(linearLayout);

        // Layout 0 puts the photo in the left third (photo weight 1, spacer weight 2). Layout 1
        // sets it between two spacers of weight 1. Any other layout, used here for 2, puts it in
        // the right third (spacer weight 2, photo weight 1).
        if (type == 0) {
            // 图片
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            photoParams.weight = 1;
            ImageView photo = new ImageView(this);
            photo.setLayoutParams(photoParams);
            photo.setImageResource(R.drawable.guidance_my_patient);
            linearLayout.addView(photo);

            View view = new View(this);
            // Spacers are 1 pixel tall; only their weighted widths matter.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1);
            view.setLayoutParams(viewParams);
            // The weight is set after setLayoutParams yet still applies, because the view holds
            // this same params object.
            viewParams.weight = 2;
            linearLayout.addView(view);
        } else if (type == 1) {
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1);
            viewParams.weight = 1;
            View view = new View(this);
            view.setLayoutParams(viewParams);
            linearLayout.addView(view);

            ImageView photo = new ImageView(this);
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            photoParams.weight = 1;
            photo.setLayoutParams(photoParams);
            photo.setImageResource(R.drawable.guidance_dept_patient);
            linearLayout.addView(photo);

            View view2 = new View(this);
            // Both spacers share one params object, so they take equal widths on either side of
            // the photo.
            view2.setLayoutParams(viewParams);
            linearLayout.addView(view2);
        } else {
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1);
            View view = new View(this);
            view.setLayoutParams(viewParams);
            viewParams.weight = 2;
            linearLayout.addView(view);

            ImageView photo = new ImageView(this);
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            photoParams.weight = 1;
            photo.setLayoutParams(photoParams);
            photo.setImageResource(R.drawable.guidance_sub_patient);
            linearLayout.addView(photo);
        }

        // 文字
        ImageView textImage = new ImageView(this);
        textImage.setImageResource(resId);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.BELOW, R.id.ll_container);
        textImage.setLayoutParams(textParams);
        relativeLayout.addView(textImage);

        // Button 80dp from the bottom. Its tag is "dept" or "dismiss", and onClick treats both
        // like any tag other than "avatar" and closes the screen.
        ImageView view = getButtonView(80);
        if (type == 1) {
            view.setTag("dept");
        } else {
            view.setTag("dismiss");
        }
        relativeLayout.addView(view);
    }

    /**
     * Type 10: a picture near the top right and a text picture lower down in the centre, both
     * derived from one 96dp margin.
     */
    private void generateWardDynamicGuidance() {
        ImageView topImage = new ImageView(this);
        topImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = DisplayUtil.dip2px(this, 96);
        topParams.topMargin = marginPx;
        // If dip2px returns 192 for 96dp, the right margin here is 16 px and the text's top margin
        // below is 192 * 3 / 2 = 288 px.
        topParams.rightMargin = marginPx / 12;
        topImage.setImageResource(R.drawable.guidance_ward_dynamic_top);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topImage.setLayoutParams(topParams);
        relativeLayout.addView(topImage);

        ImageView textImage = new ImageView(this);
        textImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = marginPx * 3 / 2;
        textImage.setImageResource(R.drawable.guidance_ward_dynamic_text);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textImage.setLayoutParams(textParams);
        relativeLayout.addView(textImage);

        ImageView view = getButtonView(50);
        relativeLayout.addView(view);
    }

    /**
     * 功能提示
     */
    private void generateFunctionGuidance(int resId, int top) {
        ImageView image = new ImageView(this);
        image.setId(R.id.iv_image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is given in dp: 160 for types 7 and 8, 124 for type 9.
        int marginPx = DisplayUtil.dip2px(this, top);
        params.topMargin = marginPx;
        image.setImageResource(resId);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image.setLayoutParams(params);
        relativeLayout.addView(image);

        ImageView view = getButtonView(50);
        relativeLayout.addView(view);
    }

    /**
     * Type 6: a picture at the top right corner, with text below it still aligned to the right
     * edge.
     */
    private void generateNoteGuidance() {
        ImageView topImage = new ImageView(this);
        topImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One 6dp pixel value sets both margins of the top picture and is the base of the text's
        // margins.
        int marginPx = DisplayUtil.dip2px(this, 6);
        topParams.rightMargin = marginPx;
        topParams.topMargin = marginPx;
        topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topImage.setLayoutParams(topParams);
        topImage.setImageResource(R.drawable.guidance_note_top);
        relativeLayout.addView(topImage);

        ImageView textImage = new ImageView(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DisplayUtil.dip2px(this, 8);
        textParams.addRule(RelativeLayout.BELOW, R.id.iv_image);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParams.rightMargin = marginPx * 4;
        // This second assignment replaces the 8dp top margin set above, leaving half the 6dp pixel
        // value. The right margin above is four times that value, so with 12 px for 6dp it is 48
        // px and the top margin is 6 px.
        textParams.topMargin = marginPx / 2;
        textImage.setLayoutParams(textParams);
        textImage.setImageResource(R.drawable.guidance_note_text);
        relativeLayout.addView(textImage);

        ImageView view = getButtonView(80);
        relativeLayout.addView(view);
    }

    /**
     * 图片位于按钮上方
     */
    private void generateSingleAboveView(int resId, int buttonMarginButtom, boolean isExpect) {
        ImageView image = new ImageView(this);
        image.setId(R.id.iv_image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchored above the button that is created at the end through its iv_edit id. The gap is
        // 16dp, halved for the job-plan picture of type 3.
        params.addRule(RelativeLayout.ABOVE, R.id.iv_edit);
        int px = DisplayUtil.dip2px(this, 16);
        if (resId == R.drawable.guidance_job_plan) {
            px /= 2;
        }
        params.bottomMargin = px;
        image.setLayoutParams(params);
        image.setImageResource(resId);
        relativeLayout.addView(image);

        // Only type 5 passes true, which adds a second picture 80dp from the top.
        if (isExpect) {
            ImageView expectImage = new ImageView(this);
            expectImage.setId(R.id.iv_image);
            RelativeLayout.LayoutParams expectParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            expectParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            expectParams.topMargin = DisplayUtil.dip2px(this, 80);
            expectImage.setLayoutParams(expectParams);
            expectImage.setImageResource(R.drawable.guidance_expect_top);
            relativeLayout.addView(expectImage);
        }

        // Type 3 passes 8, and types 4 and 5 pass 80.
        ImageView view = getButtonView(buttonMarginButtom);
        relativeLayout.addView(view);
    }

    /**
     * 只有一幅图
     *
     * @param resId 图片资源ID
     */
    private void generateSingleCenterView(int resId) {
        ImageView image = new ImageView(this);
        image.setId(R.id.iv_image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(params);
        image.setImageResource(resId);
        relativeLayout.addView(image);

        // The one call here passes guidance_colleague, so on this path the button is added.
        if (resId != R.drawable.guidance_patient) {
            ImageView view = getButtonView(80);
            relativeLayout.addView(view);
        }
    }

    /**
     * The parameter is the same root passed in from onCreate.
     */
    private void generateWorkGuidance(RelativeLayout relativeLayout) {
        // 个人头像
        ImageView avatarImage = new ImageView(this);
        avatarImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The avatar picture at the top left, 6dp in, is child index 0.
        avatarParams.leftMargin = DisplayUtil.dip2px(this, 6);
        avatarImage.setLayoutParams(avatarParams);
        avatarImage.setImageResource(R.drawable.guidance_work_avatar);
        relativeLayout.addView(avatarImage);

        // 文字
        ImageView textImage = new ImageView(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text below the avatar is child index 1.
        textParams.topMargin = DisplayUtil.dip2px(this, 8);
        textParams.addRule(RelativeLayout.BELOW, R.id.iv_image);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textImage.setLayoutParams(textParams);
        textImage.setImageResource(R.drawable.guidance_work_text);
        relativeLayout.addView(textImage);

        // 按钮
        ImageView view = getButtonView(80);
        // The button is child index 2. Its "avatar" tag is the only one that sends onClick into
        // the second step, and that step depends on these three indices.
        view.setTag("avatar");
        relativeLayout.addView(view);
    }

    /**
     * The second step of type 0, run from onClick after the avatar and its text are removed and
     * the button has been retagged.
     */
    private void generateWorkGuidanceNext(RelativeLayout relativeLayout) {
        // 下一步引导文字
        ImageView textImage = new ImageView(this);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.topMargin = DisplayUtil.dip2px(this, 200);
        textImage.setLayoutParams(textParams);
        textImage.setImageResource(R.drawable.guidance_work_text2);
        // Inserted at index 0, ahead of the button that remains from the first step.
        relativeLayout.addView(textImage, 0);

        // 提示
        ImageView hintImage = new ImageView(this);
        hintImage.setId(R.id.iv_image);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The hint is centred horizontally, 262dp from the top, with an extra 8dp left margin.
        hintParams.leftMargin = DisplayUtil.dip2px(this, 8);
        hintParams.topMargin = DisplayUtil.dip2px(this, 262);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hintImage.setLayoutParams(hintParams);
        hintImage.setImageResource(R.drawable.guidance_work_hint);
        relativeLayout.addView(hintImage);
    }

    /**
     * 底部按钮
     *
     * @return 按钮的View
     */
    private ImageView getButtonView(int bottomMargin) {
        // Every builder takes its button from here. The iv_edit id lets other pictures be placed
        // ABOVE it.
        ImageView button = new ImageView(this);
        button.setId(R.id.iv_edit);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtil.dip2px(this, bottomMargin);
        button.setLayoutParams(params);
        // Rules added after setLayoutParams still apply, since the view holds this same params
        // object.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        button.setImageResource(R.drawable.guidance_button);
        // The activity itself handles every button click.
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && "avatar".equals(tag)) {
            // 移除头像和文字
            View child = relativeLayout.getChildAt(2);
            if (child != null) {
                child.setTag("dismiss");
            }
            // Removing indices 0 and 1 drops the avatar and its text, leaving the button as the
            // only child before generateWorkGuidanceNext adds the next step.
            relativeLayout.removeViews(0, 2);
            // 显示下一步引导
            generateWorkGuidanceNext(relativeLayout);
        } else {
            // Any other tag, including null, "dept" and "dismiss", closes the screen.
            onBackPressed();
        }
    }
}
