package cynodex.com.tools.focus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Marks viewGroup as selected while either text view has focus and clears it once neither has. The
 * private tag objects tell the two views apart.
 */
public class BothTextFoucsHelper implements View.OnFocusChangeListener {
    private TextView textView1;
    private TextView textView2;
    private ViewGroup viewGroup;
    private boolean focused1, focused2;
    private Object cynodex1, cynodex2;

    public BothTextFoucsHelper(ViewGroup viewGroup, TextView textView1, TextView textView2) {
        this.viewGroup = viewGroup;
        this.textView1 = textView1;
        this.textView2 = textView2;
        cynodex1 = new Object();
        cynodex2 = new Object();
        this.textView1.setOnFocusChangeListener(this);
        // This replaces any tag the view already had. The view is recognised by reference equality
        // with cynodex1, so code elsewhere must not set this tag.
        this.textView1.setTag(cynodex1);
        if (textView2 != null) {
            this.textView2.setOnFocusChangeListener(this);
            this.textView2.setTag(cynodex2);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v.getTag() == cynodex1) {
                focused1 = true;
            } else if(v.getTag() == cynodex2){
                focused2 = true;
            }
        } else {
            if (v.getTag() == cynodex1) {
                focused1 = false;
            } else if(v.getTag() == cynodex2){
                focused2 = false;
            }
        }
        // If textView2 is null, focused2 stays false and only textView1 drives the selection.
        if (!focused1 && !focused2) {
            viewGroup.setSelected(false);
        } else {
            viewGroup.setSelected(true);
        }
    }
}
