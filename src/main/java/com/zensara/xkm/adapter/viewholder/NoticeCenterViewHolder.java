/*
 * Binds one notice-center list row from the NoticeCentersVo held in mNoticeCentersVo. Separate
 * private routines fill the layouts for group chat, single chat, work notices, department group
 * chat and common notices. setNoticeCenterVo stores the data and binds at once, while initItemData
 * only stores it so that initWidgets and getItemLayout, which both dereference it, can run
 * afterwards. The two chat routines share a last-message summary step: it labels voice and image
 * messages and passes other text to setSmilyContent, which sets up the emoticon cache and a fixed
 * text width on first use and memoizes spans per message string.
 */
package com.zensara.xkm.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.ui.activity.WorkNoticesListActivity;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.NoticeCentersVo;
import com.zensara.xkm.vo.NoticeType;

import java.util.HashMap;
import java.util.Map;

public class NoticeCenterViewHolder extends ViewHolder {
    /**
     * Row data read by every bind routine and by the click listeners; it must be set through
     * initItemData or setNoticeCenterVo before initWidgets or getItemLayout runs, since both call
     * getNoticeType on it without a null check.
     */
    private NoticeCentersVo mNoticeCentersVo;

    public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;
    /**
     * Emoticon cache and span size, both filled only by initSmilyManager; until then
     * defaultSmilySize stays 0.
     */
    IMSmilyCache smilyManager;
    int defaultSmilySize = 0;
    /**
     * Maps the raw last-message text to the span built for it, so a repeated message reuses the
     * first ellipsized result; entries are only added in this class, and a null message is stored
     * under the null key, which HashMap allows.
     */
    private Map<String, CharSequence> mSmilyContentCache = new HashMap<>();

    /**
     * Pixel width that last messages are ellipsized to, computed once in initSmilyManager; for
     * example a 1080 px screen with a 16 px unit margin, a 96 px head and a 20 px right margin
     * gives 1080 − 32 − 96 − 20 = 932.
     */
    private int contentWidth;

    /**
     * Keeps the change callback in the field inherited from ViewHolder.
     */
    public NoticeCenterViewHolder(
            NotifyDataChangeInfterface notifyDataChange) {
        mNotifyDataChange = notifyDataChange;
    }

    @Override
    protected void initWidgets() {
        // A missing notice type only logs; otherwise bindDataToView runs.
        if (mNoticeCentersVo.getNoticeType() == null) {
            LogUtil.d(NoticeCenterViewHolder.class.getSimpleName(),
                    "----------> noticeType is null");
        } else {
            bindDataToView();
        }
    }

