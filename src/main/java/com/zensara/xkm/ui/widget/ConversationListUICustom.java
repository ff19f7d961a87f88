package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.ContactDao;
import com.zensara.xkm.ui.db.po.ContactsPo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ContactItem;
import com.zensara.xkm.vo.ContactsVo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Customizes the IM conversation list. P2P and tribe rows get their own layouts, and every other
 * conversation type falls back to the base class.
 */
public class ConversationListUICustom  extends IMConversationListUI {
    private WebService apiInstances;
    private ContactDao contactDao;
	private BadgeView msgBadgeView;
	private BadgeView msgGroupBadgeView;
	private int contentWidth;

    private final String TAG = ConversationListUICustom.class.getSimpleName();

	public ConversationListUICustom(Pointcut pointcut) {
		super(pointcut);

	}
	/**
	 * Must equal the number of custom view types returned by getCustomItemViewType (type_single
	 * and type_multi). Adding a type means raising this.
	 */
	private final int typeCount = 2;
	private final int type_single = 0;
	private final int type_multi = 1;
	private IYWTribeService iywTribeService;
	private IYWConversationService conversationService;
	private long currentDeparTribeId;
	private Set<String> imIds = new HashSet<>();
	IMSmilyCache smilyManager;
	/**
	 * Keyed by the raw, unshortened message text. A hit is reused for any row showing the same
	 * string.
	 */
	private Map<String, CharSequence> mSmilyContentCache = new HashMap<String, CharSequence>();
	int defaultSmilySize = 0;
	@Override
	public boolean needHideTitleView(Fragment fragment) {
		return true;
	}
	@Override
	public boolean needHideNullNetWarn(Fragment fragment) {
		return false;
	}
	@Override
	public View getCustomEmptyViewInConversationUI(Context context) {//没有会话时，显示的view，可以用客户自己的view
		TextView mEmptyView = new TextView(context);
		mEmptyView.setText("您可以在【同事】找一位同事聊天\n也可以在【工作】-【科室群】和所有同事群聊");
		mEmptyView.setGravity(Gravity.CENTER);

		mEmptyView.setTextSize(14 );
		return mEmptyView;
	}

	@Override
	public int getCustomItemViewTypeCount() {
		return typeCount;
	}

