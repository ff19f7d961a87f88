/*
 * Walks the fragments of a manager and, for each one, the fragments of its child manager, two
 * levels deep and no further. notifyContentChange hands a string to every fragment in those two
 * levels that implements StringContentChangeResolver. findFragment returns the first fragment
 * whose runtime class name equals the name of the requested class. Null entries in either list are
 * skipped.
 */
package cynodex.com.tools.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import cynodex.com.tools.listener.StringContentChangeResolver;

public class FragmentUtils {
    /** 通知非activity fragment的内容变化**/
    public static void notifyContentChange(FragmentManager fragmentManager, String newContent){
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null){
                    if(fragment instanceof  StringContentChangeResolver){
                        StringContentChangeResolver changeResolver = (StringContentChangeResolver)fragment;
                        changeResolver.onContentChangeResolver(newContent);
                    }
                    // Children are visited whether or not the parent itself is a resolver, so a
                    // resolver nested under a plain fragment is still notified.
                    FragmentManager childManager = fragment.getChildFragmentManager();
                    List<Fragment> childFragments = childManager.getFragments();
                    if(childFragments != null){
                        for(Fragment childFragment : childFragments){
                            if(childFragment != null && childFragment instanceof  StringContentChangeResolver){
                                StringContentChangeResolver changeResolver = (StringContentChangeResolver)childFragment;
                                changeResolver.onContentChangeResolver(newContent);
                            }
                        }
                    }
                }
            }
        }
    }

    /** 查找fragment：取其子fragment上的fragment **/
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, Class<T> clz){
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment: fragments){
                if(fragment == null) continue;
                // Matching compares exact class names, so an instance of a subclass of clz does
                // not match.
                String fragmentName = fragment.getClass().getName();
                if(fragmentName.equals(clz.getName())){
                    return (T)fragment;
                }
                // The search is depth-first: a fragment is tested before its children, and all
                // children of one fragment are tested before the next top-level fragment. Null is
                // returned when nothing in the two levels matches.
                FragmentManager childManager = fragment.getChildFragmentManager();
                List<Fragment> childFragments = childManager.getFragments();
                if(childFragments != null){
                    for(Fragment childFragment: childFragments){
                        if(childFragment == null) continue;
                        String tempSubName = childFragment.getClass().getName();
                        if(tempSubName.equals(clz.getName())){
                            return (T)childFragment;
                        }
                    }
                }
            }
        }
        return null;
    }
}
