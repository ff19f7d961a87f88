// Stand-in for the IM kit's conversation list fragment: the chats that have messages or are pinned.
package com.alibaba.mobileim.kit.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Pinned conversations come first, then the latest. Rows are the app's IMConversationListUI rows
 * when it gives them (set on YWIMKit), else plain ones; a tap opens the chat.
 */
public class ConversationListFragment extends Fragment {

    private final List<YWConversation> conversations = new ArrayList<>();
    private final YWContactHeadLoadHelper headLoadHelper = new YWContactHeadLoadHelper();
    private IMConversationListUI listUI;
    private BaseAdapter adapter;

    private final IYWConversationListener listener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listUI = YWIMKit.getConversationListUI();
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (listUI == null || !listUI.needHideTitleView(this)) {
            TextView title = new TextView(context);
            title.setText("消息");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 24, 0, 24);
            root.addView(title);
        }
        FrameLayout frame = new FrameLayout(context);
        ListView list = new ListView(context);
        View empty = listUI == null ? null : listUI.getCustomEmptyViewInConversationUI(context);
        if (empty == null) {
            TextView text = new TextView(context);
            text.setText("暂无会话");
            text.setGravity(Gravity.CENTER);
            empty = text;
        }
        frame.addView(list);
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        adapter = new ConversationAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChattingActivity.class);
                intent.putExtra(ChattingActivity.EXTRA_CONVERSATION_ID, conversations.get(position).getConversationId());
                startActivity(intent);
            }
        });
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        reload();
        IYWConversationService.getInstance().addConversationListener(listener);
        return root;
    }

    @Override
    public void onDestroyView() {
        IYWConversationService.getInstance().removeConversationListener(listener);
        super.onDestroyView();
    }

    private void reload() {
        conversations.clear();
        for (YWConversation conversation : IYWConversationService.getInstance().getConversations()) {
            if (conversation.getLastestMessage() != null || conversation.isTop()) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation a, YWConversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getLatestTimeInMillisecond(), a.getLatestTimeInMillisecond());
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ConversationAdapter extends BaseAdapter {

        private int customCount() {
            return listUI == null ? 0 : Math.max(0, listUI.getCustomItemViewTypeCount());
        }

        @Override
        public int getViewTypeCount() {
            return customCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type = listUI == null ? -1 : listUI.getCustomItemViewType(conversations.get(position));
            return type >= 0 && type < customCount() ? type : customCount();
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YWConversation conversation = conversations.get(position);
            int type = getItemViewType(position);
            View view = null;
            if (listUI != null) {
                view = listUI.getCustomItemView(ConversationListFragment.this, conversation,
                        type < customCount() ? convertView : null, type < customCount() ? type : -1, headLoadHelper, parent);
            }
            if (view == null) {
                TextView text = new TextView(parent.getContext());
                text.setPadding(32, 24, 32, 24);
                String time = conversation.getLatestTimeInMillisecond() == 0 ? ""
                        : DateFormat.getDateTimeInstance().format(new Date(conversation.getLatestTimeInMillisecond()));
                text.setText(ChattingFragment.titleOf(conversation, null) + "    " + time + "\n" + conversation.getLatestContent());
                view = text;
            }
            String topColor = listUI == null ? null : listUI.getCustomTopConversationColor();
            if (conversation.isTop()) {
                view.setBackgroundColor(topColor != null ? Color.parseColor(topColor) : Color.rgb(0xF2, 0xF2, 0xF2));
            }
            return view;
        }
    }
}
