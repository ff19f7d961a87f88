/*
 * Shows one approval request held locally as a notice row and lets a user other than its owner
 * approve or reject it, saving the result on the server and in the local row. onCreate runs
 * initData first, which loads the row named by the "noticesId" extra, clears its new-comment flag,
 * marks child notices read and turns the row into mNoticesItem. initViews then binds mNoticesItem
 * to the screen and wires the agree and reject buttons. Each button sets approveResult and calls
 * postComment, which sends it through the web service and, on success, appends it to the stored
 * JSON and to the list on screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartMentNoticesAdapter;
import com.zensara.xkm.adapter.FeedImageAdapter;
import com.zensara.xkm.adapter.NoticesReplayCommentsAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.CommentRefreshListView;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.ReplyCommentVo;
import com.zensara.xkm.vo.SendCommonContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;

public class ApproveNoticeDetailActivity extends XkmBasicTemplateActivity2 {
    private static final String TAG = ApproveNoticeDetailActivity.class.getSimpleName();

    /**消息通知表的id*/
    private String noticesId;

    /**消息*/
    private DepartMentNoticesVo mNoticesItem;

    /**评论*/
    private  CommentRefreshListView xkmListView;

    /**主题信息*/
    private TextView noticeTitle;
    private TextView personName;
    private TextView createTime;
    private TextView noticesContent;
    private WrapperGridView mImageGv;
    private TextView approvePersonListTv;


    /**回复数*/
    private TextView replyCount;
    private ViewStub msgImagesGvViewstub;
    private LinearLayout approve_area;
    private TextView agreenBtn;
    private TextView rejectBtn;
    private TextView approveState;

    /**适配器*/
    private NoticesReplayCommentsAdapter replayAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private ReplyCommentVo replyCommentVo;//回复对象
    private DepartMentNoticesAdapter departAdapter;
    /**
     * Result text sent as the message of the approval; each button overwrites it before calling
     * postComment, and the success branch compares it with "拒绝" to pick the state icon.
     */
    private String approveResult="拒绝";

    /**查看审批人列表*/
    View.OnClickListener clicklisteners = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.approve_person_list_tv:
                    Intent intent = new Intent(ApproveNoticeDetailActivity.this, ApproveNoticesConfirmReceiverListActivity.class);
                    // Hands the confirmed-receiver list of the current notice to the list screen
                    // under the key "data"; the cast is there because putExtra needs a
                    // Serializable.
                    intent.putExtra("data", (Serializable) mNoticesItem.sure.getSures());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_approve_notice_detail);
        // initData must run before initViews, because initViews reads mNoticesItem and binds
        // nothing at all when it is null.
        initData();
        initViews();
    }

    protected void initWidgets() {
    }

    protected void hideCommentLayout() {
    }
    private void postComment(){

        // The payload has fixed content, the current user as sender, the author of replyCommentVo
        // as target only when that field is set, the approval result as message and the current
        // time in milliseconds.
        SendCommonContent comment = new SendCommonContent();
        comment.content="content1";
        comment.from=userId;
        if(replyCommentVo!=null){
            comment.to=replyCommentVo.from.id;
        }
        comment.message=approveResult;
        comment.time=System.currentTimeMillis();
        LogUtil.d(TAG, "comment:-------------->" + JSONUtil.toJson(comment));

        LogUtil.d(TAG, "noticeId:-------------->" + mNoticesItem.sid);

        // sid identifies the notice on the server; the call goes through requestNetwork, so the
        // listener below runs only when a response body arrives.
        Call<NoticeResponseBaseVo> call = getWebService().rePlayNotices(mNoticesItem.sid, comment);
        requestNetwork(call, true, new NetResponseListener<NoticeResponseBaseVo>() {
            @Override
            public void onResponse(NoticeResponseBaseVo body) {
               // A response message of "1" counts as success; any other value only shows the
               // failure toast and leaves the local row and the buttons unchanged.
               if( "1".equals(body.getResponseMsg())){
                   // The row is read again so the new comment is added to the comment list stored
                   // in its JSON content, not only to the in-memory copy.
                   NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(ApproveNoticeDetailActivity.this).getFactory(CmnConstants.DaoType.NOTICE);

                   NoticesPo noticesPo = xkmCommonDAO.queryItemById(mNoticesItem.sid);
                   MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(), MsgNotice.class);
                   List<CommonContent> replayComments = msgNotice.getComments();
                   MsgUserVo msgUserVo = new MsgUserVo();
                   msgUserVo.id = userId;
                   msgUserVo.name = userName;
                   msgUserVo.phone = phone;
                   msgUserVo.icon = icon;
                   // The sent payload is turned into a stored comment and given the full sender
                   // profile, since the payload itself only carries the user id.
                   CommonContent commonContent = TranslateDBObjToVo.translateSendCommonContentToCommonContent(comment);
                   commonContent.from = msgUserVo;
                   if(replyCommentVo!=null){
                       commonContent.to=replyCommentVo.from;
                   }
                   // A notice without a comment list gets a new one set on it; otherwise the
                   // comment is added to the list getComments returned, which must be the list
                   // msgNotice serializes for it to be saved.
                   if(replayComments!=null){
                       replayComments.add(commonContent);
                           }else{
                               replayComments = new ArrayList<>();
                               replayComments.add(commonContent);
                               msgNotice.setComments(replayComments);
                           }


                           // Content is written back as JSON, the update time moves to now and the
                           // row is marked read before the DAO saves it.
                           noticesPo.setContent(JSONUtil.toJson(msgNotice));
                           noticesPo.setUpdatetime(System.currentTimeMillis());
                           noticesPo.setIsRead(true);
                           xkmCommonDAO.update(noticesPo);
                   // Added at the front because the list on screen is shown newest first, after
                   // the reverse done in initViews.
                   replayAdapter.addToFirst(TranslateDBObjToVo.fromCommonContentToReplayComment(commonContent));

                           ToastUtils.toast(ApproveNoticeDetailActivity.this, "审批成功.");
                   // Both buttons are hidden once a result is stored; they exist here because
                   // postComment is only reached through their click handlers.
                   agreenBtn.setVisibility(View.GONE);
                   rejectBtn.setVisibility(View.GONE);


                   approveState.setVisibility(View.VISIBLE);
                   replyCount.setText("审批结果");
                   // Picks the state icon from the result just sent, so agreeing shows the passed
                   // icon and rejecting shows the rejected one.
                   if(approveResult.equals("拒绝")){
                       approveState.setBackgroundResource(R.drawable.icon_shenpijujue);
                   }else{
                       approveState.setBackgroundResource(R.drawable.icon_shenpitongguo);
                   }
               }else{
                   ToastUtils.toast(ApproveNoticeDetailActivity.this, "审批失败.");

               }
                 }

        });
    }

    private void initViews() {
        /**设置标题和内容区背景*/

        setNavBarTitle("申请详情");
        rightNavTv.setBackgroundResource(R.color.main_color);
        rightNavTv.setVisibility(View.VISIBLE);
        /**初始化主题和消息内容*/
        noticeTitle = (TextView) findViewById(R.id.notice_title);
        personName = (TextView) findViewById(R.id.person_name);
        createTime = (TextView) findViewById(R.id.create_time);
        noticesContent = (TextView) findViewById(R.id.notices_content);
        msgImagesGvViewstub = (ViewStub) findViewById(R.id.msg_images_gv_viewstub);
        replyCount = (TextView) findViewById(R.id.reply_count);
        xkmListView = (CommentRefreshListView) findViewById(R.id.comment_list);
        xkmListView.setOpertType(3);

        replayAdapter = new NoticesReplayCommentsAdapter(this);
        xkmListView.setAdapter(replayAdapter);

        approvePersonListTv = (TextView) findViewById(R.id.approve_person_list_tv);
        approvePersonListTv.setOnClickListener(clicklisteners);



        approve_area = (LinearLayout) findViewById(R.id.approve_area);

        approveState = (TextView)findViewById(R.id.approve_state);




        // When initData produced no item, every field on the screen stays as the layout left it.
        if(mNoticesItem!=null){
            noticeTitle.setText("申请类别: " + mNoticesItem.title);
            if(mNoticesItem.owner!=null && mNoticesItem.owner.name!=null){
                personName.setText(mNoticesItem.owner.name+"的申请");
            }
            TextView itemNameTv = (TextView) findViewById(R.id.item_name_tv);
            CircleImageView headerImg = (CircleImageView) findViewById(R.id.item_name_img);
            if(mNoticesItem.owner!=null){
                CommonUtil.inflatHeaderIcon(mNoticesItem.owner.icon, mNoticesItem.owner.name, itemNameTv, headerImg, ImageLoaderManager.getInstance().getCurrentSDK(), this,mNoticesItem.owner.type);
            }

            createTime.setText(DateUtil.getDateString(mNoticesItem.createTime, 3));
            noticesContent.setText(mNoticesItem.content);
            // The image grid is shown for any non-null list, even an empty one.
            if(mNoticesItem.imageItems!=null){
                // Making the ViewStub visible inflates it, which is why the grid can only be found
                // by id after this line.
                msgImagesGvViewstub.setVisibility(View.VISIBLE);
                mImageGv = (WrapperGridView) findViewById(R.id.umeng_comm_msg_gridview);
                mImageGv.setBackgroundColor(0);
                mImageGv.setVisibility(View.VISIBLE);
                FeedImageAdapter gridviewAdapter = new FeedImageAdapter(this);
                gridviewAdapter.addDatasOnly(mNoticesItem.imageItems);
                mImageGv.setAdapter(gridviewAdapter);
                mImageGv.updateColumns(3);
                mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Opens the image browser on the whole image list, starting at the tapped
                        // picture.
                        ApproveNoticeDetailActivity.this.mImageBrowser.setImageList(mNoticesItem.imageItems, pos);
                        ApproveNoticeDetailActivity.this.mImageBrowser.show();
                    }
                });

            }else{
                msgImagesGvViewstub.setVisibility(View.GONE);
            }

            // Names are joined with a trailing comma and the last character is then cut off; for
            // approvers A and B the text becomes "A,B,", then "审批人: A,B". With no approvers the
            // string stays empty and the label is left unchanged.
            List<MsgUserVo> toUsers =mNoticesItem.toUsers;
            String approveNames="";
            for(MsgUserVo userVo:toUsers){
                approveNames+=userVo.name+",";
            }
            if(approveNames.length()>1){
                // More than three approvers adds "..." after the names, though all the names are
                // still included.
                if(toUsers.size()>3){
                    approvePersonListTv.setText("审批人: "+approveNames.substring(0,approveNames.length()-1)+"...");
                }else{
                    approvePersonListTv.setText("审批人: "+approveNames.substring(0,approveNames.length()-1));
                }

            }

            // The header text depends only on whether any approval comments exist.
            List<ReplyCommentVo> comments =mNoticesItem.replayComment;
            if(comments.size()>0){
                replyCount.setText("审批结果");
            }else{
                replyCount.setText("暂无审批结果.");
            }
            // Reverses the notice's own list in place so the newest comment is first, to match
            // addToFirst in postComment.
            Collections.reverse(comments);
            replayAdapter.updateListViewData(comments);


            // The owner, or a notice with no owner, sees no approve area; in that case both button
            // fields stay null, which is why the code below checks them.
            if(mNoticesItem.owner==null || mNoticesItem.owner.id.equals(userId)){
                approve_area.setVisibility(View.GONE);
            }else{
                approve_area.setVisibility(View.VISIBLE);
                agreenBtn = (TextView)approve_area.findViewById(R.id.agreen_btn);
                rejectBtn = (TextView)approve_area.findViewById(R.id.reject_btn);

                agreenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        approveResult="同意";
                        postComment();

                    }
                });

                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        approveResult="拒绝";
                        postComment();

                    }
                });
            }

            // A result of 1 shows the passed icon and -1 the rejected one, and in both cases the
            // buttons are hidden so a decided request cannot be approved again; any other result
            // hides the state icon.
            if(CommonUtil.isAgreenOrReject(mNoticesItem)==1){
                approveState.setBackgroundResource(R.drawable.icon_shenpitongguo);
                if(rejectBtn!=null){
                    rejectBtn.setVisibility(View.GONE);
                }
                if(agreenBtn!=null){
                    agreenBtn.setVisibility(View.GONE);
                }

            }else if(CommonUtil.isAgreenOrReject(mNoticesItem)==-1){
                approveState.setBackgroundResource(R.drawable.icon_shenpijujue);
                if(rejectBtn!=null){
                    rejectBtn.setVisibility(View.GONE);
                }
                if(agreenBtn!=null){
                    agreenBtn.setVisibility(View.GONE);
                }

            }else {
                approveState.setVisibility(View.GONE);
            }

        }
    }

    private void initData() {


        Intent intent = getIntent();
        // Only the "noticesId" extra is read; the row it names is expected to exist, because its
        // fields are used right away.
        noticesId = intent.getStringExtra("noticesId");

        NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);

        NoticesPo noticesPo = xkmCommonDAO.queryItemById(noticesId);

        // The row is saved only when the flag actually changes.
        if(noticesPo.isHasNewComment()){
            noticesPo.setIsHasNewComment(false);
            xkmCommonDAO.update(noticesPo);
        }

        //children notices read status
        List<NoticesPo> childrenNoticePos = new Select().from(NoticesPo.class).where("parentMsgId = ? and userId != ?", String.valueOf(noticesPo.getSid()), SharedPrefenceUtil.getString("userId","")).orderBy("updatetime desc").execute();
        for (NoticesPo notifyNoticesPo : childrenNoticePos) {
            if (!notifyNoticesPo.isRead()) {
                notifyNoticesPo.setIsRead(true);
                xkmCommonDAO.update(notifyNoticesPo);
            }
        }

        // Round-trips the row through JSON to get a NoticesPVo, which is then turned into the
        // display object the views read.
        String jsonStr = JSONUtil.toJson(noticesPo);
        NoticesPVo noticesPVo = JSONUtil.fromJson(jsonStr, NoticesPVo.class);
        mNoticesItem = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 校验数据
     */
    private boolean checkCommentData(String content) {
        boolean flag = false;
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容.", Toast.LENGTH_SHORT).show();
            return flag;
        }
        if (content.length() > 140) {
            Toast.makeText(this, "输入超140个字超度.", Toast.LENGTH_SHORT).show();
            return flag;
        }
        return flag = true;
    }

    @Override
    public void handleLeftNavClick() {
        super.handleLeftNavClick();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns true so the key event goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
