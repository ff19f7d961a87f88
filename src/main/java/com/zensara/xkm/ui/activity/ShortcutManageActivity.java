/*
 * Shows the shortcuts that are not yet on the home page and lets the user add some of them to it,
 * reorder them, or open the screen behind one. The home list arrives as the "data" extra. The
 * grid's adapter starts with every item allowed by the stored "type" and "access" values, minus
 * those already on the home page. A long press shows an item's menu icon, and tapping that icon
 * moves the item into the home list. Back and "Done" both return that list as the "data" result
 * with RESULT_OK.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.DragShortcutAdapter;
import com.zensara.xkm.adapter.ShortCutAdapter;
import com.zensara.xkm.entity.Shortcut;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.ui.widget.DragSortGridView;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷方式管理
 */
public class ShortcutManageActivity extends Activity implements DragShortcutAdapter.OnDeleteListener, View.OnClickListener {

    /**
     * Holds only the shortcuts that are not on the home page; an item leaves it when its menu icon
     * is tapped.
     */
    private ShortCutAdapter dragAdapter;

    /**
     * Home-page shortcuts received from the caller; it grows as items are added and is sent back
     * as the result. It stays null if the extra was missing and nothing was added, so the caller
     * can get a null "data" extra.
     */
    private ArrayList<Shortcut> originList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_manage);
        DragSortGridView sortGridView = (DragSortGridView) findViewById(R.id.gv_all);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        originList = getIntent().getParcelableArrayListExtra("data");

        int access = SharedPrefenceUtil.getInt("access",0);
        // A missing "type" reads as 33 here, while the click handler reads the same key with a
        // default of 0.
        int type = SharedPrefenceUtil.getInt("type", 33);

        // The result is copied into a new list, so the removals below change only the copy. Each
        // home shortcut removes one equal item, which leaves only shortcuts not already on the
        // home page.
        List<Shortcut> filterList = new ArrayList<>(Shortcut.getAllItemsByAccess(type,access));
        if (originList != null && !originList.isEmpty()) {
            for (Shortcut shortcut : originList) {
                filterList.remove(shortcut);
            }
        }

        dragAdapter = new ShortCutAdapter(this,filterList);
        dragAdapter.setMenuResId(R.drawable.icon_add_sc);
        dragAdapter.setHasMore(false);
        sortGridView.setAdapter(dragAdapter);
        // Dragging reorders only the adapter's list; the home list is not affected.
        sortGridView.setOnReorderingListener(new DragSortGridView.OnReorderingListener() {
            @Override
            public void onReordering(int fromPosition, int toPosition) {
                dragAdapter.reorder(fromPosition, toPosition);
            }
        });

        sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Shortcut cut = dragAdapter.getList().get(position);
                // While an item's menu icon is showing, a tap only hides the icon and does not
                // open anything.
                if (cut.isShowMenu()) {
                    cut.setShowMenu(false);
                    dragAdapter.notifyDataSetChanged();
                } else {
                    String cutName = cut.getName();
                    // The name is compared with fixed entries of Shortcut.shortCuts, and three of
                    // them get special handling before the general class lookup.
                    if (Shortcut.shortCuts[15].equals(cutName)) {
                        Intent intent = new Intent();
                        intent.putExtra("from", XkmMainActivity.class.getName());
                        boolean addable = SharedPrefenceUtil.getBoolean("added", false);
                        // If "added" is true, stored type 31 or 32 opens AddMasterActivity and any
                        // other type opens AddmemberActivity. If "added" is false,
                        // AddmemberActivity always opens.
                        if (addable) {
                            int type = SharedPrefenceUtil.getInt("type", 0);
                            if (type != 31 && type != 32) {
                                intent.setClass(ShortcutManageActivity.this, AddmemberActivity.class);
                            } else {
                                intent.setClass(ShortcutManageActivity.this, AddMasterActivity.class);
                            }
                        } else {
                            intent.setClass(ShortcutManageActivity.this, AddmemberActivity.class);
                        }
                        startActivity(intent);
                        return;
                    } else if (Shortcut.shortCuts[7].equals(cutName)) {
                        long tribeId = SharedPrefenceUtil.getLong("tribe", 0);
                        // A stored tribe id of 0 means there is no group yet, so the user sees a
                        // toast instead of a chat.
                        if (tribeId == 0) {
                            ToastUtils.toast(ShortcutManageActivity.this, "您的科室暂时还没有创建群...");
                        } else {
                            YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                            startActivity(imKit.getTribeChattingActivityIntent(tribeId));
                        }
                        return;
                    } else if (Shortcut.shortCuts[18].equals(cutName)) {// 小科秘
                        String account = "小科秘";
                        // Opens a chat with the fixed account name, and the "service" extra marks
                        // it for the chat screen.
                        EServiceContact contact = new EServiceContact(account, 0);
                        Intent intent = XKMApplication.getInstance().getIMKit().getChattingActivityIntent(contact);
                        intent.putExtra("service", true);
                        startActivity(intent);
                        return;
                    } else {
                        // Looks up the target class name by the shortcut's name; a name with no
                        // entry makes the tap do nothing.
                        String target = Shortcut.getItemsIntentClass().get(cutName);
                        if (!TextUtils.isEmpty(target)) {
                            Intent intent = new Intent();
                            // Two of the entries get "type" = 1, and another gets the stored
                            // department id as "data".
                            if (Shortcut.shortCuts[6].equals(cutName) || Shortcut.shortCuts[9].equals(cutName)) {
                                intent.putExtra("type", 1);
                            }
                            if (Shortcut.shortCuts[2].equals(cutName)) {
                                String departId = SharedPrefenceUtil.getString("departId","");
                                intent.putExtra("data",departId);
                            }
                            intent.setClassName(ShortcutManageActivity.this, target);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        });

        dragAdapter.setOnAdapterIconClickListener(new OnAdapterIconClickListener() {

            @Override
            public void onAdapterIconClick(int position, View view) {
                if (originList == null) {
                    originList = new ArrayList<>();
                }
                // The home page is limited to 8 shortcuts. With 8 already present, the tap only
                // shows a toast and the item stays in the grid.
                if (originList.size() >= 8) {
                    ToastUtils.toast(ShortcutManageActivity.this, "首页应用已满,请移除首页某个引用后添加...");
                } else {
                    Shortcut item = dragAdapter.remove(position);
                    if (item != null) {
                        // The menu flag is cleared before the item joins the home list, so the
                        // item doesn't arrive with its icon showing.
                        item.setShowMenu(false);
                        originList.add(item);
                    }
                    ToastUtils.toast(ShortcutManageActivity.this, "已添加, 回到主页即可看到...");
                    dragAdapter.hideMenuIcon(position);
                }
            }
        });

        sortGridView.setOnDragItemLongClickListener(new DragSortGridView.OnDragItemLongClickListener() {
            @Override
            public void onDraggedItemLongClick(View view, int position) {
                dragAdapter.showMenuIcon(position);
            }
        });

    }


    /**
     * 删除
     *
     * @param position
     * @param item
     */
    @Override
    public void onDelete(int position, Shortcut item) {

    }

    @Override
    public void onBackPressed() {
        LogUtil.i("ShortCut", "onBackPressed");
        Intent data = new Intent();
        // Returns the current home list, including any additions, whatever the adapter's order.
        data.putExtra("data", originList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回键
                onBackPressed();
                break;
            case R.id.tv_commit:// 完成
                // "Done" returns the home page's list, as back does.
                Intent data = new Intent();
                data.putExtra("data", originList);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
