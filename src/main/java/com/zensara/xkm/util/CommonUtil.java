/*
 * Static helpers used across the app: phone number checks and clean-up, avatar text, icons and
 * colours derived from names, birth-date checks, media output paths, a device id, network and
 * foreground checks, bitmap loading from files, video and HTTP, and notice bookkeeping through
 * NoticesDao. Most methods stand alone and keep no state. The shared state is the two static flags
 * with their accessors, the cached thread pool SERVICE, and the "uuid" preference that getUUID
 * creates on first use and getDeviceId falls back on. getNotificationTitle is an instance method,
 * so it needs a CommonUtil object.
 */
package com.zensara.xkm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.comm.core.imageloader.ImgDisplayOption;
import com.umeng.comm.core.imageloader.UMImageLoader;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.entity.CharacterParser;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotifyPatientVo;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;
import com.zensara.xkm.vo.ReplyCommentVo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import cynodex.com.tools.StringUtils;

public class CommonUtil {
	public static WebService apiInstances;
	private static final String TAG = CommonUtil.class.getSimpleName();
	/**
	 * Process-wide flags, false until a setter runs; the plain static accessors below read and
	 * write them with no synchronization, so every caller shares one value.
	 */
	private static boolean isNewCreateItem;
	private static boolean isNotNeedToTop;
	
	/**
	 * Five round backgrounds for the text avatar; the inflatHeaderIcon variants index it with 0 to
	 * 4, either at random or from the caller.
	 */
	private static int[] resImgs = new int[] { R.drawable.round_bg_01,
			R.drawable.round_bg_02, R.drawable.round_bg_03,
			R.drawable.round_bg_04, R.drawable.round_bg_05, };
	
	/**
	 * Threads are created on demand and reused when idle; nothing in this class submits work to
	 * it.
	 */
	public static final ExecutorService SERVICE  = Executors.newCachedThreadPool();
	
    /**
     * Set once when the class loads: the public DCIM directory plus "/Camera".
     */
    public static final String DIRECTORY;
    static {
        String DCIM = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        DIRECTORY = DCIM + "/Camera";
    }

