/*
 * Supplies the IM SDK with a display name and avatar for a contact id. Ids ending in "1" are
 * looked up first in a static LRU cache, then in MyPatientModel and then PatientModel by im_id
 * inside an ActiveAndroid transaction, and a hit is wrapped in a UserInfo with the patient-head
 * drawable and cached. Ids starting with the fixed service prefix get a fixed service contact with
 * the service drawable, also cached. Any other id, or a patient with no name in either table,
 * yields null. The cache is static, and each new instance replaces it with an empty one.
 */
package com.zensara.xkm.im;

import android.content.Intent;
import android.text.TextUtils;
import android.util.LruCache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.LogUtil;

public class IMProfileCallBack implements IYWCrossContactProfileCallback {

    /**
     * Shared by all instances, but the constructor reassigns it, so building a second callback
     * drops every entry cached so far.
     */
    private static LruCache<String, IYWContact> mUserInfo;

    public IMProfileCallBack() {
        // LruCache counts one unit per entry by default, so this is an entry limit, not bytes: a
        // 256 MB heap gives 268435456 / 100 = 2684354 entries.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 100);
        mUserInfo = new LruCache<String, IYWContact>(cacheSize);
    }

    @Override
    public IYWContact onFetchContactInfo(String userId, String appKey) {
        LogUtil.i("IMProfileCallBack", "onFetchContactInfo:" + userId + ", " + appKey);

        /* 患者 */
        if (userId.endsWith("1")) {

            // A cache hit returns without touching the database or opening a transaction.
            IYWContact userInfo = mUserInfo.get(userId);
            if (userInfo != null) {
                return userInfo;
            }

            try {
                ActiveAndroid.beginTransaction();

                String name = null;
                String icon = null;

                // MyPatientModel is checked first; PatientModel is queried only when
                // MyPatientModel has no row with this im_id.
                MyPatientModel patient = new Select().from(MyPatientModel.class)
                                                     .where("im_id = ?", userId)
                                                     .executeSingle();

                if (patient == null) {
                    PatientModel model = new Select().from(PatientModel.class)
                                                     .where("im_id = ?", userId)
                                                     .executeSingle();
                    if (model != null) {
                        name = model.getName();
                        icon = model.getIcon();
                    }
                } else {
                    name = patient.getName();
                    icon = patient.getIcon();
                }

                // Marked successful before the null-name return, so the endTransaction in finally
                // commits on both the early return and the normal return.
                ActiveAndroid.setTransactionSuccessful();

                // Nothing is cached for an unknown patient, so the next call queries the database
                // again.
                if (name == null) {
                    return null;
                }

                // The local drawable id gives getAvatarPath a fallback when the stored icon is
                // null or empty.
                userInfo = new UserInfo(name, icon, userId, appKey);
                ((UserInfo) userInfo).mLocalResId = R.drawable.icon_patient_head;

                mUserInfo.put(userId, userInfo);
                return userInfo;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else if (userId.startsWith("小科秘")) {
            /* 小科秘客服 */
            IYWContact userInfo = mUserInfo.get(userId);
            if (userInfo == null) {
                // The service contact has no avatar path, so getAvatarPath returns the service
                // drawable id as text.
                userInfo = new UserInfo("小科秘官方客服", null, userId, appKey);
                ((UserInfo) userInfo).mLocalResId = R.drawable.kefu;

                mUserInfo.put(userId, userInfo);
            }
            return userInfo;
        }

        return null;
    }

    @Override
    public Intent onShowProfileActivity(String s, String s2) {
        // Returns null for every id.
        return null;
    }

    @Override
    public void updateContactInfo(Contact iywContact) {
    }

    /**
     * Immutable-from-outside contact value handed to the IM SDK; only the enclosing class sets
     * mLocalResId after construction.
     */
    private static class UserInfo implements IYWContact {

        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;
        /**
         * Drawable id used as the avatar when mAvatarPath is null or empty; it stays 0 for the
         * two-string constructor.
         */
        private int    mLocalResId;

        public UserInfo(String mUserNick, String mAvatar) {
            this.mUserNick = mUserNick;
            this.mAvatarPath = mAvatar;
        }

        public UserInfo(String mUserNick, String mAvatar, String mUserId, String mAppKey) {
            this.mUserNick = mUserNick;
            this.mAvatarPath = mAvatar;
            this.mUserId = mUserId;
            this.mAppKey = mAppKey;
        }

        public UserInfo(String mUserNick, int drawId) {
            this.mUserNick = mUserNick;
            this.mLocalResId = drawId;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // Falls back to the drawable id in decimal text, e.g. an empty path with mLocalResId 0
            // yields "0".
            return (TextUtils.isEmpty(mAvatarPath) ? ("" + mLocalResId) : mAvatarPath);
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }
    }
}
