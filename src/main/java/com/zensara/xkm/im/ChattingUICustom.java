/*
 * Customizes the IM SDK's chat page by choosing message bubble backgrounds by subtype, building
 * the title bar, fixing the image save folder and hooking page lifecycle events. The title's menu
 * button opens TribeInfoActivity for tribes or ContactSettingActivity for one-to-one chats,
 * passing on extras read from the hosting activity's intent. checkIMLoginState is called when the
 * activity is created and on each menu tap. When it reports success at creation, a local system
 * greeting is posted into chats whose contact id matches the literal used below. onResume applies
 * a renamed title, saved in shared preferences under the conversation id, one time only.
 */
package com.zensara.xkm.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.ShopConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

public class ChattingUICustom extends IMChattingPageUI {

    public ChattingUICustom(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isMine) {
        int id;
        // Subtypes 0, 1, 2 and 8 all get the same bubble pair: right for the user's own messages
        // and left for others. Subtypes 66 and 17 return -1 for either side, and any other subtype
        // uses the SDK default. For example, an incoming message of subtype 8 with isMine false
        // yields R.drawable.talk_left.
        int subType = message.getSubType();
        switch (subType) {
            case 0:
            case 2:
                id = isMine ? R.drawable.talk_right : R.drawable.talk_left;
                break;
            case 1:
                id = isMine ? R.drawable.talk_right : R.drawable.talk_left;
                break;
            case 8:
                id = isMine ? R.drawable.talk_right : R.drawable.talk_left;
                break;
            case 66:
            case 17:
                id = isMine ? -1 : -1;
                break;
            default:
                id = super.getMsgBackgroundResId(conversation, message, isMine); //默认风格
        }
        return id;
    }

    @Override
    public int getCustomLeftLinkTextColorId() {
        return R.color.color_link_text;//自定义左侧链接文字的颜色
    }

