/*
 * Wraps an AlertDialog whose content is a single inflated view; clicking that view calls the given
 * delete listener. show(tag) attaches an object to the view, so the listener can read it with
 * v.getTag().
 */
package com.zensara.xkm.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zensara.xkm.R;

public class ContextMenuDelete {
    private AlertDialog dialog;
    private Context context;
    private View contentView;

    public ContextMenuDelete(Context context, View.OnClickListener deleteListener) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        //获取自定义布局文件的视图
        contentView = inflater.inflate(R.layout.context_menu_delete, null);
        contentView.setOnClickListener(deleteListener);
        dialog = new AlertDialog.Builder(context).setCancelable(true).create();
    }

    /**
     * The tag is set on each show, so the listener sees the object passed for this showing.
     */
    public void show(Object tag) {
        show();
        contentView.setTag(tag);
    }

    public void show() {
        dialog.show();
        // The content is set after show because AlertDialog installs its own layout when it is
        // first shown, and that layout would replace content set earlier.
        dialog.setContentView(contentView);
    }


    public void dimiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
