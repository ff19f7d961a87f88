/*
 * Shows one reply comment in a list row: sender name, an optional "reply @name" line, the message
 * and its time. initWidgets caches the four text views, and setNoticeCommentVo stores the comment
 * and binds it into them. Binding therefore needs initWidgets to have run first.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.vo.ReplyCommentVo;

public class NoticesCommentViewHolder extends ViewHolder {
    public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;

    private TextView mfrom;
    private TextView mto;
    private TextView replyContent;
    private ReplyCommentVo mNoticeComment;
    private TextView noticeCreatTime;

    public NoticesCommentViewHolder(NotifyDataChangeInfterface notifyDataChange) {
        mNotifyDataChange = notifyDataChange;
    }

    /**
     * Caches the views that bindDataToView writes into; they stay null until this runs.
     */
    @Override
    protected void initWidgets() {
        mfrom = findViewById(R.id.from);
        mto = findViewById(R.id.to);
        replyContent = findViewById(R.id.reply_content_tx);
        noticeCreatTime = findViewById(R.id.notice_creat_time);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.notices_comment_list_item;
    }

    public void setNoticeCommentVo(ReplyCommentVo noticeCommentVo) {
        mNoticeComment = noticeCommentVo;
        bindDataToView();
    }

    /**
     * Does nothing for a null comment. A null sender clears the name, the reply-to line shows only
     * when both to and to.name exist, and a null message shows a fixed data-error text.
     */
    private void bindDataToView() {
        if (mNoticeComment != null) {
            // from
            if (mNoticeComment.from!=null) {
                mfrom.setText(mNoticeComment.from.name);
            } else {
                mfrom.setText("");
            }

            // replyTo
            if (mNoticeComment.to != null && mNoticeComment.to.name != null) {
                mto.setVisibility(View.VISIBLE);
                mto.setText("回复@" + mNoticeComment.to.name);
            } else {
                mto.setVisibility(View.GONE);
            }

            // content
            if (mNoticeComment.message != null) {
            replyContent.setText(mNoticeComment.message);
            } else {
                replyContent.setText("数据异常.");
            }


            // time
            noticeCreatTime.setText(DateUtil.getDateString(mNoticeComment.time,
                    3));// 发布时间

        }
    }
}
