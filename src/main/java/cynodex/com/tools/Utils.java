package cynodex.com.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Small helpers of the library: output files, the status bar height and phone numbers.
 */
public class Utils {
    private static final Pattern MOBILE = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7])|(17[0,6-8]))\\d{8}$");

    /**
     * A new, not yet created file for the given kind in the app's external files folder (or its
     * internal one when no external storage is mounted), named by the current time.
     */
    public static File getOutputMediaFileUri(Context context, FileType type) {
        String dirType;
        String suffix;
        switch (type) {
            case FILE_IMAGE:
                dirType = Environment.DIRECTORY_PICTURES;
                suffix = ".jpg";
                break;
            case FILE_MUSIC:
                dirType = Environment.DIRECTORY_MUSIC;
                suffix = ".mp3";
                break;
            case FILE_VIDEO:
                dirType = Environment.DIRECTORY_MOVIES;
                suffix = ".mp4";
                break;
            default:
                dirType = Environment.DIRECTORY_DOWNLOADS;
                suffix = ".tmp";
        }
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(dirType) : null;
        if (dir == null)
            dir = new File(context.getFilesDir(), dirType);
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, type.name().toLowerCase() + "_" + System.currentTimeMillis() + suffix);
    }

    /**
     * The status bar height in px: the top of the window's visible frame, or the system
     * dimension while the window is not laid out yet.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0)
            return frame.top;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True for an 11-digit mainland China mobile number, e.g. "13800000000".
     */
    public static boolean isMobilePone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * The dialable digits of a phone book number without the +86 country code and without a
     * carrier's IP-call prefix: "+86 138-0000-0000" gives "13800000000".
     */
    public static String pickPhone(String phone) {
        if (phone == null)
            return null;
        String real = PhoneNumberUtils.extractNetworkPortion(phone);
        if (real.startsWith("+86"))
            real = real.substring(3);
        if (real.startsWith("12593") || real.startsWith("17951") || real.startsWith("17911")
                || real.startsWith("10193") || real.startsWith("11808"))
            real = real.substring(5);
        return real;
    }
}
