/*
 * Describes one shortcut entry and builds the lists of them for a user group. shortCuts holds the
 * 19 display names, and every factory method refers to entries by their position in it, so one
 * index ties a name to its drawable, to its resourceName string and, through getItemsIntentClass,
 * to an activity class name. getNormalItemsByAccess and getAllItemsByAccess choose entries by the
 * grp code and, for group 34, by an access value checked through AccessManager.hasAccess. Equality
 * rests on name alone, and an instance written to a Parcel carries every field except count.
 */
package com.zensara.xkm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zensara.xkm.R;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.ui.activity.AddFriendDeptActivity;
import com.zensara.xkm.ui.activity.AddmemberActivity;
import com.zensara.xkm.ui.activity.ApproveNoticeActivity;
import com.zensara.xkm.ui.activity.AuthorityManagerActivity;
import com.zensara.xkm.ui.activity.ConsultSetActivity;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.ExpectRecordActivity;
import com.zensara.xkm.ui.activity.HospitalInActivity;
import com.zensara.xkm.ui.activity.HospitalOutActivity;
import com.zensara.xkm.ui.activity.LookBoardActivity;
import com.zensara.xkm.ui.activity.MedicalNoteActivity;
import com.zensara.xkm.ui.activity.NotifyPatientListActivity;
import com.zensara.xkm.ui.activity.NurseJobPlanActivity;
import com.zensara.xkm.ui.activity.OvertimeManageActivity;
import com.zensara.xkm.ui.activity.PatientInfoCommunicationActivity;
import com.zensara.xkm.ui.activity.TurnBedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true) // the cache's JSON also holds Parcelable's "stability"
public class Shortcut implements Parcelable {
    /**
     * Order matters: code in this class reaches names by position, e.g. shortCuts[7] for the entry
     * drawn with keshiweixin and shortCuts[18] for kefu. Inserting or reordering elements changes
     * which name every shortcut built below receives and which key it matches in
     * getItemsIntentClass.
     */
    public static final String[] shortCuts = {"科室公告", "病房动态", "患者转床", "病情备忘", "咨询定价",
                    "录入患者", "添加科室", "科室群", "期望排班", "记录加班", "护士排班", "通知患者",
                    "病情互通", "加班审核", "办理出院", "添加成员", "移动审批", "授权管理", "客服"};

    /**
     * Only field used by equals and hashCode, and the key looked up in getItemsIntentClass; the
     * factories always set it from shortCuts.
     */
    private String name;
    /**
     * Drawable id from R.drawable; every factory entry sets it together with a resourceName that
     * names the same drawable.
     */
    private int resId;
    /**
     * The drawable's name as text, matching the R.drawable field used for resId, e.g. "kefu" with
     * R.drawable.kefu.
     */
    private String resourceName;
    /**
     * Never set by the factories, so it starts at 0; it is left out of equals, hashCode and the
     * Parcel, so a shortcut rebuilt from a Parcel always has count 0.
     */
    private int count;
    /**
     * False in every factory-built entry; it is carried through the Parcel as a single byte.
     */
    private boolean showMenu;

