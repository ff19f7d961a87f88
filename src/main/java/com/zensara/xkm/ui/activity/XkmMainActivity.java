/*
 * Runs the app's main screen: a bottom bar of four tabs and a sub-tab row that together choose one
 * of eight fragment pages, shown through FragmentTabHelper, which asks getFragment to build each
 * page. showPage is the single path for switching: it records the page, syncs both button rows,
 * the title and the add button, then swaps the fragment in. Fragments report back through
 * onFragmentInteraction and counts through onCountCall. A receiver registered in onCreate and
 * released in onDestroy feeds the work page. Logout intents, deep links to the patients tab and a
 * certification check are handled at start.
 */
package com.zensara.xkm.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.entity.DeptRegisterInfo;
import com.zensara.xkm.entity.RegisterMessage;
import com.zensara.xkm.im.GroupChatNewActivity;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.ui.fragment.DeptFriendFragment;
import com.zensara.xkm.ui.fragment.DeptManagerFragment;
import com.zensara.xkm.ui.fragment.DeptPatientsFragment;
import com.zensara.xkm.ui.fragment.FragmentMsg;
import com.zensara.xkm.ui.fragment.MainWorkFragment;
import com.zensara.xkm.ui.fragment.MyPatientsFragment;
import com.zensara.xkm.ui.fragment.OnFragmentInteractionListener;
import com.zensara.xkm.ui.fragment.SubPatientsFragment;
import com.zensara.xkm.listener.OnCountsCallListener;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.OutPatientVo;
import com.zensara.xkm.vo.PatientsOutVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cynodex.com.tools.FragmentTabHelper;
import cynodex.com.tools.fragment.UriManager;
import cynodex.com.tools.listener.StringContentChangeResolver;
import cynodex.com.tools.listener.SwitchFragmentFactory;

/**
 * The main screen: work, messages, colleagues and patients tabs, hosting the app's tab fragments
 * and doing the work they hand to their host.
 */
