// Stand-in for the IM kit's chat fragment: lists the conversation's messages and sends typed text.
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Built in code: a title (the app's custom one when it gives one), the messages, and an input
 * with a send button. The app's IMChattingPageUI, when set on YWIMKit, is called at the same
 * points as its name says.
 */
public class ChattingFragment extends Fragment {

    private static final String ARG_ID = "conversationId";
    private static final String ARG_APP_KEY = "appKey";

    private YWConversation conversation;
    private ChattingDetailPresenter presenter;
    private IMChattingPageUI pageUI;
    private TextView titleText;
    private View customTitle;
    private final List<YWMessage> messages = new ArrayList<>();
    private BaseAdapter adapter;

    private final IYWConversationListener listener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            reload();
        }
    };

    public static ChattingFragment newInstance(String conversationId, String appKey) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, conversationId);
        args.putString(ARG_APP_KEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversation = IYWConversationService.getInstance().getConversationById(
                getArguments().getString(ARG_ID), getArguments().getString(ARG_APP_KEY));
        presenter = new ChattingDetailPresenter();
        pageUI = YWIMKit.getChattingPageUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        if (pageUI == null || !pageUI.needHideTitleView(this, conversation)) {
            customTitle = pageUI == null ? null : pageUI.getCustomTitleView(this, context, inflater, conversation);
            if (customTitle != null) {
                root.addView(customTitle);
            } else {
                titleText = new TextView(context);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleText.setGravity(Gravity.CENTER);
                titleText.setPadding(dp(12), dp(12), dp(12), dp(12));
                titleText.setText(titleOf(conversation, getActivity().getIntent().getStringExtra("name")));
                root.addView(titleText);
            }
        }

        ListView list = new ListView(context);
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setDivider(null);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAuthor(messages.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input);
            }
        });
        bar.addView(send);
        root.addView(bar);

        reload();
        IYWConversationService.getInstance().addConversationListener(listener);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageUI != null) {
            pageUI.onActivityCreated(savedInstanceState, this, conversation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pageUI != null) {
            pageUI.onStart(this, getActivity().getIntent(), presenter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageUI != null) {
            pageUI.onResume(this, conversation);
        }
    }

    @Override
    public void onDestroyView() {
        IYWConversationService.getInstance().removeConversationListener(listener);
        super.onDestroyView();
    }

    /** Shows the name in the kit's title, or in the first text of the app's custom title. */
    public void setConversationName(String name) {
        TextView target = titleText != null ? titleText : firstText(customTitle);
        if (target != null) {
            target.setText(name);
        }
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void send(final EditText input) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 0, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                input.setText("");
            }

            @Override
            public void onError(int code, String info) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /** A tap on someone else's message opens what the app's avatar click callback gives. */
    private void openAuthor(YWMessage message) {
        IYWContactHeadClickCallback callback = YWIMKit.getContactHeadClickCallback();
        String author = message.getAuthorUserId();
        if (callback == null || author == null || author.equals(IYWLoginService.getInstance().getLoginUserId())) {
            return;
        }
        Intent intent = callback.onDisposeProfileHeadClick(getActivity(), author, getArguments().getString(ARG_APP_KEY));
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void reload() {
        messages.clear();
        messages.addAll(conversation.getMessageLoader().getMessages());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The shown name of a conversation: the contact's profile name, the tribe name, or the id. */
    public static String titleOf(YWConversation conversation, String fallback) {
        if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
            String name = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
            return TextUtils.isEmpty(name) ? (fallback != null ? fallback : "群聊") : name;
        }
        if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            return nameOf(contact.getUserId(), contact.getAppKey(), contact.getShowName() != null ? contact.getShowName() : fallback);
        }
        return AccountUtils.getShortUserID(conversation.getConversationId());
    }

    private static String nameOf(String userId, String appKey, String fallback) {
        IYWContact profile = YWContactManager.getInstance().getContactProfileInfo(userId, appKey);
        if (profile != null && !TextUtils.isEmpty(profile.getShowName())) {
            return profile.getShowName();
        }
        return TextUtils.isEmpty(fallback) ? userId : fallback;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YWMessage message = messages.get(position);
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(10), dp(6), dp(10), dp(6));
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setPadding(dp(12), dp(8), dp(12), dp(8));
            text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            text.setText(message.getContent());
            String author = message.getAuthorUserId();
            if (author == null) { // a system line
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                row.addView(text);
                return row;
            }
            boolean mine = author.equals(IYWLoginService.getInstance().getLoginUserId());
            row.setGravity(mine ? Gravity.END : Gravity.START);
            text.setTextColor(Color.BLACK);
            if (!mine) {
                TextView name = new TextView(context);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setTextColor(Color.GRAY);
                name.setText(nameOf(author, getArguments().getString(ARG_APP_KEY), null));
                row.addView(name);
            }
            int background = pageUI == null ? 0 : pageUI.getMsgBackgroundResId(conversation, message, mine);
            if (background > 0) {
                text.setBackgroundResource(background);
            } else {
                text.setBackgroundColor(mine ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.rgb(0xEE, 0xEE, 0xEE));
            }
            int linkColor = pageUI == null ? 0
                    : (mine ? pageUI.getCustomRightLinkTextColorId() : pageUI.getCustomLeftLinkTextColorId());
            if (linkColor > 0) {
                text.setLinkTextColor(ContextCompat.getColor(context, linkColor));
            }
            row.addView(text);
            return row;
        }
    }
}
