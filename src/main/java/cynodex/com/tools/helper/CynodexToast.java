/*
 * Shows messages through one reused Toast, centred with an offset of 240 on the y axis, and
 * throttles them. Once a message is shown, further calls are ignored until a task delayed on the
 * constructing thread's Handler allows showing again.
 */
package cynodex.com.tools.helper;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class CynodexToast {
    private Toast mToast;
    private Context context;
    private boolean canShow = true;
    private Handler handler;

    public CynodexToast(Context context) {
        this.context = context;
        handler = new Handler();
        mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 240);
    }

    public void toast(String str) {
        if (canShow) {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(str);
            mToast.show();
            canShow = false;
            // The window is 800 * 4 = 3200 ms for both methods. Messages sent inside it are
            // dropped, not queued, so a call made 1 s after another shows nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShow = true;
                }
            }, 800 * 4);
        }
    }

    public void toastLong(String str) {
        if (canShow) {
            // The duration is set here, since toast() changes it to LENGTH_SHORT.
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setText(str);
            mToast.show();
            canShow = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShow = true;
                }
            }, 800 * 4);
        }
    }
}