	@Override
	public int getCustomItemViewType(YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.P2P){
			return type_single;
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			return type_multi;
		} else {
			return super.getCustomItemViewType(conversation);
		}
	}

	public class ViewHolder1 {

		TextView name;
		TextView lastMsg;
		TextView updateTime;
		CircleImageView headerImg;
		TextView headerTv;
		BadgeView unread;

	}
	public class ViewHolder2 {
		ImageView dept_group_header;
		TextView item_name;
		TextView last_msg_tv;
		TextView update_time;
		BadgeView unread_msg_count;


	}
	/**
	 * Makes the department tribe get pinned at most once per instance. If the user unpins it
	 * later, later redraws don't pin it again.
	 */
	private boolean isFirstRun = true;

	@Override
	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int type,
                                  YWContactHeadLoadHelper ywContactHeadLoadHelper, ViewGroup parent) {
		LogUtil.i(TAG, "getCustomItemView, type = " + type);
		View view = null;
		// Created lazily because the activity and IM kit are only reached through the first bind.
		if(contactDao == null) {
			contactDao = (ContactDao) XkmDAOFactory.getInstance(fragment.getActivity()).getFactory(CmnConstants.DaoType.CONTACT);
		}
		if (iywTribeService == null){
			iywTribeService = XKMApplication.getInstance().getIMKit().getTribeService();
		}
		if (conversationService == null){
			conversationService = XKMApplication.getInstance().getIMKit().getConversationService();
		}
		if(type == type_single) {
			LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
			final ViewHolder1 holder;
				// convertView is not reused. Every call inflates a fresh row, so nothing from an
				// earlier conversation carries over.
				holder = new ViewHolder1();
				view = inflater.inflate(R.layout.notices_center_type_singlechat_list_item, parent, false);
				holder.headerImg = (CircleImageView) view.findViewById(R.id.item_name_img);
				holder.headerTv = (TextView) view.findViewById(R.id.item_name_tv);
				holder.name = (TextView) view.findViewById(R.id.item_name);
				holder.lastMsg = (TextView) view.findViewById(R.id.last_msg_tv);
				holder.updateTime = (TextView) view.findViewById(R.id.update_time);
				holder.unread = (BadgeView) view.findViewById(R.id.unread_msg_count);
			holder.unread.setBackground(9, Color.parseColor("#FF5400"));
				view.setTag(holder);


			if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
				YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
				IYWContact user = body.getContact();
				// This one fixed user id is shown with a fixed name and icon, with no contact
				// lookup or network request.
				if(user.getUserId().equals("小科秘")) {
					String name = "客服消息";
					holder.headerTv.setVisibility(View.GONE);
					holder.headerImg.setVisibility(View.VISIBLE);
					holder.headerImg.setBackgroundResource(R.drawable.kefu);
					holder.name.setText(name);
				} else {
					holder.headerTv.setVisibility(View.VISIBLE);
					holder.headerImg.setVisibility(View.VISIBLE);
					// Local contacts are checked first. On a miss the server request fills the
					// views asynchronously, so the name stays empty until it answers.
					ContactsPo contactsPo = contactDao.queryItemByImId(user.getUserId());
					String name = null;
					if(contactsPo != null) {
						name = contactsPo.getName();
					}
					if(contactsPo == null) {
						getNameOrHeaderIconFromServer(fragment.getActivity(),user.getUserId(), holder.headerImg, holder.headerTv, holder.name);
					} else {
						name = contactsPo.getName();
						CommonUtil.inflatHeaderIcon(contactsPo.getIcon(), name, holder.headerTv, holder.headerImg, ImageLoaderManager.getInstance().getCurrentSDK(), fragment.getActivity());

						holder.name.setText(name);
					}
				}
			}
			int unreadCount = conversation.getUnreadCount();
			if (unreadCount > 0) {
				holder.unread.setBadgeCount(unreadCount);
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.GONE);

			}

			holder.updateTime.setText(DateUtil.getDateString(conversation.getLatestTimeInMillisecond(), 3));
			YWMessage lastestMessage = conversation.getLastestMessage();
			if(lastestMessage != null) {
				String lastMsgstr = lastestMessage.getContent();
				LogUtil.d("最后一条消息:","msgLastMsg:" + lastMsgstr);

				// Checked in order: "amr" or "record" means voice, then "/storage" prefix or "jpg"
				// means image. A path containing both "record" and "jpg" shows as voice. Null
				// content falls through to setSmilyContent.
				if(lastMsgstr != null &&(lastMsgstr.indexOf("amr") != -1 || lastMsgstr.indexOf("record") != -1)) {
					holder.lastMsg.setText("[语音]");
				} else if(lastMsgstr != null &&(lastMsgstr.startsWith("/storage") || lastMsgstr.indexOf("jpg") != -1)) {
					holder.lastMsg.setText("[图片]");
				} else {
					setSmilyContent(fragment.getActivity(), lastMsgstr,holder.lastMsg);
				}

			}

		} else if(type == type_multi) {
			final ViewHolder2 holder;
			LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
				holder=new ViewHolder2();
				view=inflater.inflate(R.layout.notices_center_type_groupchat_list_item,parent,false);
				holder.dept_group_header=(ImageView) view.findViewById(R.id.dept_group_header);
				holder.item_name=(TextView) view.findViewById(R.id.item_name);
				holder.last_msg_tv=(TextView) view.findViewById(R.id.last_msg_tv);
				holder.update_time=(TextView) view.findViewById(R.id.update_time);
				holder.unread_msg_count=(BadgeView) view.findViewById(R.id.unread_msg_count);
			holder.unread_msg_count.setBackground(9, Color.parseColor("#FF5400"));
				view.setTag(holder);
			LogUtil.i(TAG, "convertView == null");
			// Defaults to 0 when unset. Only a tribe whose id equals the stored value is treated
			// as the department group.
			currentDeparTribeId = SharedPrefenceUtil.getLong("tribe", 0L);
			// The cast holds because getCustomItemViewType returns type_multi only for Tribe
			// conversations.
			YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
			YWTribe tribe = body.getTribe();
			long tribeId = tribe.getTribeId();
			LogUtil.d(TAG,"tribeId -----------------  " + tribeId);
			LogUtil.d(TAG,"currentDeparTribeId -----------------  " + currentDeparTribeId);

			if (tribeId == currentDeparTribeId) {
				LogUtil.d(TAG,"给科室头像赋值----------------- ");
				holder.item_name.setText(tribe.getTribeName());
				// Pins only if not already on top, and only on the first match.
				if (isFirstRun && !conversation.isTop()){
					isFirstRun = false;
					conversationService.setTopConversation(conversation);
				}
			} else {
				String name = tribe.getTribeName();
				holder.item_name.setText(name);
			}
			if (tribe.getTribeId() == currentDeparTribeId){
				holder.dept_group_header.setBackgroundResource(R.drawable.icon_keshiweixin);
			} else {
				holder.dept_group_header.setImageResource(R.drawable.icon_qunliao);
			}
			boolean isAtEnalbe = YWAPI.getYWSDKGlobalConfig().enableTheTribeAtRelatedCharacteristic();
			String prefix = "";
			/* 当群有未读@我消息时，在最新消息前显示【有人@我】 */
			if (isAtEnalbe && conversation.hasUnreadAtMsg()) {
				prefix = "[有人@我]";
			}
			String latestContent = conversation.getLatestContent();
			// Example result: "[有人@我] hello". Without an unread @ the content is used unchanged.
			if (!TextUtils.isEmpty(prefix)) {
				latestContent = prefix + " " + latestContent;
			}
			holder.last_msg_tv.setText(latestContent);
			// Replaces the plain text set above with the emoticon-rendered, possibly shortened
			// version.
			setSmilyContent(fragment.getActivity(), latestContent, holder.last_msg_tv);
			int unreadCount = conversation.getUnreadCount();
			if (unreadCount > 0) {
				holder.unread_msg_count.setBadgeCount(unreadCount);
				holder.unread_msg_count.setVisibility(View.VISIBLE);
			} else {
				holder.unread_msg_count.setVisibility(View.GONE);

			}

			holder.update_time.setText(DateUtil.getDateString(conversation.getLatestTimeInMillisecond(), 3));
		} else {
			view = super.getCustomItemView(fragment, conversation, convertView, type, ywContactHeadLoadHelper, parent);
		}
		return view;
	}

	/**
	 * With a paint, the text is shortened to contentWidth before emoticons are converted. Either
	 * way the result is cached under the original text, so repeated strings skip both steps.
	 */
	private void setSmilyContent(Context context, String text, TextView textView) {
		initSmilyManager(context);
		if( text != null && textView.getPaint() != null){
			CharSequence cs = mSmilyContentCache.get(text);
			if ( cs != null ){
				textView.setText(cs);
				return;
			}
			// contentWidth comes from initSmilyManager, which must run first or the width is 0.
			CharSequence newText = TextUtils.ellipsize(text, textView.getPaint(), contentWidth, textView.getEllipsize());
			CharSequence sequence = smilyManager.getSmilySpan(context, String.valueOf(newText), defaultSmilySize, false);
			mSmilyContentCache.put(text, sequence);
			textView.setText(sequence);
		}else{
			CharSequence cs = mSmilyContentCache.get(text);
			if ( cs != null ){
				textView.setText(cs);
				return;
			}
			CharSequence sequence = smilyManager.getSmilySpan(context, text, defaultSmilySize, false);
			mSmilyContentCache.put(text, sequence);
			textView.setText(sequence);
		}
	}
	/**
	 * Runs once: all sizes are taken from the first context seen. Text width is the screen minus
	 * padding on both sides, the avatar and the right margin, e.g. 1080 − 2×24 − 144 − 48 = 840
	 * px.
	 */
	private void initSmilyManager(Context context) {
		if (smilyManager == null) {
			smilyManager = IMSmilyCache.getInstance();
			defaultSmilySize = (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width);

			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int padding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin);
			int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size);
			int margin = context.getResources().getDimensionPixelSize(R.dimen.aliwx_message_content_margin_right);
			contentWidth = screenWidth - padding * 2 - iconWidth - margin;
		}
	}

	/**
	 * 从服务器取名字和头像
	 * @param imIds
	 */
	private void getNameOrHeaderIconFromServer(final Context context, String imIds, final ImageView headerImgView, final TextView headerTv, final TextView holderName) {
		if(apiInstances == null) {
			apiInstances = RestService.getInstance().getCommonService(context, WebService.class);
		}
		String departId = SharedPrefenceUtil.getString("departId", "");
		// An empty department id is sent as the literal text "null".
		if(TextUtils.isEmpty(departId)) {
			departId = "null";
		}
		Call<ContactsVo> call = apiInstances.getDetailInfoByImIds(departId, imIds);
		call.enqueue(new Callback<ContactsVo>() {

			@Override
			public void onFailure(Throwable e) {
				e.printStackTrace();
				LogUtil.i(TAG, "联系人更新失败.");
			}

			@Override
			public void onResponse(Response<ContactsVo> response, Retrofit retrofit) {
				LogUtil.i(TAG, "response isSuccess: " + response.isSuccess() +
						", 状态码: " + response.code() + ", 详细信息: " + response.message());
				if (200 == response.code()) {
					LogUtil.i(TAG, "response dody: " + JSONUtil.toJson(response.body()));

					ContactsVo contactsVo = response.body();
					if(contactsVo.getResponseMsg().equals("1")) {
						ContactDao contactDao = (ContactDao) XkmDAOFactory.getInstance(context).getFactory(CmnConstants.DaoType.CONTACT);
						List<ContactItem> items = contactsVo.getUsers();
						// Every returned user is stored, so the next bind finds the contact
						// locally and makes no request.
						for(ContactItem item : items) {
							ContactsPo contactsPo = TranslateDBObjToVo.translateContactItemToContactsPo(item, 2);
							contactDao.create(contactsPo);
						}
						// An empty user list leaves the row's name and avatar blank.
						if(items.size() > 0) {
							ContactItem item = items.get(0);
							CommonUtil.inflatHeaderAndName(item.getIcon(), item.getName(), headerTv, headerImgView, ImageLoaderManager.getInstance().getCurrentSDK());
							holderName.setText(item.getName());
						}
					} else {
						ToastUtils.toast(context, "同步通讯录失败:" + contactsVo.getResponseMsg());
					}
				} else {
					LogUtil.i(TAG, "response errorBody: " + JSONUtil.toJson(response.errorBody()));
				}
			}
		});
	}

	@Override
	public boolean enableSearchConversations(Fragment fragment) {
		return false;
	}

    /**
     * Built on the first call and reused afterwards. The context matters only on that first call.
     */
    public BadgeView getMsgBadgeView(Context context) {
        if (msgBadgeView == null){
            msgBadgeView = DisplayUtil.getBadgeView(context, Gravity.RIGHT);
            msgBadgeView.setBadgeMargin(0, 0, 6, 0);
        }

        return msgBadgeView;
    }
	@Override
	public String getCustomTopConversationColor() {
		return "#ffffff";
	}
}
