package cynodex.com.tools.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 格式: cynodex://fragment/[fragmentSimpleClzzName]/onClick#[id]
 */
public class UriManager {
    public static int TYPE_CLICK = 0;
    public static int TYPE_TAB_CHANGE = 1;
    public static int TYPE_CONTENT_CHANGE = 2;

    public static Uri getFragmentClickUri(Class<? extends Fragment> fragmnetClz, int id) {
        String path = "cynodex" + "://fragment/" + fragmnetClz.getSimpleName() + "/onClick#" + id;
        return Uri.parse(path);
    }

    public static Uri getFragmentTabChangeUri(Class<? extends Fragment> fragmnetClz, int id) {
        String path = "cynodex" + "://fragment/" + fragmnetClz.getSimpleName() + "/onTabChange#" + id;
        return Uri.parse(path);
    }

    public static Uri getFragmentCustomUri(Class<? extends Fragment> fragmnetClz, String operation, int id){
        String path = "cynodex" + "://fragment/" + fragmnetClz.getSimpleName() + "/" + operation + "#" + id;
        return Uri.parse(path);
    }

    public static Uri getFragmentContentChangeUri(Class<? extends Fragment> fragmnetClz, String content){
        String path = "cynodex" + "://fragment/" + fragmnetClz.getSimpleName() + "/onContentChange" + "#" + content;
        return Uri.parse(path);
    }

    public static String getFragmentName(Uri uri) {
        List<String> strings = uri.getPathSegments();
        return strings.get(strings.size() - 2);
    }

    public static int getUriType(Uri uri) {
        String last = uri.getLastPathSegment();
        if ("onClick".equals(last)) {
            return TYPE_CLICK;
        } else if ("onTabChange".equals(last)) {
            return TYPE_TAB_CHANGE;
        } else if("onContentChange".equals(last)){
            return TYPE_CONTENT_CHANGE;
        }else {
            // Any other operation, including custom ones from getFragmentCustomUri, yields -1.
            return -1;
        }
    }
}
