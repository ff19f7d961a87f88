/*
 * Bottom-anchored popup with a scrolling list of string menu items and a separate last text row,
 * each with its own click listener. init builds the PopupWindow and finds both views, so every
 * other method relies on a constructor having run first. Showing the popup dims the host window to
 * 0.6 alpha. The dismiss callback registered on the popup restores full alpha, so every dismissal
 * undoes the dimming.
 */
package com.zensara.xkm.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.DisplayUtil;

import java.util.Arrays;
import java.util.List;

public class BottomPopupMenu implements PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private ListView listView;
    private ArrayAdapter<String> arrayAdapter;
    private Context context;
    private TextView textView;
    private List<String> menus;

    public BottomPopupMenu(Context context) {
        this.context = context;
        init(context);
    }

    /**
     * The height mode is applied right after init, because updateLayoutParam needs listView to
     * exist.
     */
    public BottomPopupMenu(Context context, boolean wrapContent) {
        this.context = context;
        init(context);
        updateLayoutParam(wrapContent);
    }

    /**
     * true lets the list grow with its content; false caps it at a fixed 250 dp converted to
     * pixels, so a long menu scrolls inside that height.
     */
    public void updateLayoutParam(boolean wrapContent) {
        if (wrapContent) {
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = DisplayUtil.dip2px(context, 250);
            listView.setLayoutParams(lp);
        }
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu, null);
        // The window is full width and as tall as its content; setWindowLayoutMode below sets the
        // same pair again.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Outside touches and focus let a tap outside the popup or the back key close it;
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Any dismissal, whatever its cause, goes to onDismiss, which restores the window alpha.
        popupWindow.setOnDismissListener(this);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.aliwx_messageactivity_menu_animation);
        listView = (ListView) view.findViewById(R.id.lv_menus);
        textView = (TextView) view.findViewById(R.id.tv_custome);
    }

    public void setLastMenuText(String text) {
        textView.setText(text);
    }

    public void setLastMenuTextColor(int color) {
        textView.setTextColor(color);
    }

    public void showAtLocation(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        DisplayUtil.setBackgroundAlpha(context, 0.6f);
    }

    public void setLastMenuOnClickListener(View.OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }

    /**
     * Each call builds a new adapter instead of updating the old one; the stored list is what
     * getMenus returns, and it stays null until one of the two overloads has run.
     */
    public void setMenuList(List<String> menus) {
        arrayAdapter = new ArrayAdapter<>(context, R.layout.items_menu_list, menus);
        listView.setAdapter(arrayAdapter);
        this.menus = menus;
    }

    public void setMenuList(String... menus) {
        arrayAdapter = new ArrayAdapter<>(context, R.layout.items_menu_list, menus);
        listView.setAdapter(arrayAdapter);
        // Arrays.asList gives a fixed-size list backed by the array, so callers of getMenus cannot
        // add or remove items after this overload.
        this.menus = Arrays.asList(menus);
    }

    public List<String> getMenus() {
        return menus;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onDismiss() {
        DisplayUtil.setBackgroundAlpha(context, 1f);
    }
}