    @Override
    protected int getItemLayout() {
        if (mNoticeCentersVo.getNoticeType() == null) {
            LogUtil.d(NoticeCenterViewHolder.class.getSimpleName(),
                    "----------> noticeType is null");
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Replaces the row data and binds straight away, unlike initItemData, which only stores it.
     */
    public void setNoticeCenterVo(NoticeCentersVo noticeCenterVo) {
        mNoticeCentersVo = noticeCenterVo;
        bindDataToView();
    }

    public void initItemData(NoticeCentersVo noticeCenterVo) {
        mNoticeCentersVo = noticeCenterVo;
    }

    /**
     * Only checks the notice type and logs when it is null.
     */
    private void bindDataToView() {
        if (mNoticeCentersVo.getNoticeType() == null) {
            LogUtil.d(NoticeCenterViewHolder.class.getSimpleName(),
                    "----------> noticeType is null");
        }
    }

    /**
     * Fills the group chat row: name, last-message summary, time and unread badge, all skipped
     * when no data is set.
     */
    private void bindGrouChatData() {
        if (mNoticeCentersVo != null) {
            TextView name = findViewById(R.id.item_name);
            TextView lastMsgTv = findViewById(R.id.last_msg_tv);
            TextView updateTime = findViewById(R.id.update_time);
            TextView unreadMsgCountTv = findViewById(R.id.unread_msg_count);
            mNoticeCentersVo.getGroupHeaders();
            name.setText(mNoticeCentersVo.getUserName());

            LogUtil.d("最后一条消息:", "msgLastMsg:" + mNoticeCentersVo.getLastMsg());
            // A last message containing "amr" or "record" is shown as a voice label; this test
            // comes first, so a path like "/storage/a.amr" counts as voice, not image.
            if (mNoticeCentersVo.getLastMsg() != null
                    && (mNoticeCentersVo.getLastMsg().indexOf("amr") != -1 || mNoticeCentersVo
                    .getLastMsg().indexOf("record") != -1)) {
                lastMsgTv.setText("[语音]");
            } else if (mNoticeCentersVo.getLastMsg() != null
                    && (mNoticeCentersVo.getLastMsg().startsWith("/storage") || mNoticeCentersVo.getLastMsg().indexOf("jpg") != -1)) {
                lastMsgTv.setText("[图片]");
            } else {
                // Any other text, including null, goes through the emoticon span path.
                setSmilyContent(mContext, mNoticeCentersVo.getLastMsg(), lastMsgTv);
            }
            updateTime.setText(DateUtil.getDateString(
                    mNoticeCentersVo.getTime(), 3));

            int unreadCount = mNoticeCentersVo.getUnReadCount();
            // A count of 0 hides the badge; any other value, negative ones included, is shown as
            // its decimal text.
            if (unreadCount == 0) {
                unreadMsgCountTv.setVisibility(View.GONE);
            } else {
                unreadMsgCountTv.setVisibility(View.VISIBLE);
                unreadMsgCountTv.setText("" + unreadCount);
            }
        }

    }

    /**
     * Same as the group chat routine, plus a header icon and a null-safe name.
     */
    private void bindSingleChatData() {
        if (mNoticeCentersVo != null) {
            TextView headTv = findViewById(R.id.item_name_tv);
            ImageView headIconImgView = findViewById(R.id.item_name_img);
            TextView name = findViewById(R.id.item_name);
            TextView lastMsgTv = findViewById(R.id.last_msg_tv);
            TextView updateTime = findViewById(R.id.update_time);
            TextView unreadMsgCountTv = findViewById(R.id.unread_msg_count);
            // The sid "xkmcs" gets the app logo in the image view and hides the text head; every
            // other sid is drawn by CommonUtil.inflatHeaderIcon.
            if ("xkmcs".equals(mNoticeCentersVo.getSid())) {
                headTv.setVisibility(View.GONE);
                headIconImgView.setVisibility(View.VISIBLE);
                headIconImgView.setBackgroundResource(R.drawable.logo);
            } else {
                // The cast needs mContext to be an Activity, otherwise this throws
                // ClassCastException.
                CommonUtil.inflatHeaderIcon(mNoticeCentersVo.getHeadIcon(), mNoticeCentersVo.getUserName(), headTv, headIconImgView, ImageLoaderManager.getInstance().getCurrentSDK(), (Activity) mContext);
            }
            // A null user name clears the previous row's name.
            if (mNoticeCentersVo.getUserName() != null)
                name.setText(mNoticeCentersVo.getUserName());
            else
                name.setText("");
            LogUtil.d("最后一条消息:", "msgLastMsg:" + mNoticeCentersVo.getLastMsg());
            if (mNoticeCentersVo.getLastMsg() != null
                    && (mNoticeCentersVo.getLastMsg().indexOf("amr") != -1 || mNoticeCentersVo
                    .getLastMsg().indexOf("record") != -1)) {
                lastMsgTv.setText("[语音]");
            } else if (mNoticeCentersVo.getLastMsg() != null
                    && (mNoticeCentersVo.getLastMsg().startsWith("/storage") || mNoticeCentersVo.getLastMsg().indexOf("jpg") != -1)) {
                lastMsgTv.setText("[图片]");
            } else {
                setSmilyContent(mContext, mNoticeCentersVo.getLastMsg(), lastMsgTv);
            }

            updateTime.setText(DateUtil.getDateString(
                    mNoticeCentersVo.getTime(), 3));

            int unreadCount = mNoticeCentersVo.getUnReadCount();
            if (unreadCount == 0) {
                unreadMsgCountTv.setVisibility(View.GONE);
            } else {
                unreadMsgCountTv.setVisibility(View.VISIBLE);
                unreadMsgCountTv.setText("" + unreadCount);
            }
        }
    }

    /**
     * Both branches look up the cache by the original content first. With non-null content and a
     * paint, the text is first cut to contentWidth using the view's ellipsize mode and then turned
     * into a span. Otherwise the span is built from the raw content.
     */
    private void setSmilyContent(Context context, String content, TextView textView) {
        // Must run before contentWidth and defaultSmilySize are read below.
        initSmilyManager(context);
        if (content != null && textView.getPaint() != null) {
            CharSequence smilyText = mSmilyContentCache.get(content);
            if (smilyText != null) {
                textView.setText(smilyText);
            } else {
                String str = content;
                str = String.valueOf(TextUtils.ellipsize(
                        content, textView.getPaint(),
                        contentWidth, textView.getEllipsize()));
                smilyText = smilyManager.getSmilySpan(context, str, defaultSmilySize, false);
                // The cache key is the untrimmed content, so later hits skip both the ellipsize
                // and the span building.
                mSmilyContentCache.put(content, smilyText);
                textView.setText(smilyText);
            }
        } else {
            CharSequence smilyText = mSmilyContentCache.get(content);
            if (smilyText != null) {
                textView.setText(smilyText);
            } else {
                smilyText = smilyManager.getSmilySpan(context, content, defaultSmilySize, false);
                mSmilyContentCache.put(content, smilyText);
                textView.setText(smilyText);
            }
        }
    }

    /**
     * Runs its body once: after smilyManager is set, the sizes computed here are kept for the
     * holder's life.
     */
    private void initSmilyManager(Context context) {
        if (smilyManager == null) {
            smilyManager = IMSmilyCache.getInstance();
            // getDimension returns pixels as a float; the cast drops the fraction.
            defaultSmilySize = (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width);
            int w_screen = context.getResources().getDisplayMetrics().widthPixels;
            contentWidth = w_screen
                    - context.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin)
                    * 2
                    - context.getResources().getDimensionPixelSize(
                    R.dimen.aliwx_common_head_size)
                    - context.getResources().getDimensionPixelSize(
                    R.dimen.aliwx_message_content_margin_right);
        }
    }

    /**
     * Fills the fixed work-message entry: icon and title are set even without data, the badge
     * shows only for a count above 0, and a click opens WorkNoticesListActivity.
     */
    private void bindWorkNoticeData() {

        findViewById(R.id.work_notice_icon).setBackgroundResource(R.drawable.icon_gongzuoxiaoxi);
        ((TextView) findViewById(R.id.item_name)).setText("工作消息");

        if (mNoticeCentersVo != null) {
            int unreadCount = mNoticeCentersVo.getUnReadCount();
            TextView unReadTextView = findViewById(R.id.unread_count);

            if (unreadCount > 0) {
                unReadTextView.setVisibility(View.VISIBLE);
                unReadTextView.setText("" + unreadCount);
            } else {
                unReadTextView.setVisibility(View.GONE);
            }
        }

        // The listener is attached again on each bind, so it replaces the earlier one rather than
        // adding a second.
        findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startWorkNoticesList = new Intent(mContext, WorkNoticesListActivity.class);
                mContext.startActivity(startWorkNoticesList);
            }
        });
    }

    /**
     * Fills the fixed department group chat entry in the same way as the work-message entry, but a
     * click opens the tribe chat.
     */
    private void bindDeptGroupChatData() {

        findViewById(R.id.work_notice_icon).setBackgroundResource(R.drawable.icon_keshiqunliao);
        ((TextView) findViewById(R.id.item_name)).setText("科室群聊");

        if (mNoticeCentersVo != null) {
            int unreadCount = mNoticeCentersVo.getUnReadCount();
            TextView unReadTextView = findViewById(R.id.unread_count);
            if (unreadCount > 0) {
                unReadTextView.setVisibility(View.VISIBLE);
                unReadTextView.setText("" + unreadCount);
            } else {
                unReadTextView.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads mNoticeCentersVo when clicked, so it uses the data last set,
                // not the data at bind time. A tribe id of 0 shows a toast saying the conversation
                // is not created yet and department members must be added first.
                if (mNoticeCentersVo.getTribeId() == 0) {
                    ToastUtils.toast(mContext, "该会话还未创建,请先添加科室成员.");
                } else {
                    // The app-wide IM kit builds the chat intent for the tribe id.
                    YWIMKit kit = XKMApplication.getInstance().getIMKit();
                    Intent intent = kit.getTribeChattingActivityIntent(mNoticeCentersVo.getTribeId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Every view is null-checked, so this can bind layouts that lack some of these widgets.
     */
    private void bindCommonNoticeData() {
        if (mNoticeCentersVo != null) {

            TextView view = findViewById(R.id.system_title);
            TextView sytemContentTv = findViewById(R.id.system_content);
            TextView contentFromTv = findViewById(R.id.content_from);
            TextView updateTimeTv = findViewById(R.id.update_time);
            TextView unreadTv = findViewById(R.id.work_notice_icon_unread);
            if (unreadTv != null) {
                // A read notice hides the unread marker; an unread one shows it.
                if (mNoticeCentersVo.isRead()) {
                    unreadTv.setVisibility(View.GONE);
                } else {
                    unreadTv.setVisibility(View.VISIBLE);
                }
            }

            if (sytemContentTv != null) {
                sytemContentTv.setText("" + mNoticeCentersVo.getCommonMsg());
            }

            if (contentFromTv != null) {
                contentFromTv.setText(mNoticeCentersVo.getSourceFrom());
            }

            if (updateTimeTv != null) {
                updateTimeTv.setText(DateUtil.getDateString(
                        mNoticeCentersVo.getTime(), 3));// 发布时间
            }
        }
    }

    private void bindBottomOperateToolBar(NoticeType msgNoticeType) {
    }

}