public class XkmMainActivity extends XkmBasicTemplateActivity implements OnFragmentInteractionListener,
        SwitchFragmentFactory, OnCountsCallListener {

    /** Fragment positions; tabs 1 to 3 hold several pages chosen by the sub-tab row. */
    public static final int WORK = 0, MSG = 1, MEMBERS = 2, FRIENDS = 3, MY_PATIENTS = 4, DEPT_PATIENTS = 5,
            SUB_PATIENTS = 6, CHATS = 7;
    /**
     * Each row lists one tab's pages in sub-tab order; the first entry is what the tab button
     * opens, so tab 3 opens MY_PATIENTS.
     */
    private static final int[][] PAGES = {{WORK}, {MSG, CHATS}, {MEMBERS, FRIENDS}, {MY_PATIENTS, DEPT_PATIENTS, SUB_PATIENTS}};
    /**
     * Indexed by page constant; its length, 8, sizes the tab helper and bounds the page loops.
     */
    private static final String[] PAGE_NAMES = {"工作", "工作消息", "同事", "友好科室", "我的患者", "科室患者", "下级患者", "聊天"};
    /** The tab bar's buttons by tab, and the sub-tab row's by page (the work page has none). */
    private static final int[] TAB_BUTTONS = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4};
    /**
     * Also indexed by page constant; slot 0 is View.NO_ID because WORK has no sub-tab button.
     */
    private static final int[] PAGE_BUTTONS = {View.NO_ID, R.id.rb_msg, R.id.rb_members, R.id.rb_friends,
            R.id.rb_my_patients, R.id.rb_dept_patients, R.id.rb_sub_patients, R.id.rb_chats};

    private FragmentTabHelper tabHelper;
    private RadioGroup tabBar, pageBar;
    private TextView titleView;
    private View addView;
    /**
     * The page last passed to showPage; it is saved across recreation and read by showAdd and add.
     */
    private int page;

    /**
     * Created once per activity, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a logout intent the activity finishes before the layout is set, so nothing below runs
        // and tabHelper stays null.
        if (isExit(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_xkm_main);
        tabBar = (RadioGroup) findViewById(R.id.radioGroup);
        pageBar = (RadioGroup) findViewById(R.id.rg_pages);
        titleView = (TextView) findViewById(R.id.tv_title);
        addView = findViewById(R.id.iv_add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        // Each tab button opens its tab's first page; for example the third tab button opens
        // MEMBERS.
        for (int tab = 0; tab < PAGES.length; tab++) {
            showOnClick(TAB_BUTTONS[tab], PAGES[tab][0]);
        }
        // Starts at MSG because WORK has no sub-tab button to bind.
        for (int i = MSG; i < PAGE_BUTTONS.length; i++) {
            showOnClick(PAGE_BUTTONS[i], i);
        }

        // Must exist before showPage runs below, since showPage switches content through it.
        tabHelper = new FragmentTabHelper(getSupportFragmentManager(), R.id.fl_content, PAGE_NAMES.length);
        tabHelper.setSwitchFragmentFactory(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(CmnConstants.ACTION_CERTIFICAITON_CHANGE);
        filter.addAction(CmnConstants.ACTION_ACCESS_CHANGE_BROADCAST);
        filter.addAction(CmnConstants.ACTION_REGISTER_MESSAGE_ARRICE);
        filter.addAction(CmnConstants.ACTION_USERINFO_CHANGE);
        filter.addAction(CmnConstants.ACTION_ICON_CHANGE);
        registerReceiver(receiver, filter);

        // After recreation the saved page is restored; otherwise the launch intent decides,
        // falling back to WORK.
        if (savedInstanceState != null) {
            showPage(savedInstanceState.getInt("page", WORK));
        } else {
            showExtras(getIntent());
        }
        // Login stores the userId only after initActiveAndroid has tried to bind it.
        XKMApplication.getInstance().bindPushAccount();
        String departId = SharedPrefenceUtil.getString("departId", null);
        if (!TextUtils.isEmpty(departId)) {
            checkCertification(departId);
        }
    }

    /** A department not certified gets the restricted main screen, which comes back here once it is. */
    private void checkCertification(String departId) {
        requestNetwork(getWebService().getDeptRegisterInfo(departId), false, new NetResponseListener<DeptRegisterInfo>() {
            @Override
            public void onResponse(DeptRegisterInfo body) {
                // Only a successful reply whose status is not 1 redirects; a failed request leaves
                // the user on this screen.
                if (RESPONSE_OK.equals(body.getResponseMsg()) && body.getStatus() != 1) {
                    startActivity(new Intent(XkmMainActivity.this, MainNoCertificateActivity.class));
                    finish();
                }
            }
        });
    }

    /** SubPatientsFragment asks for a doctor with request code 3 and leaves applying the choice to its host. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment sub = page(SUB_PATIENTS);
        // Requests started from a fragment carry that fragment's index in the upper 16 bits, so
        // masking with 0xffff recovers its own code 3. The result is handed on only when the page
        // exists and data came back.
        if ((requestCode & 0xffff) == 3 && data != null && sub != null) {
            ((SubPatientsFragment) sub).setResultData(data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can reopen the same page after the activity is recreated.
        outState.putInt("page", page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        if (!isExit(intent)) {
            showExtras(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // tabHelper is null only when onCreate returned early on exit, the one path where the
        // receiver was never registered; unregistering it then would throw.
        if (tabHelper != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /** exit=1 is sent on logout: the main screen gives way to the login screen. */
    private boolean isExit(Intent intent) {
        if (intent.getIntExtra("exit", 0) != 1) {
            return false;
        }
        startActivity(new Intent(this, LoginNewActivity.class));
        finish();
        return true;
    }

    /** type=3 opens the patients tab, pos 0 my patients or 1 the department's. */
    private void showExtras(Intent intent) {
        // Only type 3 picks a page. Any other launch shows WORK only when no fragment is attached
        // yet, so a repeated intent does not reset the page the user is on.
        if (intent.getIntExtra("type", 0) == 3) {
            showPage(intent.getIntExtra("pos", 0) == 1 ? DEPT_PATIENTS : MY_PATIENTS);
        } else if (getSupportFragmentManager().getFragments() == null
                || getSupportFragmentManager().getFragments().isEmpty()) {
            showPage(WORK);
        }
    }

    private void showOnClick(int buttonId, final int page) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page);
            }
        });
    }

    /** Shows one fragment page; its tab is checked and the sub-tab row shows that tab's pages. */
    public void showPage(int page) {
        // Example: DEPT_PATIENTS (5) lies in tab 3, so rb_tab4 is checked, the three patient
        // sub-tabs show, every other sub-tab hides, and the title becomes 科室患者.
        this.page = page;
        for (int tab = 0; tab < PAGES.length; tab++) {
            boolean inTab = false;
            for (int p : PAGES[tab]) {
                inTab |= p == page;
            }
            if (inTab) {
                tabBar.check(TAB_BUTTONS[tab]);
            }
            for (int p : PAGES[tab]) {
                // WORK's slot is View.NO_ID, so it is skipped instead of looked up.
                if (PAGE_BUTTONS[p] != View.NO_ID) {
                    findViewById(PAGE_BUTTONS[p]).setVisibility(inTab ? View.VISIBLE : View.GONE);
                }
            }
        }
        // For WORK this passes View.NO_ID (-1), which clears the sub-tab selection.
        pageBar.check(PAGE_BUTTONS[page]);
        titleView.setText(PAGE_NAMES[page]);
        showAdd();
        tabHelper.switchContent(page, null);
        // Runs the switch now, so page() finds the new fragment as soon as showPage returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** The add button of the screens this one replaced; on the colleagues pages as the access bits allow. */
    private void showAdd() {
        int access = SharedPrefenceUtil.getInt("access", 0);
        // && binds tighter than ||: MY_PATIENTS and CHATS always show the button, MEMBERS and
        // FRIENDS only with their access bit, and every other page hides it.
        boolean shown = page == MY_PATIENTS || page == CHATS
                || page == MEMBERS && AccessManager.hasAccess(AccessManager.ACCESS_GROUP, access)
                || page == FRIENDS && AccessManager.hasAccess(AccessManager.ACCESS_FRIEND_DEPT, access);
        addView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached only from pages where showAdd made the button visible, so the last branch serves
     * MEMBERS.
     */
    private void add() {
        Intent intent = new Intent();
        if (page == MY_PATIENTS) {
            intent.setClass(this, AddMyPatientActivity.class);
        } else if (page == CHATS) {
            intent.setClass(this, GroupChatNewActivity.class);
        } else if (page == FRIENDS) {
            intent.setClass(this, AddFriendDeptActivity.class);
        } else {
            // Colleagues: the "added" flag picks adding the other master or adding members.
            intent.putExtra("from", XkmMainActivity.class.getName());
            intent.setClass(this, SharedPrefenceUtil.getBoolean("added", false) ? AddMasterActivity.class : AddmemberActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public Fragment getFragment(int position) {
        // Every page but CHATS gets the user and department ids as they stand in the preferences
        // when it is built. A later department change reaches it through onContentChangeResolver
        // instead.
        Bundle args = new Bundle();
        args.putString("user", SharedPrefenceUtil.getString("userId", null));
        args.putString("depart", SharedPrefenceUtil.getString("departId", null));
        Fragment fragment;
        switch (position) {
            case MSG:
                fragment = new FragmentMsg();
                break;
            case CHATS:
                // The IM conversation list, through the app's list customisation.
                return XKMApplication.getInstance().getIMKit().getConversationFragment();
            case MEMBERS:
                fragment = new DeptManagerFragment();
                break;
            case FRIENDS:
                DeptFriendFragment friendFragment = new DeptFriendFragment();
                friendFragment.setOnCountsCallListener(this);
                fragment = friendFragment;
                break;
            case MY_PATIENTS:
                fragment = new MyPatientsFragment();
                break;
            case DEPT_PATIENTS:
                fragment = new DeptPatientsFragment();
                break;
            case SUB_PATIENTS:
                fragment = new SubPatientsFragment();
                break;
            // WORK and any unknown position fall through to the work fragment.
            default:
                fragment = new MainWorkFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment page(int position) {
        // Looks a page up by the tag fragment_<position>; the result is null when no fragment
        // carries that tag.
        return getSupportFragmentManager().findFragmentByTag("fragment_" + position);
    }

    /**
     * Shows the count in the friendly-department sub-tab: 3 gives 友好科室(3), and 0 or less shows the
     * bare name.
     */
    @Override
    public void onCountCall(String nIndex, int count) {
        ((TextView) findViewById(R.id.rb_friends)).setText(count > 0 ? PAGE_NAMES[FRIENDS] + "(" + count + ")" : PAGE_NAMES[FRIENDS]);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The URI carries the sender's fragment name, an interaction type and, in its fragment
        // part, the argument: a new department id, a clicked view id or a discharge type.
        String fragment = UriManager.getFragmentName(uri);
        int type = UriManager.getUriType(uri);
        String fragmentArg = uri.getFragment();
        if (type == UriManager.TYPE_CONTENT_CHANGE) {
            // The department was switched: every page that follows the department reloads.
            for (int i = 0; i < PAGE_NAMES.length; i++) {
                // Pages never created come back null and are skipped by the instanceof check.
                Fragment f = page(i);
                if (f instanceof StringContentChangeResolver) {
                    ((StringContentChangeResolver) f).onContentChangeResolver(fragmentArg);
                }
            }
        } else if (type == UriManager.TYPE_CLICK) {
            // The argument must be a decimal view id; anything else throws NumberFormatException.
            int id = Integer.parseInt(fragmentArg);
            if (id == R.id.iv_head) {
                showMine();
            } else if (id == R.id.ll_left || id == R.id.ll_right) {
                // The work tab's two patient shortcuts.
                showPage(id == R.id.ll_left ? MY_PATIENTS : DEPT_PATIENTS);
            } else if (SubPatientsFragment.class.getSimpleName().equals(fragment)) {
                ((SubPatientsFragment) page(SUB_PATIENTS)).goToChoose();
            }
        } else if (DeptPatientsFragment.class.getSimpleName().equals(fragment)) {
            // For example a path ending in a patient id with fragment part 1 asks to discharge
            // that patient tomorrow.
            dischargeWork(uri.getLastPathSegment(), Integer.parseInt(fragmentArg));
        }
    }

    /** The "me" entries opened by the head icon. */
    private void showMine() {
        // items and targets are parallel: the chosen index picks the activity, so both arrays must
        // keep the same length and order.
        final String[] items = {"我的名片", "我的二维码", "消息设置", "设置", "关于"};
        final Class<?>[] targets = {VisitingCardActivity.class, MyQRCodeActivity.class,
                MessageSettingActivity.class, SettingsActivity.class, AboutMeActivity.class};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(XkmMainActivity.this, targets[which]);
                // The card shows this user in the current department.
                intent.putExtra("data", SharedPrefenceUtil.getString("userId", null));
                // Every entry gets both extras, whether or not it reads them.
                intent.putExtra("depart", SharedPrefenceUtil.getString("departId", null));
                startActivity(intent);
            }
        }).show();
    }

    /**
     * The department patients list hands its discharge requests here as "<patientId>#type":
     * 0 discharge today, 1 tomorrow, 2 cancel the discharge.
     */
    private void dischargeWork(String patientId, int type) {
        final String departId = SharedPrefenceUtil.getString("departId", null);
        // Without a department nothing is sent; the user only gets a hint.
        if (TextUtils.isEmpty(departId)) {
            ToastUtils.toast(this, R.string.hint_user_no_department);
            return;
        }
        if (type == 0 || type == 1) {
            PatientsOutVo ps = new PatientsOutVo();
            List<String> ids = Collections.singletonList(patientId);
            // Example: type 1 sends today as an empty list and tomorrow as [patientId]; the other
            // list is empty rather than null.
            ps.setToday(type == 0 ? ids : new ArrayList<String>());
            ps.setTomorrow(type == 1 ? ids : new ArrayList<String>());
            ps.setDepartId(departId);
            requestNetwork(getWebService().outHospital(ps), true, new NetResponseListener<OutPatientVo>() {
                @Override
                public void onResponse(OutPatientVo body) {
                    if (RESPONSE_OK.equals(body.getResponseMsg())) {
                        ToastUtils.toast(XkmMainActivity.this, "办理出院成功...");
                        // On success the department patients page reloads with the department id
                        // it was given.
                        reloadPatients(departId);
                    } else {
                        ToastUtils.toast(XkmMainActivity.this, body.getResponseMsg());
                    }
                }
            });
        } else if (type == 2) {
            // Type 2 calls a separate cancel endpoint; any other type is ignored.
            requestNetwork(getWebService().cancelOutHospital(departId, patientId), true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if (RESPONSE_OK.equals(body.getResponseMsg())) {
                        ToastUtils.toast(XkmMainActivity.this, "取消出院成功...");
                        reloadPatients(departId);
                    } else {
                        ToastUtils.toast(XkmMainActivity.this, body.getResponseMsg());
                    }
                }
            });
        }
    }

    private void reloadPatients(String departId) {
        Fragment f = page(DEPT_PATIENTS);
        // Does nothing when that page has not been created.
        if (f instanceof StringContentChangeResolver) {
            ((StringContentChangeResolver) f).onContentChangeResolver(departId);
        }
    }

    /** The broadcasts only the main screen listens for. */
    private void onBroadcast(Intent intent) {
        Fragment work = page(WORK);
        // The work page may not exist yet; each branch then skips its work page update.
        MainWorkFragment workFragment = work instanceof MainWorkFragment ? (MainWorkFragment) work : null;
        String action = intent.getAction();
        if (CmnConstants.ACTION_CERTIFICAITON_CHANGE.equals(action)) {
            // Type 1 leaves for the restricted screen, type 2 only confirms with a toast, and any
            // other type is ignored.
            if (intent.getIntExtra("type", 0) == 1) {
                // Certification failed: the restricted main screen shows the reason and resubmission.
                startActivity(new Intent(this, MainNoCertificateActivity.class));
                finish();
            } else if (intent.getIntExtra("type", 0) == 2) {
                ToastUtils.toast(this, "科室认证已通过");
            }
        } else if (CmnConstants.ACTION_REGISTER_MESSAGE_ARRICE.equals(action)) {
            // The notice travels as a Serializable extra; a missing one is ignored.
            RegisterMessage msg = (RegisterMessage) intent.getSerializableExtra("msg");
            if (msg != null && workFragment != null) {
                workFragment.addScrollText(msg);
            }
        } else if (CmnConstants.ACTION_ICON_CHANGE.equals(action)) {
            if (workFragment != null) {
                workFragment.setImageUri(intent.getStringExtra("icon"));
            }
        } else if (CmnConstants.ACTION_ACCESS_CHANGE_BROADCAST.equals(action) || CmnConstants.ACTION_USERINFO_CHANGE.equals(action)) {
            // Access or user info changed: the add button and the work grid are rebuilt from the
            // current preferences, with an empty department id when none is stored.
            showAdd();
            if (workFragment != null) {
                workFragment.resetGridAdapter(SharedPrefenceUtil.getString("departId", ""),
                        SharedPrefenceUtil.getInt("type", 0));
            }
        }
    }
}
