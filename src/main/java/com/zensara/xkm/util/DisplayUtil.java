package com.zensara.xkm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.zensara.xkm.ui.widget.BadgeView;

/**
 * Screen units, badges, count labels and the bed order that the patient lists sort by.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A badge laid out with the given gravity; it shows once setTargetView places it.
     */
    public static BadgeView getBadgeView(Context context, int gravity) {
        BadgeView badgeView = new BadgeView(context);
        badgeView.setBadgeGravity(gravity);
        return badgeView;
    }

    /**
     * The number in a bed text, e.g. 12 for "12床" or "+12": rows sort by it before the text
     * itself. A text without digits sorts after all numbered beds.
     */
    public static int getBedOrder(String bed) {
        if (bed != null) {
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < bed.length(); i++) {
                char c = bed.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                } else if (digits.length() > 0) {
                    break;
                }
            }
            if (digits.length() > 0 && digits.length() < 10) {
                return Integer.parseInt(digits.toString());
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The list header, e.g. "全部(12)".
     */
    public static CharSequence getCountText(String label, int count) {
        return label + "(" + count + ")";
    }

    /**
     * A group or role label with its count set apart in grey, e.g. "医生  3".
     */
    public static CharSequence getCountTextOut(String label, int count) {
        String name = label == null ? "" : label;
        SpannableString text = new SpannableString(name + "  " + count);
        text.setSpan(new ForegroundColorSpan(Color.GRAY), name.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Dims the activity window behind a popup; 1 restores it.
     */
    public static void setBackgroundAlpha(Context context, float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