    public boolean isShowMenu() {
        return showMenu;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new HashMap on every call, so a caller can change the result without affecting
     * later calls. Each shortCuts name maps to a fully qualified activity class name, and because
     * all 19 names are distinct the map ends with 19 entries.
     */
    public static Map<String, String> getItemsIntentClass(){
        Map<String, String> map = new HashMap<>();
        map.put(shortCuts[0], DeptNoticeActivity.class.getName());
        map.put(shortCuts[1], LookBoardActivity.class.getName());
        map.put(shortCuts[2], TurnBedActivity.class.getName());
        map.put(shortCuts[3], MedicalNoteActivity.class.getName());
        map.put(shortCuts[4], ConsultSetActivity.class.getName());
        map.put(shortCuts[5], HospitalInActivity.class.getName());
        map.put(shortCuts[6], AddFriendDeptActivity.class.getName());
        // shortCuts[7] maps to an empty string rather than a class name, so a lookup for it
        // returns "" instead of null.
        map.put(shortCuts[7], "");
        map.put(shortCuts[8], ExpectRecordActivity.class.getName());
        map.put(shortCuts[9], ExpectRecordActivity.class.getName());
        map.put(shortCuts[10], NurseJobPlanActivity.class.getName());
        map.put(shortCuts[11], NotifyPatientListActivity.class.getName());
        map.put(shortCuts[12], PatientInfoCommunicationActivity.class.getName());
        map.put(shortCuts[13], OvertimeManageActivity.class.getName());
        map.put(shortCuts[14], HospitalOutActivity.class.getName());
        map.put(shortCuts[15], AddmemberActivity.class.getName());
        map.put(shortCuts[16], ApproveNoticeActivity.class.getName());
        map.put(shortCuts[17], AuthorityManagerActivity.class.getName());
        // shortCuts[18], the name given to the kefu entry, likewise maps to an empty string.
        map.put(shortCuts[18], "");

        return map;
    }

    /**
     * Returns the default shortcut set for a group code, built from fresh instances on each call.
     * The switch picks a fixed list per grp, and access is consulted only when grp is 34. Every
     * non-empty result has exactly 8 entries. A grp that no case matches, e.g. 35, returns an
     * empty list rather than null. The list keeps insertion order, so the sequence of adds below
     * is the order callers receive.
     */
    public static List<Shortcut> getNormalItemsByAccess(int grp, int access){
        List<Shortcut> s = new ArrayList<>();

        switch (grp) {
            // Codes 33 and 0 share one list: indices 7, 1, 16, 3, 12, 11, 0, 5, in that order.
            case 33:
            case 0:
                // Each entry is a new object given its name, drawable id and matching
                // resourceName; the same pattern repeats for every entry below.
                Shortcut keshiweixin = new Shortcut();
                keshiweixin.setName(shortCuts[7]);
                keshiweixin.setResId(R.drawable.keshiweixin);
                keshiweixin.setResourceName("keshiweixin");
                s.add(keshiweixin);

                Shortcut bingfangdongtai = new Shortcut();
                bingfangdongtai.setName(shortCuts[1]);
                bingfangdongtai.setResId(R.drawable.bingfangdongtai);
                bingfangdongtai.setResourceName("bingfangdongtai");
                s.add(bingfangdongtai);

                Shortcut yidongshenpi = new Shortcut();
                yidongshenpi.setName(shortCuts[16]);
                yidongshenpi.setResId(R.drawable.yidongshenpi);
                yidongshenpi.setResourceName("yidongshenpi");
                s.add(yidongshenpi);

                Shortcut bingqingbeiwang = new Shortcut();
                bingqingbeiwang.setName(shortCuts[3]);
                bingqingbeiwang.setResId(R.drawable.bingqingbeiwang);
                bingqingbeiwang.setResourceName("bingqingbeiwang");
                s.add(bingqingbeiwang);

                Shortcut bingqinghutong = new Shortcut();
                bingqinghutong.setName(shortCuts[12]);
                bingqinghutong.setResId(R.drawable.bingqinghutong);
                bingqinghutong.setResourceName("bingqinghutong");
                s.add(bingqinghutong);

                Shortcut tongzhihuanzhe = new Shortcut();
                tongzhihuanzhe.setName(shortCuts[11]);
                tongzhihuanzhe.setResId(R.drawable.tongzhihuanzhe);
                tongzhihuanzhe.setResourceName("tongzhihuanzhe");
                s.add(tongzhihuanzhe);

                Shortcut keshigonggao = new Shortcut();
                keshigonggao.setName(shortCuts[0]);
                keshigonggao.setResId(R.drawable.keshigonggao);
                keshigonggao.setResourceName("keshigonggao");
                s.add(keshigonggao);

                Shortcut luruhuanzhe = new Shortcut();
                luruhuanzhe.setName(shortCuts[5]);
                luruhuanzhe.setResId(R.drawable.luruhuanzhe);
                luruhuanzhe.setResourceName("luruhuanzhe");
                s.add(luruhuanzhe);
                break;
            // Codes 31 and 30 share a list that differs from the one above only in its last three
            // places: indices 7, 1, 16, 3, 12, 0, 15, 11. Here shortCuts[5] is replaced by
            // shortCuts[15] and shortCuts[11] moves to the end.
            case 31:
            case 30:
                Shortcut keshiweixin7 = new Shortcut();
                keshiweixin7.setName(shortCuts[7]);
                keshiweixin7.setResId(R.drawable.keshiweixin);
                keshiweixin7.setResourceName("keshiweixin");
                s.add(keshiweixin7);

                Shortcut bingfangdongtai7 = new Shortcut();
                bingfangdongtai7.setName(shortCuts[1]);
                bingfangdongtai7.setResId(R.drawable.bingfangdongtai);
                bingfangdongtai7.setResourceName("bingfangdongtai");
                s.add(bingfangdongtai7);

                Shortcut yidongshenpi7 = new Shortcut();
                yidongshenpi7.setName(shortCuts[16]);
                yidongshenpi7.setResId(R.drawable.yidongshenpi);
                yidongshenpi7.setResourceName("yidongshenpi");
                s.add(yidongshenpi7);

                Shortcut bingqingbeiwang7 = new Shortcut();
                bingqingbeiwang7.setName(shortCuts[3]);
                bingqingbeiwang7.setResId(R.drawable.bingqingbeiwang);
                bingqingbeiwang7.setResourceName("bingqingbeiwang");
                s.add(bingqingbeiwang7);

                Shortcut bingqinghutong7 = new Shortcut();
                bingqinghutong7.setName(shortCuts[12]);
                bingqinghutong7.setResId(R.drawable.bingqinghutong);
                bingqinghutong7.setResourceName("bingqinghutong");
                s.add(bingqinghutong7);

                Shortcut keshigonggao7 = new Shortcut();
                keshigonggao7.setName(shortCuts[0]);
                keshigonggao7.setResId(R.drawable.keshigonggao);
                keshigonggao7.setResourceName("keshigonggao");
                s.add(keshigonggao7);

                Shortcut tianjiachengyuan7 = new Shortcut();
                tianjiachengyuan7.setName(shortCuts[15]);
                tianjiachengyuan7.setResId(R.drawable.tianjiachengyuan);
                tianjiachengyuan7.setResourceName("tianjiachengyuan");
                s.add(tianjiachengyuan7);

                Shortcut tongzhihuanzhe7 = new Shortcut();
                tongzhihuanzhe7.setName(shortCuts[11]);
                tongzhihuanzhe7.setResId(R.drawable.tongzhihuanzhe);
                tongzhihuanzhe7.setResourceName("tongzhihuanzhe");
                s.add(tongzhihuanzhe7);
                break;
            // Code 32 yields indices 7, 10, 13, 16, 0, 11, 15, 5, the only normal list that holds
            // shortCuts[13].
            case 32:
                Shortcut keshiweixin2 = new Shortcut();
                keshiweixin2.setName(shortCuts[7]);
                keshiweixin2.setResId(R.drawable.keshiweixin);
                keshiweixin2.setResourceName("keshiweixin");
                s.add(keshiweixin2);

                Shortcut hushipaiban2 = new Shortcut();
                hushipaiban2.setName(shortCuts[10]);
                hushipaiban2.setResId(R.drawable.hushipaiban);
                hushipaiban2.setResourceName("hushipaiban");
                s.add(hushipaiban2);

                Shortcut jiabanshenhe2 = new Shortcut();
                jiabanshenhe2.setName(shortCuts[13]);
                jiabanshenhe2.setResId(R.drawable.jiabanshenhe);
                jiabanshenhe2.setResourceName("jiabanshenhe");
                s.add(jiabanshenhe2);

                Shortcut yidongshenpi2 = new Shortcut();
                yidongshenpi2.setName(shortCuts[16]);
                yidongshenpi2.setResId(R.drawable.yidongshenpi);
                yidongshenpi2.setResourceName("yidongshenpi");
                s.add(yidongshenpi2);

                Shortcut keshigonggao2 = new Shortcut();
                keshigonggao2.setName(shortCuts[0]);
                keshigonggao2.setResId(R.drawable.keshigonggao);
                keshigonggao2.setResourceName("keshigonggao");
                s.add(keshigonggao2);

                Shortcut tongzhihuanzhe2 = new Shortcut();
                tongzhihuanzhe2.setName(shortCuts[11]);
                tongzhihuanzhe2.setResId(R.drawable.tongzhihuanzhe);
                tongzhihuanzhe2.setResourceName("tongzhihuanzhe");
                s.add(tongzhihuanzhe2);

                Shortcut tianjiachengyuan2 = new Shortcut();
                tianjiachengyuan2.setName(shortCuts[15]);
                tianjiachengyuan2.setResId(R.drawable.tianjiachengyuan);
                tianjiachengyuan2.setResourceName("tianjiachengyuan");
                s.add(tianjiachengyuan2);

                Shortcut luruhuanzhe2 = new Shortcut();
                luruhuanzhe2.setName(shortCuts[5]);
                luruhuanzhe2.setResId(R.drawable.luruhuanzhe);
                luruhuanzhe2.setResourceName("luruhuanzhe");
                s.add(luruhuanzhe2);
                break;
            // Code 34 always starts with shortCuts[7] and then adds one of two seven-entry blocks
            // depending on the access check, so both branches also total 8.
            case 34:
                Shortcut keshiweixin6 = new Shortcut();
                keshiweixin6.setName(shortCuts[7]);
                keshiweixin6.setResId(R.drawable.keshiweixin);
                keshiweixin6.setResourceName("keshiweixin");
                s.add(keshiweixin6);

                // When hasAccess reports ACCESS_PATIENT_IN_OUT, the block is indices 5, 14, 1, 11,
                // 2, 10, 8; shortCuts[14] and shortCuts[2] appear in no other normal list.
                if (AccessManager.hasAccess(AccessManager.ACCESS_PATIENT_IN_OUT, access)) {
                    Shortcut luruhuanzhe6 = new Shortcut();
                    luruhuanzhe6.setName(shortCuts[5]);
                    luruhuanzhe6.setResId(R.drawable.luruhuanzhe);
                    luruhuanzhe6.setResourceName("luruhuanzhe");
                    s.add(luruhuanzhe6);

                    Shortcut banlichuyuan6 = new Shortcut();
                    banlichuyuan6.setName(shortCuts[14]);
                    banlichuyuan6.setResId(R.drawable.banlichuyuan);
                    banlichuyuan6.setResourceName("banlichuyuan");
                    s.add(banlichuyuan6);

                    Shortcut bingfangdongtai6 = new Shortcut();
                    bingfangdongtai6.setName(shortCuts[1]);
                    bingfangdongtai6.setResId(R.drawable.bingfangdongtai);
                    bingfangdongtai6.setResourceName("bingfangdongtai");
                    s.add(bingfangdongtai6);

                    Shortcut tongzhihuanzhe6 = new Shortcut();
                    tongzhihuanzhe6.setName(shortCuts[11]);
                    tongzhihuanzhe6.setResId(R.drawable.tongzhihuanzhe);
                    tongzhihuanzhe6.setResourceName("tongzhihuanzhe");
                    s.add(tongzhihuanzhe6);

                    Shortcut huanzhezhuanchuang6 = new Shortcut();
                    huanzhezhuanchuang6.setName(shortCuts[2]);
                    huanzhezhuanchuang6.setResId(R.drawable.huanzhezhuanchuang);
                    huanzhezhuanchuang6.setResourceName("huanzhezhuanchuang");
                    s.add(huanzhezhuanchuang6);

                    Shortcut hushipaiban6 = new Shortcut();
                    hushipaiban6.setName(shortCuts[10]);
                    hushipaiban6.setResId(R.drawable.hushipaiban);
                    hushipaiban6.setResourceName("hushipaiban");
                    s.add(hushipaiban6);

                    Shortcut qiwangpaiban6 = new Shortcut();
                    qiwangpaiban6.setName(shortCuts[8]);
                    qiwangpaiban6.setResId(R.drawable.qiwangpaiban);
                    qiwangpaiban6.setResourceName("qiwangpaiban");
                    s.add(qiwangpaiban6);

                } else {
                    // Without that access the block is indices 11, 10, 8, 9, 0, 16, 5, the only
                    // normal list that includes shortCuts[9].
                    Shortcut tongzhihuanzhe5 = new Shortcut();
                    tongzhihuanzhe5.setName(shortCuts[11]);
                    tongzhihuanzhe5.setResId(R.drawable.tongzhihuanzhe);
                    tongzhihuanzhe5.setResourceName("tongzhihuanzhe");
                    s.add(tongzhihuanzhe5);

                    Shortcut hushipaiban5 = new Shortcut();
                    hushipaiban5.setName(shortCuts[10]);
                    hushipaiban5.setResId(R.drawable.hushipaiban);
                    hushipaiban5.setResourceName("hushipaiban");
                    s.add(hushipaiban5);

                    Shortcut qiwangpaiban5 = new Shortcut();
                    qiwangpaiban5.setName(shortCuts[8]);
                    qiwangpaiban5.setResId(R.drawable.qiwangpaiban);
                    qiwangpaiban5.setResourceName("qiwangpaiban");
                    s.add(qiwangpaiban5);

                    Shortcut jilujiaban5 = new Shortcut();
                    jilujiaban5.setName(shortCuts[9]);
                    jilujiaban5.setResId(R.drawable.jilujiaban);
                    jilujiaban5.setResourceName("jilujiaban");
                    s.add(jilujiaban5);

                    Shortcut keshigonggao5 = new Shortcut();
                    keshigonggao5.setName(shortCuts[0]);
                    keshigonggao5.setResId(R.drawable.keshigonggao);
                    keshigonggao5.setResourceName("keshigonggao");
                    s.add(keshigonggao5);

                    Shortcut yidongshenpi5 = new Shortcut();
                    yidongshenpi5.setName(shortCuts[16]);
                    yidongshenpi5.setResId(R.drawable.yidongshenpi);
                    yidongshenpi5.setResourceName("yidongshenpi");
                    s.add(yidongshenpi5);

                    Shortcut luruhuanzhe5 = new Shortcut();
                    luruhuanzhe5.setName(shortCuts[5]);
                    luruhuanzhe5.setResId(R.drawable.luruhuanzhe);
                    luruhuanzhe5.setResourceName("luruhuanzhe");
                    s.add(luruhuanzhe5);
                }
                break;
        }
        // When grp matched no case, the list is still empty here.
        return s;
    }

    /**
     * Returns the larger shortcut list for a group, again as new instances in insertion order.
     * Thirteen entries are added for every grp. Code 32 inserts shortCuts[13] after shortCuts[2].
     * Code 34 inserts shortCuts[8] and shortCuts[9] after shortCuts[7], plus shortCuts[13] when
     * the ACCESS_SCHEDULE check passes. Worked counts: grp 0 gives 13, grp 32 gives 14, and grp 34
     * gives 15 or 16. access is read only when grp is 34.
     */
    public static List<Shortcut> getAllItemsByAccess(int grp, int access){
        List<Shortcut> s = new ArrayList<>();

        // The first three entries are indices 0, 1 and 2 for every grp.
        Shortcut keshigonggao = new Shortcut();
        keshigonggao.setName(shortCuts[0]);
        keshigonggao.setResId(R.drawable.keshigonggao);
        keshigonggao.setResourceName("keshigonggao");
        s.add(keshigonggao);

        Shortcut bingfangdongtai = new Shortcut();
        bingfangdongtai.setName(shortCuts[1]);
        bingfangdongtai.setResId(R.drawable.bingfangdongtai);
        bingfangdongtai.setResourceName("bingfangdongtai");
        s.add(bingfangdongtai);

        Shortcut huanzhezhuanchuang = new Shortcut();
        huanzhezhuanchuang.setName(shortCuts[2]);
        huanzhezhuanchuang.setResId(R.drawable.huanzhezhuanchuang);
        huanzhezhuanchuang.setResourceName("huanzhezhuanchuang");
        s.add(huanzhezhuanchuang);

        // For a given grp, at most one of the two paths that add shortCuts[13] can run, so the
        // list never holds two entries that are equal by name.
        if (grp == 32) {
            Shortcut jiabanshenhe = new Shortcut();
            jiabanshenhe.setName(shortCuts[13]);
            jiabanshenhe.setResId(R.drawable.jiabanshenhe);
            jiabanshenhe.setResourceName("jiabanshenhe");
            s.add(jiabanshenhe);
        }

        Shortcut bingqingbeiwang = new Shortcut();
        bingqingbeiwang.setName(shortCuts[3]);
        bingqingbeiwang.setResId(R.drawable.bingqingbeiwang);
        bingqingbeiwang.setResourceName("bingqingbeiwang");
        s.add(bingqingbeiwang);

        Shortcut keshiweixin = new Shortcut();
        keshiweixin.setName(shortCuts[7]);
        keshiweixin.setResId(R.drawable.keshiweixin);
        keshiweixin.setResourceName("keshiweixin");
        s.add(keshiweixin);

        // Only group 34 gets shortCuts[8] and shortCuts[9], placed right after shortCuts[7].
        if (grp == 34) {
            Shortcut qiwangpaiban = new Shortcut();
            qiwangpaiban.setName(shortCuts[8]);
            qiwangpaiban.setResId(R.drawable.qiwangpaiban);
            qiwangpaiban.setResourceName("qiwangpaiban");
            s.add(qiwangpaiban);

            Shortcut jilujiaban = new Shortcut();
            jilujiaban.setName(shortCuts[9]);
            jilujiaban.setResId(R.drawable.jilujiaban);
            jilujiaban.setResourceName("jilujiaban");
            s.add(jilujiaban);

            // For grp 34, shortCuts[13] needs ACCESS_SCHEDULE, whereas grp 32 gets it without any
            // access check above.
            if (AccessManager.hasAccess(AccessManager.ACCESS_SCHEDULE, access)) {
                Shortcut shenhe = new Shortcut();
                shenhe.setName(shortCuts[13]);
                shenhe.setResId(R.drawable.jiabanshenhe);
                shenhe.setResourceName("jiabanshenhe");
                s.add(shenhe);
            }
        }

        // From here to the end, every entry is added regardless of grp or access.
        Shortcut hushipaiban = new Shortcut();
        hushipaiban.setName(shortCuts[10]);
        hushipaiban.setResId(R.drawable.hushipaiban);
        hushipaiban.setResourceName("hushipaiban");
        s.add(hushipaiban);

        Shortcut tongzhihuanzhe = new Shortcut();
        tongzhihuanzhe.setName(shortCuts[11]);
        tongzhihuanzhe.setResId(R.drawable.tongzhihuanzhe);
        tongzhihuanzhe.setResourceName("tongzhihuanzhe");
        s.add(tongzhihuanzhe);

        Shortcut bingqinghutong = new Shortcut();
        bingqinghutong.setName(shortCuts[12]);
        bingqinghutong.setResId(R.drawable.bingqinghutong);
        bingqinghutong.setResourceName("bingqinghutong");
        s.add(bingqinghutong);

        Shortcut yidongshenpi = new Shortcut();
        yidongshenpi.setName(shortCuts[16]);
        yidongshenpi.setResId(R.drawable.yidongshenpi);
        yidongshenpi.setResourceName("yidongshenpi");
        s.add(yidongshenpi);

        Shortcut luruhuanzhe = new Shortcut();
        luruhuanzhe.setName(shortCuts[5]);
        luruhuanzhe.setResId(R.drawable.luruhuanzhe);
        luruhuanzhe.setResourceName("luruhuanzhe");
        s.add(luruhuanzhe);

        Shortcut banlichuyuan = new Shortcut();
        banlichuyuan.setName(shortCuts[14]);
        banlichuyuan.setResId(R.drawable.banlichuyuan);
        banlichuyuan.setResourceName("banlichuyuan");
        s.add(banlichuyuan);

        Shortcut tianjiachengyuan = new Shortcut();
        tianjiachengyuan.setName(shortCuts[15]);
        tianjiachengyuan.setResId(R.drawable.tianjiachengyuan);
        tianjiachengyuan.setResourceName("tianjiachengyuan");
        s.add(tianjiachengyuan);

        // shortCuts[18] appears only in this list, never in getNormalItemsByAccess, and it maps to
        // an empty class name in getItemsIntentClass.
        Shortcut kefu = new Shortcut();
        kefu.setName(shortCuts[18]);
        kefu.setResId(R.drawable.kefu);
        kefu.setResourceName("kefu");
        s.add(kefu);

        return s;
    }

    /**
     * Hashes name alone, matching equals. A null name gives 31 * 1 + 0 = 31; any other name gives
     * 31 + name.hashCode(), wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Two shortcuts are equal when they have the same class and equal names, even if resId,
     * resourceName, count or showMenu differ. Sets and List.contains therefore treat differently
     * decorated copies of one entry as the same item.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Shortcut.
        if (getClass() != obj.getClass())
            return false;
        Shortcut other = (Shortcut) obj;
        // Two null names count as equal; a null name never equals a non-null one.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * 0 signals that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, resId, resourceName and showMenu in this order, and createFromParcel must read
     * them back in the same order; count is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(resId);
        dest.writeString(resourceName);
        // showMenu is stored as byte 1 for true and 0 for false.
        dest.writeByte((byte) (showMenu ? 1 : 0));
    }

    /**
     * Android looks up this static field, named CREATOR, to rebuild Shortcut instances and arrays
     * from a Parcel.
     */
    public static final Creator<Shortcut> CREATOR = new Creator<Shortcut>() {
        @Override
        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }

        @Override
        public Shortcut createFromParcel(Parcel source) {
            // Reads follow the write order exactly. name and resId go into locals first, but the
            // order of the read calls is what keeps each field aligned.
            String name = source.readString();
            int resId = source.readInt();
            Shortcut sc = new Shortcut();
            sc.setName(name);
            sc.setResId(resId);
            sc.setResourceName(source.readString());
            // Only byte value 1 yields true, matching the 1/0 encoding in writeToParcel; count
            // stays at its default of 0.
            sc.setShowMenu(source.readByte() == 1);
            return sc;
        }
    };
}