    @Override
    public int getCustomRightLinkTextColorId() {
        return R.color.color_link_text;//自定义右侧链接文字的颜色
    }

    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater, final YWConversation conversation) {
        // The layout is inflated against a throwaway RelativeLayout with attachToRoot false, so
        // its root layout params are resolved without adding the view to any parent; the caller
        // receives the detached view.
        View titleView = inflater.inflate(R.layout.chatting_title, new RelativeLayout(context), false);
        TextView tvName = (TextView) titleView.findViewById(R.id.title);
        // For P2P chats the name comes from the first non-empty of four sources, in order: the
        // contact's show name, the profile held by the contact service, the hosting activity's
        // "name" intent extra and finally the raw user id.
        String nickname = null;
        if (conversation.getConversationType() == YWConversationType.P2P) {
            YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            String showName = body.getContact().getShowName();
            if (!TextUtils.isEmpty(showName)) {
                nickname = showName;
            } else {
                IYWContact contact = XKMApplication.getInstance().getIMKit().getContactService().getContactProfileInfo(body.getContact().getUserId(), body.getContact().getAppKey());
                if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
                    nickname = contact.getShowName();
                }
            }
            if (TextUtils.isEmpty(nickname)) {
                String name = fragment.getActivity().getIntent().getStringExtra("name");
                if (TextUtils.isEmpty(name)) {
                    nickname = body.getContact().getUserId();
                } else {
                    nickname = name;
                }
            }
        } else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
            YWTribeConversationBody tribeBody = (YWTribeConversationBody) conversation.getConversationBody();
            YWTribe tribe = tribeBody.getTribe();
            nickname = tribe.getTribeName();
            if (TextUtils.isEmpty(nickname)) {
                nickname = "科室微信";
            }
        } else if (conversation.getConversationType() == YWConversationType.SHOP) {
            // Shop chats show the short form of the conversation id from AccountUtils. Any other
            // conversation type leaves nickname null, so the title shows no text.
            nickname = AccountUtils.getShortUserID(conversation.getConversationId());
        }
        tvName.setText(nickname);

        View back = titleView.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fragment.getActivity().finish();//关闭承载该fragment的Activity
            }
        });

        ImageView btn = (ImageView) titleView.findViewById(R.id.iv_menu);
        // Only tribe and P2P chats get a visible menu button; every other type hides it.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            btn.setImageResource(R.drawable.icon_qunliaoshezhi);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The result is not used here. When the user is not logged in, the call only
                	// sends the login broadcast, and the navigation below still happens.
                	checkIMLoginState(context);
                    // The tribe id is whatever follows the first five characters of the
                    // conversation id, parsed as a long. Long.parseLong throws
                    // NumberFormatException if that remainder is not a plain decimal number.
                    long tribeId = Long.parseLong(conversation.getConversationId().substring(5));
                    FragmentActivity activity2 = fragment.getActivity();
                    Intent intent2 = new Intent(activity2, TribeInfoActivity.class);
                    intent2.putExtra("data", tribeId);
                    activity2.startActivity(intent2);
                }
            });
            btn.setVisibility(View.VISIBLE);
        } else if (conversation.getConversationType() == YWConversationType.P2P) {
            btn.setImageResource(R.drawable.icon_danrenliaoshezhi);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	checkIMLoginState(context);
                    YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
                    String appKey = body.getContact().getAppKey();
                    String userId = body.getContact().getUserId();
                    Intent intent = new Intent(context, ContactSettingActivity.class);
                    // Extras come from the chat activity's own intent. "doctor" defaults to true
                    // when absent, and "model" is passed on only if present, so the price entry in
                    // ContactSettingActivity depends on the chat having been opened with it.
                    Intent i = fragment.getActivity().getIntent();
                    boolean doctor = i.getBooleanExtra("doctor", true);
                    intent.putExtra("doctor", doctor);
                    if (i.hasExtra("model")) {
                        PatientInfo model = (PatientInfo) i.getSerializableExtra("model");
                        intent.putExtra("model", model);
                    }
                    LogUtil.i("Custom", "getActivity().getIntent(): " + i.toUri(0));
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            });
            String userId = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
            // This is an exact match, so settings are hidden for this one contact id.
            // sendCustomHintPrepare matches the same literal with startsWith or contains, so ids
            // that merely begin with it still show the button.
            if(userId.equals("小科秘")){
            	btn.setVisibility(View.GONE);
            }else{
            	btn.setVisibility(View.VISIBLE);
            }
        } else {
            btn.setVisibility(View.GONE);
        }

        return titleView;
    }

    @Override
    public String getImageSavePath(Fragment fragment, YWMessage message) {
        // Every message and fragment uses the same folder under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xkm/photo";
    }

    /**
     * Unblocks the tribe through the tribe service and hides the given view when that succeeds; an
     * error leaves the view visible. Posting to the main looper keeps the view change on the UI
     * thread, whatever thread the callback arrives on.
     */
    private void receiveTribeMsg(YWTribe tribe, final View view) {
        YWIMCore core = XKMApplication.getInstance().getIMKit().getIMCore();
        core.getTribeService().unblockTribe(tribe, new IWxCallback() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onSuccess(Object... arg0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // 检测openIM登录状态
    public static boolean checkIMLoginState(final Context context) {
        // There are three outcomes. Success returns true. Logining returns false without a
        // broadcast, so a login already in progress is not started again. Any other state returns
        // false and broadcasts the "xkm.openIM.login" intent action.
        boolean loginState = false;
        YWIMCore imCore = XKMApplication.getInstance().getIMKit().getIMCore();
        YWLoginState state = imCore.getLoginState();
        LogUtil.i("checkIMLoginState", "state: " + state);
        if (state != YWLoginState.success && state != YWLoginState.logining) {
            LogUtil.i("checkIMLoginState", "not success");
            Intent intent = new Intent("xkm.openIM.login");
            context.sendBroadcast(intent);
        } else if (state != YWLoginState.logining) {
            LogUtil.i("checkIMLoginState", "success");
            loginState = true;
        }
        return loginState;
    }

    @Override
	public void onResume(Fragment f, YWConversation conversation) {
		super.onResume(f, conversation);
		// 若保存了新的会话名称, 则更新标题
		String conversationId = conversation.getConversationId();   	// 获取会话id
		// A null default means no rename is pending. The key is removed after use, so the new name
		// is applied once and later resumes keep whatever title the fragment already has.
		String name = SharedPrefenceUtil.getString(conversationId, null);
		if(!TextUtils.isEmpty(name)) {
	        // The cast relies on the hosting fragment being the SDK's ChattingFragment, which is
	        // where setConversationName is defined.
	        ChattingFragment frag = (ChattingFragment) f;
	        frag.setConversationName(name);						//设置标题
	        SharedPrefenceUtil.remove(conversationId);
		}
	}

    @Override
	public void onStart(Fragment f, Intent intent, ChattingDetailPresenter presenter) {
		super.onStart(f, intent, presenter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment, YWConversation conversation) {
		super.onActivityCreated(savedInstanceState, fragment, conversation);
        FragmentActivity activity = fragment.getActivity();
        // The greeting is sent only when the user is already logged in. A logining or logged-out
        // state skips it for this page opening, and the check may still send the login broadcast.
        if(checkIMLoginState(activity)) {
        	sendCustomHintPrepare(conversation);
        	LogUtil.i("ChattingUICustom", "onActivityCreated: " + conversation);
        }
	}

	private void sendCustomHintPrepare(YWConversation conversation) {
		// P2P user ids are matched with startsWith and shop ids with contains; other conversation
		// types never get the greeting.
		if(conversation.getConversationType() == YWConversationType.P2P) {
            YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            String userId = body.getContact().getUserId();
            if(userId.startsWith("小科秘")) {
        		sendHintMessage(conversation);
            }
        } else if (conversation.getConversationType() == YWConversationType.SHOP) {
            // Shop conversations are cast to the library's ShopConversation to reach getId.
            ShopConversation shopConversation = (ShopConversation) conversation;
            String id = shopConversation.getId();
            if (id.contains("小科秘")) {
        		sendHintMessage(shopConversation);
            }
        }
	}

    private void sendHintMessage(YWConversation conversation) {
		// The greeting is sent again on every page creation that qualifies. Both callbacks only
		// log, so a failed send is not retried.
		YWMessage message = YWMessageChannel.createLocalSystemMessage("您好, 这里是小科秘官方客服, 很高兴为您服务...");
        conversation.getMessageSender().sendMessage(message, 1000L, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
            	LogUtil.i("ChattingUICustom", "sendMessage: onSuccess");
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int code, String info) {
            	LogUtil.i("ChattingUICustom", "sendMessage: onError");
            }
        });
	}
}
