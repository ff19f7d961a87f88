/*
 * Switches a screen's content area between tab fragments by showing one and hiding the rest,
 * creating each fragment only the first time it is needed. Each tab is identified by a tag, either
 * passed in or generated from its index, and that tag is how an existing fragment is found again.
 * A SwitchFragmentFactory must be set before switchContent is called, and optional custom
 * animations apply to every switch.
 */
package cynodex.com.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cynodex.com.tools.listener.SwitchFragmentFactory;

/**
 * 说明:
 * fragment tab切换工具类（用hide() show()方式来切换，不会频繁重复创建fragment实例）
 */
public class FragmentTabHelper {
    private int contentLayoutId;
    private FragmentManager fragmentManager;
    private String[] fragmentTags;
    private SwitchFragmentFactory switchFragmentFactory;

    /**
     * Animation resource ids, where 0 means unset; both must be non-zero for animations to apply.
     */
    private int enterAnimRes;
    private int exitAnimRes;

    public void setCustomAnimations(int enterAnimRes, int exitAnimRes) {
        this.enterAnimRes = enterAnimRes;
        this.exitAnimRes = exitAnimRes;
    }

    public void setSwitchFragmentFactory(SwitchFragmentFactory switchFragmentFactory) {
        this.switchFragmentFactory = switchFragmentFactory;
    }

    /**
     * 构造方法
     *
     * @param fragmentManager activity中的fragment管理器
     * @param contentLayoutId activity布局文件中内容容器的id（一般用fragmentlayout）
     * @param fragmentTags    fragment的tag数组
     */
    public FragmentTabHelper(FragmentManager fragmentManager, int contentLayoutId, String[] fragmentTags) {
        this.fragmentManager = fragmentManager;
        this.contentLayoutId = contentLayoutId;
        this.fragmentTags = fragmentTags;
    }

    /**
     * 构造方法
     *
     * @param fragmentManager activity中的fragment管理器
     * @param contentLayoutId activity布局文件中内容容器的id（一般用fragmentlayout）
     * @param fragmentCounts  需要切换的fragment个数(内部会为fragment自动分配"fragment_"+index的tag)
     */
    public FragmentTabHelper(FragmentManager fragmentManager, int contentLayoutId, int fragmentCounts) {
        this.fragmentManager = fragmentManager;
        this.contentLayoutId = contentLayoutId;

        // With fragmentCounts 3 this gives fragment_0, fragment_1 and fragment_2, while 0 gives an
        // empty array, so every later position is out of range.
        fragmentTags = new String[fragmentCounts];
        for (int i = 0; i < fragmentCounts; ++i) {
            fragmentTags[i] = "fragment_" + i;
        }
    }

    /**
     * 切换选项卡内容
     *
     * @param position 选项卡位置
     * @param args     传递给fragment的参数
     */
    public void switchContent(int position, Bundle args) {
        if (null == switchFragmentFactory) {
            throw new RuntimeException("you must call method setSwitchFragmentFactory(factory) first");
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 动画
        if (enterAnimRes != 0 && exitAnimRes != 0) {
            transaction.setCustomAnimations(enterAnimRes, exitAnimRes);
        }

        int len = fragmentTags.length;
        // A position outside 0 to length minus 1 skips all showing and hiding, yet the transaction
        // is still committed with nothing in it.
        if (position >= 0 && position < len) {
            for (int i = 0; i < len; ++i) {
                String tag = fragmentTags[i];
                // Looks up each tag in the manager, so it finds only fragments that were already
                // added under that tag.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (position == i) {
                    if (null == fragment) {
                        // The factory is called only when no fragment has this tag yet, so args
                        // passed on later switches to an existing tab are not delivered.
                        fragment = switchFragmentFactory.getFragment(position);
                        if (null != args) {
                            // Merges args into any existing arguments, and keys in args overwrite
                            // equal keys.
                            if (null != fragment.getArguments()) {
                                fragment.getArguments().putAll(args);
                            } else {
                                fragment.setArguments(args);
                            }
                        }
                        transaction.add(contentLayoutId, fragment, tag);
                    } else {
                        if (!fragment.isVisible()) {
                            transaction.show(fragment);
                        }
                    }
                } else {
                    if (null != fragment) {
                        transaction.hide(fragment);
                    }
                }
            }
        }

        transaction.commit();
    }
}
