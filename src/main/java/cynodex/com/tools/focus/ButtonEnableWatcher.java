/*
 * Keeps a button enabled only while every watched text view holds text and an extra flag is true.
 * The same watcher is added to each view, so an edit in any of them rescans all of them in
 * afterTextChanged. setExtraControl rescans when the flag changes, and setSuspend stops only the
 * rescans driven by text edits.
 */
package cynodex.com.tools.focus;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

public class ButtonEnableWatcher implements TextWatcher {
    private Button button;
    private TextView[] texts;
    private boolean suspended;
    private boolean extraControl;

    /**
     * The button's state is not set here. It is first computed on the next edit or the next change
     * of the flag.
     */
    public ButtonEnableWatcher(Button button, TextView ... texts){
        this.button = button;
        this.texts = texts;
        extraControl = true;
        for(TextView textView : texts){
            textView.addTextChangedListener(this);
        }
    }

    public boolean isExtraControl() {
        return extraControl;
    }

    public void setExtraControl(boolean extraControl) {
        if (this.extraControl != extraControl){
            this.extraControl = extraControl;
            if(texts != null){
                for(TextView textView : texts){
                    if(TextUtils.isEmpty(textView.getText())){
                        button.setEnabled(false);
                        return;
                    }
                }
                button.setEnabled(extraControl);
            }
        }
    }

    public void setSuspend(boolean suspend){
        suspended = suspend;
    }

    public boolean getSuspended(){
        return suspended;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (suspended) return;
        // With texts "a" and "", the scan stops at the empty one and disables the button whatever
        // extraControl holds.
        for(TextView textView : texts){
            if(TextUtils.isEmpty(textView.getText())){
                button.setEnabled(false);
                return;
            }
        }
        button.setEnabled(extraControl);
    }
}
