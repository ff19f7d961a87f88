/*
 * Drives the work home screen: a header with avatar, department name and scan button, an
 * auto-flipping banner, a scrolling notice line, and a drag-sortable grid of shortcuts. Taps on
 * the avatar, the two notice-side areas and department switches become URIs built by UriManager
 * and are passed to the hosting activity through OnFragmentInteractionListener, which onAttach
 * requires. The shortcut list lives in ShortCutAdapter and is written back to SimpleCacheManager
 * under the stored user id after each removal, reorder, department switch or return from the
 * shortcut manager. Views are bound in onCreateView, filled from SharedPrefenceUtil in
 * onViewCreated, and their references dropped in onDestroyView.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.ShortCutAdapter;
import com.zensara.xkm.entity.RegisterMessage;
import com.zensara.xkm.entity.Shortcut;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NotTribeHandler;
import com.zensara.xkm.manager.ScanResultManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.ui.activity.AddMasterActivity;
import com.zensara.xkm.ui.activity.AddmemberActivity;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.NoteHintActivity;
import com.zensara.xkm.ui.activity.ShortcutManageActivity;
import com.zensara.xkm.ui.widget.AutoScrollTextView;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.DragSortGridView;
import com.zensara.xkm.ui.widget.NoScrollGridGragView;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cynodex.com.tools.Utils;
import cynodex.com.tools.fragment.UriManager;
import cynodex.com.tools.widget.FlipperBannerView;
import cynodex.com.tools.widget.ParallaxScrollView;
import cynodex.com.tools.widget.WViewFlipper;

import zxing.view.MipcaActivityCapture;

/**
 * Handles its own clicks on the header views and the ll_left/ll_right areas through onClick, and
 * forwards most of them to the host as URIs.
 */
