/*
 * Wraps a focusable PopupWindow that holds a ListView and drops down below an anchor view; it is
 * 160dp wide by default. Callers fill the list with plain strings through setMenuList or addMenus,
 * which work on an ArrayAdapter, or with any ListAdapter such as ImageMenuAdapter. They then
 * attach a click listener and call a show method. The alpha variants pass a dimming value to
 * DisplayUtil.setBackgroundAlpha, and the dismiss callback passes 1.0f back.
 */
package com.zensara.xkm.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;

public class PopMenuList implements android.widget.PopupWindow.OnDismissListener{

    Context context;
    final PopupWindow popupWindow;
    private final ListView listView;

    public PopMenuList(Context context, boolean showPadding) {
        this.context=context;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.menu_list_popup, null);
         if(!showPadding){
             contentView.setPadding(0, 0, 0, 0);
         }

        listView=(ListView)contentView.findViewById(R.id.lv_menus);

        // 160dp converted to pixels for this screen's density, e.g. 320px at density 2.0.
        int popupWidth= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, context.getResources().getDisplayMetrics());


        popupWindow = new PopupWindow(contentView,
                popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        //解决 如果listview部分区域没点到, 不能关闭的Bug
        popupWindow.setOutsideTouchable(true);
        // An empty ColorDrawable gives the window a background; on older platform versions a
        // PopupWindow dismisses on outside touches only when a background is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    public void updatePopupWidth(int width){
        int popupWidth= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
        popupWindow.setWidth(popupWidth);
    }

    public void setMenuList(List<CharSequence> list) {

        // A null list is treated as empty, which clears the menus.
        if(list==null)list=new ArrayList<>();
        ListAdapter adapter=listView.getAdapter();
        // The first call copies the list into a fresh ArrayAdapter, so later changes to the
        // caller's list are not seen. An existing ArrayAdapter is cleared and refilled. Any other
        // adapter type is kept, and list is not used.
        if(adapter==null){
            adapter=new ArrayAdapter<>(context, R.layout.item_menu_list_pop, new ArrayList<>(list));
        }else if(adapter instanceof ArrayAdapter){
            ArrayAdapter arrayAdapter=(ArrayAdapter)adapter;
            arrayAdapter.clear();
            arrayAdapter.addAll(list);
        }
        listView.setAdapter(adapter);
    }
    public void setAdapter(ListAdapter listAdapter){
        listView.setAdapter(listAdapter);
    }

    public ListAdapter getAdapter(){
        return listView.getAdapter();
    }
    public ListView getListView(){
        return listView;
    }

    public void addMenus(List<CharSequence> menus){
        ListAdapter adapter=listView.getAdapter();

        // Adds only when the current adapter is an ArrayAdapter; with no adapter, or with another
        // type, the menus are ignored.
        if(adapter instanceof ArrayAdapter){
            ArrayAdapter arrayAdapter=(ArrayAdapter)adapter;
            arrayAdapter.addAll(menus);
        }
    }

    public void setChoiceMode(int mode){
        listView.setChoiceMode(mode);
    }

    public void setListViewBackground(int resId){
        listView.setBackgroundResource(resId);
    }

    public void fixListViewHeight(){
        int listViewHeight= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, context.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams=listView.getLayoutParams();
        // Skips setLayoutParams when the height is already 240dp, which avoids a needless
        // relayout.
        if(listViewHeight!=layoutParams.height){
            layoutParams.height=listViewHeight;
            listView.setLayoutParams(layoutParams);
        }
    }

    public int getMenusCount(){
        // Requires an adapter to have been set through setMenuList or setAdapter first.
        return listView.getAdapter().getCount();
    }

    public CharSequence getMenuItem(int position){
        return (CharSequence) listView.getAdapter().getItem(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    /**
     *  显示并设置背景暗淡
     * @param anchor
     */
    public void showWithAlpha(View anchor){
          show(anchor, 0);
          DisplayUtil.setBackgroundAlpha(context, 0.6f);
    }

    public void showHorizontalWithAlpha(View anchor){
        int listWidth=listView.getMeasuredWidth();//可能得到 0
        int acWidth=anchor.getMeasuredWidth();
        // An unmeasured list falls back to the 160dp default width.
        if(listWidth==0)  listWidth= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, context.getResources().getDisplayMetrics());

        // Shifting left by half the width difference centers the popup under the anchor: a 320px
        // list under a 100px anchor gives left = 110 and an x offset of -110.
        int left=(listWidth - acWidth)/2;
        show(anchor, -left);
        DisplayUtil.setBackgroundAlpha(context, 0.8f);
    }

    public void show(View anchor, int xOff){
        popupWindow.showAsDropDown(anchor, xOff, 0);
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including outside touches, so the alpha set by the show methods
        // is reset to 1.0f.
        DisplayUtil.setBackgroundAlpha(context, 1.0f);
    }

    /**
     * Draws each menu with a left compound drawable taken from images at the same position.
     * setImages must therefore be called with at least as many resource ids as there are items
     * before the list renders.
     */
    public static class ImageMenuAdapter extends CommonAdapter<CharSequence>{

        private int[] images;

        public void setImages(int... images) {
            this.images = images;
        }

        public ImageMenuAdapter(Context context){
            super(context);
        }

        public ImageMenuAdapter(Context context, List<CharSequence> list){
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no convertView is offered for reuse; its ViewHolder
            // saves repeating the findViewById lookup.
            if(convertView==null){
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_menu_list_image, parent, false);
                 holder=new ViewHolder();
                holder.textView= (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }

            CharSequence menu=getListItem(position);
            holder.textView.setText(menu);
            int left=images[position];
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
            return convertView;
        }

        private class ViewHolder{

            private TextView textView;
        }
    }
}