    /**
     * Requires exactly 11 digits: a prefix of 13x, 15x other than 154, 18x, 145 or 147, or 170 or
     * 176 to 178, then eight more digits. For example "13812345678" matches and "15412345678" does
     * not. A leading +86 or any separator makes it fail, so run pickPhone first.
     */
    public static boolean isMobilePone(String phoneNum) {
    	String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7])|(17[0,6-8]))\\d{8}$";

        Pattern p = Pattern.compile(regExp);
        return p.matcher(phoneNum).matches();
    }

    public static String pickPhone(String phoneNumber) {
        // extractNetworkPortion keeps only dialable characters and drops spaces and dashes, so the
        // prefix checks below see a compact number.
        String phoneReal = PhoneNumberUtils.extractNetworkPortion(phoneNumber);
        if (phoneReal.startsWith("+86")) {
            phoneReal = phoneReal.substring(3, phoneReal.length());
        }

        // Each of these five-digit prefixes is stripped at most once, and only after +86 is
        // removed. Example: "+86 17951 13812345678" becomes "+861795113812345678", then
        // "1795113812345678", then "13812345678".
        if (phoneReal.startsWith("12593")
                || phoneReal.startsWith("17951")
                || phoneReal.startsWith("17911")
                || phoneReal.startsWith("10193")
                || phoneReal.startsWith("11808")){
            phoneReal = phoneReal.substring(5, phoneReal.length());
        }

        return phoneReal;
    }

    /**
     * The pattern keeps at most one decimal, drops a trailing zero and uses DecimalFormat's
     * default HALF_EVEN rounding: 3.0f gives "3", 3.14f gives "3.1", 3.25f gives "3.2".
     */
    public static String formatDouble(float number) {
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        return decimalFormat.format(number);
    }

    public static int getCircleIconId(Context context, int pos) {
        // The drawable is resolved by name at runtime, so a pos with no matching
        // circle_icon_selector resource returns 0.
        return context.getResources().getIdentifier("circle_icon_selector"+pos, "drawable", context.getPackageName());
    }

    public static int getCircleIconId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return context.getResources().getIdentifier("circle_icon_selector0", "drawable", context.getPackageName());
        }
        // The lowercased first letter of the name's spelling, taken as a char code mod 5, gives a
        // bucket from 0 to 4. Example: 'z' is 122, and 122 % 5 = 2, so circle_icon_selector2. The
        // same name always maps to the same icon.
        char temp = CharacterParser.getInstance().getSelling(name).toLowerCase().charAt(0);
        int position = (int) temp %5 ;
        return context.getResources().getIdentifier("circle_icon_selector"+position, "drawable", context.getPackageName());
    }

    /**
     * Uses the same mod-5 bucket as getCircleIconId(Context, String), so a name's colour and icon
     * match. An empty name takes icon_color1 here but circle_icon_selector0 there.
     */
    public static int getCircleIconColor(Context context, String name) {
        Resources resources = context.getResources();
        int icon_color = 0;
        String color = "icon_color";

        if (TextUtils.isEmpty(name)) {
            int id1 = resources.getIdentifier(color + "1", "color", context.getPackageName());
            icon_color = resources.getColor(id1);
            return icon_color;
        }
        char temp = CharacterParser.getInstance().getSelling(name).toLowerCase().charAt(0);
        int position = (int) temp % 5;
        int colorId = resources.getIdentifier(color + position, "color", context.getPackageName());
        icon_color = resources.getColor(colorId);
        return icon_color;
    }

    public static int getCircleIconColor(Context context, int position) {
        Resources resources = context.getResources();
        int icon_color = 0;
        String color = "icon_color";

        // The position is wrapped into 0 to 4. Example: 7 % 5 = 2, so icon_color2.
        int pos = position % 5;
        int colorId = resources.getIdentifier(color + pos, "color", context.getPackageName());
        icon_color = resources.getColor(colorId);
        return icon_color;
    }

    /**
     * Chinese characters and all other characters are collected apart. If any Chinese is present,
     * the last two Chinese characters are shown. If not, the first two trimmed other characters
     * are shown, and "医生" is used when nothing is left. Examples: "Dr张三丰" gives "三丰", "Tom" gives
     * "To", "  " gives "医生".
     */
    public static String getIconShow(String name) {
        if (TextUtils.isEmpty(name)) {
            return "医生";
        }
        char[] chars = name.toCharArray();
        int len = chars.length;
        String show = "";
        StringBuilder chineseBuilder = new StringBuilder();
        StringBuilder normalBuilder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            if (StringUtils.isChineseWord(ch)) {
                chineseBuilder.append(ch);
            } else {
                normalBuilder.append(ch);
            }
        }
        int chlen = chineseBuilder.length();
        if (chlen == 0) {
            show = normalBuilder.toString().trim();
            int nolen = show.length();
            if (nolen>2) {
                show = show.substring(0,2);
            } else if (nolen==0) {
                show = "医生";
            }
        } else {
            if (chlen>2) {
                show  = chineseBuilder.substring(chlen-2,chlen);
            } else  {
                show = chineseBuilder.toString();
            }
        }

        return show;
    }

    public static String pickImageUrl(String url, int width) {
        // Adds a width suffix to the URL. Example: ("a.jpg", 200) gives "a.jpg@200w_1l".
        return url +"@" + width+"w_1l";
    }

    /**
     * month is zero-based, like Calendar.MONTH. Returns 0 after a toast when the year is in the
     * future, or when the date falls in the current year and is not strictly before today. Returns
     * 0 silently for the current year when isUnKnown is set. Otherwise returns the epoch
     * milliseconds of that date.
     */
    public static long getAgeLong(Context context, int year, int month, int day, boolean isUnKnown) {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        if (nowYear < year) {
            ToastUtils.toast(context, "请选择一个正确的年份...");
            return 0;
        }

        if (nowYear == year) {
            if (isUnKnown == true) {
                return 0;
            }
            if (nowMonth < month) {
                ToastUtils.toast(context, "请选择一个正确的日期...");
                return 0;
            } else if (nowMonth == month) {
                // Today counts as invalid as well, so a date in the current year must be at least
                // one day in the past.
                if (nowDay <= day) {
                    ToastUtils.toast(context, "请选择一个正确的日期...");
                    return 0;
                }
            }
        }
        // This Calendar is not cleared, so hour, minute and second stay at the current time. Two
        // calls for the same date give different results.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns a File, not a Uri, and null for any type other than 0 to 3. Types 1 to 3 give a new
     * UUID-named .png, .mp3 or .mp4 file. Type 0 gives a directory when storage is mounted and an
     * extensionless UUID file when it is not. The files themselves are never created here.
     */
    public static File getOutputMediaFileUri(Context context, int type){
        String state = Environment.getExternalStorageState();
        File path;
        File result = null;
        // With shared storage mounted, paths go under an "xkm" folder in the public Downloads,
        // Pictures, Music or Movies directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            LogUtil.i("outputFile", "mounted");
            switch (type) {
                case 0:
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File baseXKM = new File(path,"xkm");
                    if(!baseXKM.exists()){
                        baseXKM.mkdir();
                    }
                    // Type 0 returns the "temp" directory path itself, and this branch does not
                    // create it.
                    File directory = new File(baseXKM,"temp");
                    result = directory;
                    break;
                case 1:
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File baseXKP = new File(path,"xkm");
                    if(!baseXKP.exists()){
                        baseXKP.mkdir();
                    }
                    File pitDir = new File(baseXKP,UUID.randomUUID().toString()+".png");
                    result = pitDir;
                    break;
                case 2:
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                    File baseXKMU = new File(path,"xkm");
                    if(!baseXKMU.exists()){
                        baseXKMU.mkdir();
                    }
                    File musDir = new File(baseXKMU,UUID.randomUUID().toString()+".mp3");
                    result = musDir;
                    break;
                case 3:
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    File baseMO = new File(path,"xkm");
                    if(!baseMO.exists()){
                        baseMO.mkdir();
                    }
                    File movDir = new File(baseMO,UUID.randomUUID().toString()+".mp4");
                    result = movDir;
                    break;

            }
        } else {
            switch (type) {
                case 0:
                    // getExternalFilesDir returns null when shared storage is unavailable, so each
                    // branch falls back to the app's internal files directory.
                    path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (path == null) path = context.getFilesDir();
                    File other = new File(path, "other");
                    if(!other.exists()){
                        other.mkdir();
                    }
                    File otherFile = new File(other, UUID.randomUUID().toString());
                    result = otherFile;
                    break;
                case 1:
                    path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (path == null) path = context.getFilesDir();
                    File picDir = new File(path, "picture");
                    if (!picDir.exists()) {
                        picDir.mkdir();
                    }
                    File picFile = new File(picDir, UUID.randomUUID().toString() + ".png");
                    result = picFile;
                    break;
                case 2:
                    path = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                    if (path == null) path = context.getFilesDir();
                    File musicDir = new File(path, "music");
                    if (!musicDir.exists()) {
                        musicDir.mkdir();
                    }
                    File musicFile = new File(musicDir, UUID.randomUUID().toString() + ".mp3");
                    result = musicFile;
                    break;
                case 3:
                    path = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    if (path == null) path = context.getFilesDir();
                    File movieDir = new File(path, "video");
                    if (!movieDir.exists()) {
                        movieDir.mkdir();
                    }
                    File movieFile = new File(movieDir, UUID.randomUUID().toString() + ".mp4");
                    result = movieFile;
                    break;

            }
        }
        return result;
    }

    /**
     * The result always starts with "a", then the first non-empty source in this order: Wi-Fi MAC
     * (except the fixed 02:00:00:00:00:00 that Android 6 and later give every app), IMEI, SIM
     * serial, stored UUID. Example: "a-wifi-" plus the MAC. If any of these calls
     * throws, "id" and the UUID are appended with no dash after whatever was already added.
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        // 渠道标志
        deviceId.append("a");
        try {
            //wifi mac地址
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // If a service call fails, for example because a permission is missing, control jumps
            // to the catch block. There "id" and the UUID are appended without a dash.
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if(!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)){
                deviceId.append("-wifi-");
                deviceId.append(wifiMac);
                LogUtil.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
            }
            //IMEI（imei）
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if(!TextUtils.isEmpty(imei)){
                deviceId.append("-imei-");
                deviceId.append(imei);
                LogUtil.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
            }

            //序列号（sn）
            String sn = tm.getSimSerialNumber();
            if(!TextUtils.isEmpty(sn)){
                deviceId.append("-sn-");
                deviceId.append(sn);
                LogUtil.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
            }

            //如果上面都没有， 则生成一个id：随机码
            String uuid = getUUID();
            if(!TextUtils.isEmpty(uuid)){
                deviceId.append("-id-");
                deviceId.append(uuid);
                LogUtil.d("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId.append("id").append(getUUID());
        }
        LogUtil.d("getDeviceId : ", deviceId.toString());
        return deviceId.toString();
    }


    /**
     * 得到全局唯一UUID
     */
    public static String getUUID() {
        // The first call generates a random UUID and stores it under "uuid". Later calls return
        // that same value until the preference is cleared.
        String uuid = SharedPrefenceUtil.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
           uuid = UUID.randomUUID().toString();
           SharedPrefenceUtil.putString("uuid", uuid);
        }
        LogUtil.d("getUUID", "getUUID : " +uuid);
        return uuid;
    }

    public static boolean checkNetEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true as soon as any network reports isAvailable, which means a connection is
        // possible, not that one is up. The toast appears only when none qualifies.
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info != null && info.isAvailable()) {
                return true;
            }
        }

        ToastUtils.toastLong(context, "当前没有网络连接, 请检查您的网络设置...");
        return false;
    }
    
    /**
     * Zero means no time is set and always gives false. Otherwise true only when outTime falls in
     * the half-open range from today's midnight up to tomorrow's midnight, in the device's default
     * time zone. Example: 23:59:59.999 today is true, and exactly midnight tomorrow is false.
     */
    public static boolean isTodayOut(long outTime) {
    	if (outTime == 0) {
    		return false;
    	}
    	//获取当天零时零分零秒
    	Calendar calendar = Calendar.getInstance(Locale.CHINA);
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	final long todayLong = calendar.getTimeInMillis();
    	calendar.add(Calendar.DAY_OF_MONTH, 1);
    	final long temorrowLong = calendar.getTimeInMillis();
    	
    	if (outTime >= todayLong && outTime < temorrowLong) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Reads from filePath when it is non-null, otherwise from fd. timeUs is in microseconds. Any
     * failure, including an unreadable file, yields null, and the retriever is released in every
     * case.
     */
    public static Bitmap createVideoThumbnail(String filePath, FileDescriptor fd,
            long timeUs) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null) retriever.setDataSource(filePath);
            else retriever.setDataSource(fd);
            bitmap = retriever.getFrameAtTime(timeUs);
        } catch (Throwable ex) {
            // 无法读取的视频文件，返回已取得的结果
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }
    
    /**
     * url is a local file path. A missing file gives null, and decodeStream also returns null for
     * data it cannot decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        try {
             fis = new FileInputStream(url);
             return BitmapFactory.decodeStream(fis);
       } catch (FileNotFoundException e) {
            e.printStackTrace();
             return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
   }
    
    /**
     * Opens a blocking connection, so it must run off the main thread, where Android would throw
     * NetworkOnMainThreadException. A connect timeout of 0 waits indefinitely. Returns null for a
     * malformed URL or any IO failure.
     */
    public static Bitmap getHttpBitmap(String url){
    	URL myFileUrl = null;
    	Bitmap bitmap=null;
    	try  {
    	myFileUrl = new URL(url);
    	}  
    	catch (MalformedURLException e)  {
    	e.printStackTrace();
    	return null;
    	}
    	 try  {
    	HttpURLConnection conn = (HttpURLConnection)  
    	myFileUrl.openConnection();
    	conn.setConnectTimeout(0);
    	conn.setDoInput(true);
    	conn.connect();
    	InputStream is = conn.getInputStream();
    	bitmap = BitmapFactory.decodeStream(is);
    	is.close();
    	}  catch  (IOException e)  {
    	e.printStackTrace();
    	}
    	return  bitmap;
    	}

    public static boolean isTopActivity(Context context, String cmdName) {
        System.out.println("**********************top packageName:" + cmdName);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is examined, and only the package of its top activity is
        // compared. On recent Android versions getRunningTasks reports only the caller's own
        // tasks.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager .getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            System.out.println("*********************curr packageName:" + tasksInfo.get(0).topActivity.getPackageName());
            if (cmdName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Maps six shortcut labels to a NoticeType and counts that type's unread notices. The branches
     * differ only in the type. Any other label returns 0.
     */
    public static int getUnReadMsgByShortCutName (String shortCutName,Context context){
        int unReadCount = 0;
        if(shortCutName.equals("科室公告")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.DEPARTMENT.toString());
        }else if(shortCutName.equals("移动审批")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.APPROVE.toString());
        }else if(shortCutName.equals("病情互通")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.MEDICALNOTE.toString());
        }else if(shortCutName.equals("通知患者")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.PATIENT.toString());
        }else if(shortCutName.equals("记录加班")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.EXTRA.toString());
        }else if(shortCutName.equals("加班审批")){
        	XkmDAOFactory daoFactory = XkmDAOFactory.getInstance(context);
        	NoticesDao dao = (NoticesDao)daoFactory.getFactory(CmnConstants.DaoType.NOTICE);
        	unReadCount = dao.queryUnReadNoticeSize(NoticeType.EXTRA_APPROVE.toString());
        }
        
        return unReadCount;
    }
    
    private boolean checkCommentData(String content, Context context){
        boolean checkResult = false;
        // Exactly 140 characters still passes; 141 shows the toast and returns false.
        if(content.length()>140){
            Toast.makeText(context,"输入超140个字超度.",Toast.LENGTH_SHORT).show();
        }else {
            checkResult = true;
        }
        return checkResult;
    }
    
    /**
     * Builds a base title from the notice type, then appends ":" and the title parsed from the
     * JSON message when both exist. APPROVE messages are parsed as DepartMentNoticesVo too. Types
     * not listed return an empty string. Example: a PATIENT notice titled "复诊" gives "有新的患者通知:复诊".
     */
    public String getNotificationTitle (MsgNotice msgNotice){
    	 String temp = "";
         if(msgNotice.getType().equals(NoticeType.DEPARTMENT.toString())){
        	 temp = "有新的科室公告";
             DepartMentNoticesVo mDepartMentNoticeVo = JSONUtil.fromJson(msgNotice.getMessage(), DepartMentNoticesVo.class) ;
             if(mDepartMentNoticeVo!=null){
             	if(mDepartMentNoticeVo.title!=null){
             		temp += ":"+mDepartMentNoticeVo.title;
             	}
             }
         } else if(msgNotice.getType().equals(NoticeType.APPROVE.toString())){
        	 temp = "有新的移动审批";
        	 DepartMentNoticesVo mDepartMentNoticeVo = JSONUtil.fromJson(msgNotice.getMessage(), DepartMentNoticesVo.class) ;
             if(mDepartMentNoticeVo!=null){
             	if(mDepartMentNoticeVo.title!=null){
             		temp += ":"+mDepartMentNoticeVo.title;
             	}
             }
         } else if(msgNotice.getType().equals(NoticeType.PATIENT.toString())){
        	  temp = "有新的患者通知";
        	  NotifyPatientVo mNotifyPatientVo = JSONUtil.fromJson(msgNotice.getMessage(), NotifyPatientVo.class) ;
              if(mNotifyPatientVo!=null){
              	if(mNotifyPatientVo.title!=null){
              		temp += ":"+mNotifyPatientVo.title;
              	}
              }
         } else if(msgNotice.getType().equals(NoticeType.MEDICALNOTE.toString())){
        	 temp = "有新的病情互通";
        	 PatientInfoCommunicationNoticesVo mPatientInfoCommunicationNoticesVo =
                     JSONUtil.fromJson(msgNotice.getMessage(), PatientInfoCommunicationNoticesVo.class) ;
             if(mPatientInfoCommunicationNoticesVo!=null){
             	if(mPatientInfoCommunicationNoticesVo.title!=null){
             		temp += ":"+mPatientInfoCommunicationNoticesVo.title;
             	}
             }
         }
         return temp;
    }
    
    //对某一条通知追加评论
    public static void insertCommonComment(Context mContext,String sid, CommonContent comment ) {
		
		//在数据库拿到通知信息
		XkmDAOFactory factory = XkmDAOFactory.getInstance(mContext) ;
		NoticesDao dao = (NoticesDao)factory.getFactory(CmnConstants.DaoType.NOTICE) ;
		// When no notice is stored under sid, a fresh NoticesPo with only sid set is built, so the
		// comment still has a record to attach to.
		NoticesPo noticesPo = dao.queryItemById(sid) ;
		
		MsgNotice msgNotice = null ;
		if(null == noticesPo) {
			noticesPo = new NoticesPo() ;
			noticesPo.setSid(sid);
		} 
		
		// When the stored content does not parse to a MsgNotice, an empty one is used, so the
		// comment list starts from scratch.
		msgNotice = JSONUtil.fromJson(noticesPo.getContent(), MsgNotice.class) ;
		if(null == msgNotice) {
			msgNotice = new MsgNotice() ;
		}
		// An existing list is extended in place, and msgNotice already refers to it. Only a newly
		// created list has to be set on msgNotice.
		List<CommonContent> replayComments = msgNotice.getComments() ;
		if(null != replayComments) {
			replayComments.add(comment);
		} else {
			replayComments = new ArrayList<CommonContent>() ;
			replayComments.add(comment) ;
			msgNotice.setComments(replayComments);
		}
		
		// The whole notice is serialized back and flagged as having a new comment before the
		// single update call.
		noticesPo.setContent(JSONUtil.toJson(msgNotice));
		noticesPo.setIsHasNewComment(true);
		
		dao.update(noticesPo);
    
	}
	//填充头像或默认图案 展示
	public static void inflatHeaderIcon(final String icon,String name,
			TextView textView, ImageView imageView,
			final UMImageLoader mImageLoader, Activity activity) {
		// A non-empty icon hides the text and loads the image on the UI thread. Otherwise the text
		// shows the last two characters of the name on one of five backgrounds picked at random,
		// so the colour can change each time the view is bound.
		if (null != icon && !icon.toString().equals("")) {
			// 加载图片
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			if (null != imageView) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImageLoader.displayImage(icon, imageView,
								ImgDisplayOption.getCommonDisplayOption());
					}
				});
			}
		} else {
			// 加载默认
			textView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setText(pickIconShown(name));
			int rad = new Random().nextInt(5);
			textView.setBackgroundResource(resImgs[rad]);
		}
	}
	
	public static void inflatHeaderIcon(final String icon,String userName,
			TextView textView, ImageView imageView,
			final UMImageLoader mImageLoader, Activity activity,int roleType) {
		// Same text-or-image switch, but the image loads through Glide with place_holder_image as
		// placeholder and error image. A roleType of 30, 31 or 33 chooses round_bg_doctor; any
		// other value chooses round_bg_nurse.
		if (null != icon && !icon.toString().equals("")) {
			// 加载图片
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			if (null != imageView) {
				// The thumbnail request loads the same URL again and can show before the main
				// request finishes.
				Glide.with(activity).load(icon).error(R.drawable.place_holder_image).placeholder(R.drawable.place_holder_image).thumbnail(Glide.with( activity ).load( icon )).into( imageView );
			}
		} else {
			// 加载默认
			textView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setText(pickIconShown(userName));
			if (roleType==31||roleType==30||roleType==33){
				textView.setBackgroundResource(R.drawable.round_bg_doctor);
			} else {
				textView.setBackgroundResource(R.drawable.round_bg_nurse);
			}
		}
	}
	//填充名字和头像 展示(头像上也有名字的)
	public static void inflatHeaderAndName(final String icon,String name,
			TextView textView, ImageView imageView,
			final UMImageLoader mImageLoader) {
		// With an icon, the full name stays visible beside the loaded image. Without one, the
		// image is hidden and only the last two characters are shown, on a random background.
		if (null != icon && !icon.toString().equals("")) {
			// 加载图片
			textView.setVisibility(View.VISIBLE);
			textView.setText(name );
			imageView.setVisibility(View.VISIBLE);

			if (null != imageView) {
				mImageLoader.displayImage(icon, imageView,
						ImgDisplayOption.getCommonDisplayOption());
			}
		} else {
			// 加载默认
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText(pickIconShown(name));
			
			int rad = new Random().nextInt(5);
			textView.setBackgroundResource(resImgs[rad]);
		}
	}
	
	/**
	 * The caller chooses the background through rad, so a name can keep a stable colour. rad must
	 * be 0 to 4, or resImgs indexing throws.
	 */
	public static void inflatHeaderIcon(final String icon,String name,
			TextView textView, ImageView imageView,
			final UMImageLoader mImageLoader, int rad) {
		if (null != icon && !icon.toString().equals("")) {
			// 加载图片
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			if (null != imageView) {
				mImageLoader.displayImage(icon, imageView,
						ImgDisplayOption.getCommonDisplayOption());
			}
		} else {
			// 加载默认
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText(pickIconShown(name));
			textView.setBackgroundResource(resImgs[rad]);
		}
	}
	
	/**
	 * Keeps the last two characters of any name longer than two, with no separation of Chinese
	 * characters. Shorter names, and null, are returned as they are. Example: "王小明" gives "小明".
	 */
	public static String pickIconShown(String name) {
		String showName = name;
		if (name != null
				&& name.length() > 2) {
			showName = name.substring(
					name.length() - 2,
					name.length());
		}
		return showName;
	}

	
	public static boolean isNewCreateItem() {
		return isNewCreateItem;
	}

	
	public static void setIsNewCreateItem(boolean isNewCreateItem) {
		CommonUtil.isNewCreateItem = isNewCreateItem;
	}
	
	public static boolean isNotNeedToTop() {
		return isNotNeedToTop;
	}

	
	public static void setIsNotNeedToTop(boolean isNotNeedToTop) {
		CommonUtil.isNotNeedToTop = isNotNeedToTop;
	}
	/**
	 * A linear scan of NoticesDao.workNoticeTypeArray. type must be non-null, because equals is
	 * called on it.
	 */
	public static boolean isWorkNoticeType(String type){
		for (int i = 0; i < NoticesDao.workNoticeTypeArray.length; i++) {
			if(type.equals(NoticesDao.workNoticeTypeArray[i])){
				return true;
			}
		}
		return false;
	}
	/**
	 * The same scan over NoticesDao.sysNoticeTypeArray, with the same non-null precondition.
	 */
	public static boolean isSystemNoticeType(String type){
		for (int i = 0; i < NoticesDao.sysNoticeTypeArray.length; i++) {
			if(type.equals(NoticesDao.sysNoticeTypeArray[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the cached departments of the user whose id is stored under "userId" and returns the
	 * name whose id matches. When none matches, it returns the first department's name. With no
	 * departments it returns "未知来源".
	 */
	public static String getDeptNameByDeptId(Context context, String deptId){
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(context) ;
        List<DepartVo> departVoList = cacheManager.getUserDepartments(SharedPrefenceUtil.getString("userId", ""));
        if(departVoList!=null&&departVoList.size()>0){
        	Iterator<DepartVo> iterator = departVoList.iterator() ;
    		while (iterator.hasNext()) {
				DepartVo departVo = iterator.next();
				if(departVo.getId().equals(deptId)){
					return departVo.getName() ;
				}
			}
        } 
        if(departVoList!=null&&departVoList.size()>0){
        	return departVoList.get(0).getName() ;
        } else {
        	return "未知来源";
        }
	}
	/**
	 * Only the first reply is consulted. Its trimmed message "同意" gives 1, "拒绝" gives -1, and
	 * anything else, or no reply, gives 0.
	 */
	public static int isAgreenOrReject(DepartMentNoticesVo mDepartMentNoticeVo){
        int val = 0;
        List<ReplyCommentVo> replyComments = mDepartMentNoticeVo.replayComment;
        if(replyComments!=null&&replyComments.size()>0){
        	ReplyCommentVo replyCommentVo = replyComments.get(0);
        	if(replyCommentVo!=null){
        		String msg = replyCommentVo.getMessage();
        		if(msg!=null){
        			if(msg.trim().equals("同意")) {
            			val = 1;
            		}else if(msg.trim().equals("拒绝")) {
            			val = -1;
            		}
        		}
        		
        	}
        }
        return val ;
	}
}