public class MainWorkFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MainWorkFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach, so every send below checks it for null first.
     */
    private OnFragmentInteractionListener mListener;
    private AutoScrollTextView scrollTextView;
    private View messageView;
    /**
     * Department popup, built on the first tap of the department name and reused afterwards;
     * onDetach drops it so a later attach builds a new one for the new activity.
     */
    private PopMenuList menuList;
    private TextView tvDept;
    private NoScrollGridGragView sortGridView;
    /**
     * Recreated by initSortGridView each time the view is created; it is the single source of the
     * shortcut list that saveShortCuts persists.
     */
    private ShortCutAdapter shortcutAdapter;

    /**
     * Both request codes pick the branch in onActivityResult, so they must stay different from
     * each other.
     */
    private final int REQUEST_SHORTCUT = 2;
    private final int SCANNING_REQUEST_CODE = 1;
    private CircleImageView circleImageView;

    public MainWorkFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i(TAG, "onCreate");
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every findViewById below depends on this layout; initSortGridView must run after
        // sortGridView is assigned because it dereferences it immediately.
        View view = inflater.inflate(R.layout.fragment_work, container, false);

        circleImageView = (CircleImageView) view.findViewById(R.id.iv_head);
        circleImageView.setOnClickListener(this);

        tvDept = ((TextView) view.findViewById(R.id.tv_dept));
        tvDept.setOnClickListener(this);

        view.findViewById(R.id.iv_scan).setOnClickListener(this);

        ParallaxScrollView scrollView = (ParallaxScrollView) view.findViewById(R.id
                .scrollView);

        FlipperBannerView bannerView = (FlipperBannerView) view.findViewById(R.id.banner_view);
        bannerView.addPageView(getPageView(R.drawable.banner01),6);
        bannerView.addPageView(getPageView(R.drawable.banner02),6);
        bannerView.setPointerBottomMargin(24);
        bannerView.setFlipInterval(5000);
        bannerView.setAutoStart(true);
        bannerView.setOnItemClickListener(new WViewFlipper.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only position 1 reacts, opening NoteHintActivity with type 1; taps on any other
                // banner page do nothing.
                if (position == 1){
                    Intent intent = new Intent(getActivity(), NoteHintActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
            }
        });

        // The banner becomes the parallax header of the scroll view, so it must be configured
        // before being handed over here.
        scrollView.setParallaxView(bannerView);

        //禁止滚动条显示
        scrollView.setVerticalScrollBarEnabled(false);
        //禁止淡入淡出
        scrollView.setVerticalFadingEdgeEnabled(false);
        //禁止水波效果
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        messageView = view.findViewById(R.id.ll_message);
        scrollTextView = (AutoScrollTextView) view.findViewById(R.id.tv_message);
        scrollTextView.setEmptyText("小科秘祝您工作愉快");
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        view.findViewById(R.id.ll_right).setOnClickListener(this);

        sortGridView = (NoScrollGridGragView) view.findViewById(R.id.lv_list);
        initSortGridView();

        LogUtil.i(TAG, "onCreateView");
        return view;
    }

    /**
     * Clearing the view fields lets the old view hierarchy be released; addScrollText,
     * addScrollTexts and resetGridAdapter check these fields for null, so calls made while no view
     * exists are skipped for those widgets.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        messageView = null;
        scrollTextView = null;
        sortGridView = null;
        tvDept = null;
        circleImageView = null;
    }

    /**
     * Builds one full-size banner page; the same drawable is passed as placeholder and error
     * image, so the page shows that drawable whether or not the load succeeds, and FIT_XY
     * stretches it to fill the banner.
     */
    private ImageView getPageView(int resourceId) {
        ImageView imageView = new ImageView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        Glide.with(this).load(resourceId).error(resourceId)
                .placeholder(resourceId).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.i(TAG, "onViewCreated");

        // Department name and avatar path come from shared preferences; when departName is absent,
        // setText(null) leaves the label empty.
        String depart = SharedPrefenceUtil.getString("departName", null);
        String icon = SharedPrefenceUtil.getString("icon", null);

        // With no stored icon path the avatar keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(icon)) {
            setImageUri(icon);
        }

        tvDept.setText(depart);
    }

    /**
     * Public so the host can refresh the avatar; it uses circleImageView, so it must be called
     * while the view exists, and a failed load shows aliwx_head_default.
     */
    public void setImageUri(String iconPath) {
        Glide.with(this).load(iconPath).error(R.drawable.aliwx_head_default)
                .into(circleImageView);
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach throw at once rather than
        // failing later on a click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        LogUtil.i(TAG, "onAttach: " + context.toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping menuList here means its item listener, which captures this fragment and its
        // views, is not reused across attachments.
        mListener = null;
        menuList = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    /**
     * Fragment arguments win over preferences: when arguments exist but "user" is empty, the
     * stored userId is copied into them so later calls read it from the arguments. Example:
     * arguments present without "user" and a stored userId of "u1" puts user=u1 into the arguments
     * and returns "u1"; with no arguments the stored value is returned each time.
     */
    private String getUserId() {
        Bundle args = getArguments();
        String userId = null;
        if (args == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        } else {
            String user = args.getString("user");
            if (TextUtils.isEmpty(user)) {
                userId = SharedPrefenceUtil.getString("userId", null);
                args.putString("user", userId);
            }
            userId = args.getString("user", null);

        }
        return userId;
    }

    /**
     * Unlike resetGridAdapter and saveShortCuts, which read userId straight from preferences, this
     * lookup goes through getUserId and so honours the "user" argument.
     */
    private List<DepartVo> getUserDepartments() {
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(getActivity());
        return cacheManager.getUserDepartments(getUserId());
    }

    /**
     * Clears the cached shortcuts for the stored user and resets the grid, then, when departId is
     * given, sets the type of the matching cached department and writes the list back.
     */
    public void resetGridAdapter(String departId, int type) {

        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(getActivity());

        String userId = SharedPrefenceUtil.getString("userId", null);

        cacheManager.clearShortCuts(userId);

        shortcutAdapter.reset();
        if (sortGridView != null) {
            // The limit is always the last adapter index; onReordering refuses drops onto it, so
            // it must be recomputed whenever the item count changes.
            sortGridView.setLimitPosition(shortcutAdapter.getCount() - 1);
        }

        if (departId != null) {
            List<DepartVo> departments = cacheManager.getUserDepartments(userId);
            if (departments != null) {
                for (DepartVo d : departments) {
                    // Only the first department with this id is updated because of the break; with
                    // no match the list is written back unchanged.
                    if (departId.equals(d.getId())) {
                        d.setType(type);
                        break;
                    }
                }
            }
            cacheManager.putUserDepartments(userId, departments);
        }
    }

    @Override
    public void onClick(View v) {
        Uri clickUri = null;
        switch (v.getId()) {

            case R.id.tv_dept:

                List<DepartVo> departments = getUserDepartments();

                LogUtil.i(TAG, "departments: " + departments);

                // The popup appears only with two or more departments; a null list, an empty list
                // or a single department shows a toast instead.
                if (departments != null && departments.size() >= 2) {

                    // The listener is attached once; it fetches the department list again at tap
                    // time and indexes it by position, which works because setDepartmentList fills
                    // the menu from the same list in the same order.
                    if (menuList == null) {
                        menuList = new PopMenuList(getActivity(), false);

                        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                menuList.dismiss();
                                List<DepartVo> departs = getUserDepartments();
                                DepartVo departVo = departs.get(position);
                                // Choosing the department already shown (compared by name) closes
                                // the popup and changes nothing.
                                if (!(tvDept.getText().equals(departVo.getName()))) {
                                    tvDept.setText(departVo.getName());

                                    departVo.putValues();

                                    LogUtil.i(TAG, "onDepartmentChange: " + JSONUtil
                                            .toJson(departVo));

                                    if (mListener != null) {
                                        // The content-change URI carries the new department id so
                                        // the host can react to the switch.
                                        Uri uri = UriManager.getFragmentContentChangeUri
                                                (MainWorkFragment.this.getClass(),
                                                        departVo.getId());

                                        mListener.onFragmentInteraction(uri);
                                    }


                                    // A department switch replaces the grid with the adapter's
                                    // reset content and persists it, discarding the previous
                                    // arrangement.
                                    shortcutAdapter.reset();
                                    sortGridView.setLimitPosition(shortcutAdapter.getCount() - 1);
                                    saveShortCuts();
                                }
                            }
                        });

                        menuList.setListViewBackground(R.drawable.popup_center_horizontal);

                    }
                    //设置科室切换的导航
                    setDepartmentList();

                    menuList.showHorizontalWithAlpha(v);
                } else {
                    ToastUtils.toast(getActivity(), "您当前只有一个科室...");
                }
                break;

            case R.id.iv_head:
                //头像选择
                clickUri = UriManager.getFragmentClickUri(getClass(), v.getId());
                if (mListener != null) {
                    mListener.onFragmentInteraction(clickUri);
                }
                break;

            case R.id.iv_scan:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                // The scan result comes back in onActivityResult under SCANNING_REQUEST_CODE.
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
                break;

            case R.id.ll_left:
                // Same pattern as the avatar: the host receives a click URI keyed by this view's
                // id.
                clickUri = UriManager.getFragmentClickUri(getClass(), v.getId());
                if (mListener != null) {
                    mListener.onFragmentInteraction(clickUri);
                }
                break;

            case R.id.ll_right:
                // Same pattern again, keyed by the right-hand area's id.
                clickUri = UriManager.getFragmentClickUri(getClass(), v.getId());
                if (mListener != null) {
                    mListener.onFragmentInteraction(clickUri);
                }
                break;
        }
    }


    /**
     * Builds a notice from the hospital and department name plus the fixed suffix, e.g. hospital
     * "A" and department "B" give "AB上线了"; a null message or a missing view is ignored.
     */
    public void addScrollText(RegisterMessage message) {

        if (message != null) {
            String text = message.getHospital() + message.getDptname() + "上线了";

            if (scrollTextView != null) {
                scrollTextView.addText(text);
                // Scrolling starts only when it is not already running, so adding a line does not
                // restart the current cycle.
                if (!scrollTextView.isSwitching()) {
                    scrollTextView.startAutoScroll();
                }
            }
        }
    }


    /**
     * Passes the whole list to setTextList instead of adding one line, and starts scrolling under
     * the same condition as addScrollText.
     */
    public void addScrollTexts(List<String> texts) {
        if (texts != null && scrollTextView != null) {
            scrollTextView.setTextList(texts);

            if (!scrollTextView.isSwitching()) {
                scrollTextView.startAutoScroll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
        // The "work" flag defaults to true and is cleared before the guide is launched, so the
        // guide opens on the first resume only.
        boolean value = showManager.getBoolean("work",true);
        if (value){
            showManager.saveBoolen("work",false);
            // Posting defers the launch to a later pass of the main thread's message loop, after
            // onResume has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Menu entries are department names in list order, which is what lets the popup position index
     * the department list directly.
     */
    private void setDepartmentList() {
        List<DepartVo> departs = getUserDepartments();
        DepartVo departVo;

        int len = departs.size();

        List<CharSequence> menus = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            departVo = departs.get(i);
            menus.add(departVo.getName());
        }

        menuList.setMenuList(menus);
    }

    /**
     * Sizes, fills and wires the shortcut grid. Each item gets a third of the screen height left
     * after subtracting main_total_height and the status bar; for example 1920 px height, a 72 px
     * status bar and a 1200 px dimension leave 648 px, so items are 216 px tall.
     */
    private void initSortGridView() {
        Resources resources = getResources();

        DisplayMetrics outMetrices = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrices);

        int height = outMetrices.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(getActivity());

        int itemHeight = height - resources.getDimensionPixelSize(R.dimen.main_total_height) -
                statusBarHeight;

        String userId = SharedPrefenceUtil.getString("userId",null);

        List<Shortcut> shortcuts = SimpleCacheManager.getInstance(getActivity()).getShortCuts
                (userId);

        // Cached shortcuts for the stored user are used when present; otherwise the adapter starts
        // from its own default content.
        if (shortcuts != null) {
            shortcutAdapter = new ShortCutAdapter(getActivity(), shortcuts);
        }else {
            shortcutAdapter = new ShortCutAdapter(getActivity());
        }

        shortcutAdapter.setItemHeight(itemHeight / 3);

        sortGridView.setAdapter(shortcutAdapter);

        shortcutAdapter.setOnAdapterIconClickListener(new OnAdapterIconClickListener() {
            @Override
            public void onAdapterIconClick(int position, View view) {
                // Removing through the item's icon shrinks the count, so the limit position is
                // recomputed before the list is saved.
                shortcutAdapter.remove(position);

                int limitPosition = shortcutAdapter.getCount() - 1;
                sortGridView.setLimitPosition(limitPosition);

                saveShortCuts();
            }
        });

        int limitPosition = shortcutAdapter.getCount() - 1;
        sortGridView.setLimitPosition(limitPosition);

        sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap at the index equal to the list size is the cell after the last shortcut;
                // it opens ShortcutManageActivity with the current list, which must be an
                // ArrayList for this cast and the extra.
                if (position == shortcutAdapter.getList().size()) {
                    LogUtil.i(TAG, "startActivityForResult REQUEST_SHORTCUT");
                    Intent intent = new Intent(getActivity(), ShortcutManageActivity.class);
                    ArrayList<Shortcut> list = (ArrayList<Shortcut>) shortcutAdapter.getList();
                    intent.putExtra("data", list);
                    startActivityForResult(intent, REQUEST_SHORTCUT);
                } else {
                    Shortcut cut = shortcutAdapter.getList().get(position);
                    // When an item's menu icon is showing (set by a long press), a tap only hides
                    // it and launches nothing.
                    if (cut.isShowMenu()) {
                        cut.setShowMenu(false);
                        shortcutAdapter.notifyDataSetChanged();
                    } else {

                        String cutName = cut.getName();

                        // AddMasterActivity opens only when "added" is true and the stored type is
                        // 31 or 32; every other case opens AddmemberActivity, and "from" carries
                        // the host activity's class name.
                        if (Shortcut.shortCuts[15].equals(cutName)) {
                            Intent intent = new Intent();
                            intent.putExtra("from",getActivity().getClass().getName());
                            boolean addable = SharedPrefenceUtil.getBoolean("added",false);
                            if (addable) {
                                int type = SharedPrefenceUtil.getInt("type", 0);
                                if (type == 31 || type == 32) {
                                    intent.setClass(getActivity(), AddMasterActivity.class);
                                }else {
                                    intent.setClass(getActivity(), AddmemberActivity.class);
                                }
                            }else {
                                intent.setClass(getActivity(), AddmemberActivity.class);
                            }

                            startActivity(intent);
                        } else if (Shortcut.shortCuts[7].equals(cutName)) {
                            // The tribe id defaults to 0 when none is stored; all three callbacks
                            // are registered before the message is sent, so whichever one the
                            // handler runs is already in place.
                            final long tribeId = SharedPrefenceUtil.getLong("tribe", 0L);

                            NotTribeHandler tribeHandler = new NotTribeHandler();
                            tribeHandler.setErrorTask(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(getActivity(), "服务器出错了, 请稍候重试...");
                                }
                            }).setExistTask(new Runnable() {
                                @Override
                                public void run() {
                                    //直接进入群聊
                                    YWIMKit ywimKit = XKMApplication.getInstance().getIMKit();
                                    Intent imIntent = ywimKit.getTribeChattingActivityIntent
                                            (tribeId);
                                    startActivity(imIntent);
                                }
                            }).setNotExistTask(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(getActivity(), "您的科室暂时还没有群, " +
                                            "您可以去添加成员, 系统会自动帮您创建...");
                                }
                            });

                            tribeHandler.obtainMessage(0, tribeId).sendToTarget();

                        } else if (Shortcut.shortCuts[18].equals(cutName)) {
                            String account = "小科秘";
                            // Opens a chat with the fixed service account and flags the intent
                            // with "service" so the chat screen can tell it apart.
                            EServiceContact contact = new EServiceContact(account, 0);
                            Intent intent = XKMApplication.getInstance().getIMKit()
                                    .getChattingActivityIntent(contact);
                            intent.putExtra("service", true);
                            startActivity(intent);

                        } else {
                            // Remaining shortcuts map their name to an activity class name; a name
                            // without a mapping does nothing, and a few entries add a "type" or
                            // department extra first.
                            String target = Shortcut.getItemsIntentClass().get(cutName);
                            if (!TextUtils.isEmpty(target)) {
                                Intent intent = new Intent();
                                if (Shortcut.shortCuts[6].equals(cutName)) {
                                    intent.putExtra("type", 1);
                                } else if (Shortcut.shortCuts[9].equals(cutName)) {
                                    intent.putExtra("type", 1);
                                } else if (Shortcut.shortCuts[2].equals(cutName)) {
                                    // An empty string is sent when no departId is stored.
                                    String departId = SharedPrefenceUtil.getString("departId", "");
                                    intent.putExtra("data", departId);
                                }
                                intent.setClassName(getActivity(), target);

                                startActivity(intent);
                            }
                        }

                    }
                }
            }
        });

        sortGridView.setOnReorderingListener(new DragSortGridView.OnReorderingListener() {
            @Override
            public void onReordering(int fromPosition, int toPosition) {
                // Drops onto the limit position are ignored, so no shortcut can take the last
                // cell; other moves reorder the adapter and are persisted at once.
                if (toPosition != sortGridView.getLimitPosition()) {
                    shortcutAdapter.reorder(fromPosition, toPosition);
                    saveShortCuts();
                }
            }
        });

        sortGridView
                .setOnDragItemLongClickListener(new DragSortGridView.OnDragItemLongClickListener() {
                    @Override
                    public void onDraggedItemLongClick(View view, int position) {
                        // A long press marks the item so its menu icon shows, which changes what
                        // the next tap on it does.
                        shortcutAdapter.showMenuIcon(position);
                    }
                });
    }

    /**
     * Persists the adapter's current list under the stored userId; every change to the grid calls
     * this so the cache matches what is shown.
     */
    private void saveShortCuts() {
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(getActivity());
        String userId = SharedPrefenceUtil.getString("userId", null);
        cacheManager.putShortCuts(userId, shortcutAdapter.getList());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode);

        // The shortcut manager's returned list replaces the adapter content, after which the limit
        // position is recomputed and the list saved.
        if (requestCode == REQUEST_SHORTCUT && resultCode == Activity
                .RESULT_OK) {
            ArrayList<Shortcut> list = data.getParcelableArrayListExtra
                    ("data");

            shortcutAdapter.update(list);

            int limitPosition = shortcutAdapter.getCount() - 1;
            sortGridView.setLimitPosition(limitPosition);

            saveShortCuts();
        }
        // 扫描二维码/条码回传
        if (requestCode == SCANNING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The scanned text is read from the "result" extra and handed, with the activity, to
            // ScanResultManager.
            String scanResult = data.getExtras().getString("result");
            ScanResultManager resultManager = new ScanResultManager();
            resultManager.handlResult(getActivity(),scanResult);
        }
    }

}
