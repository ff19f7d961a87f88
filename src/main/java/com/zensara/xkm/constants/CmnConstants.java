/*
 * Holds constants shared across the program: an enum of five categories, string keys, action
 * strings, integer mode and request codes, an image limit and a few fixed names. There is no
 * behavior here, only values, and one of them, PICK_IMAGE_REQ_CODE, is not final and can be
 * reassigned at run time.
 */
package com.zensara.xkm.constants;

public class CmnConstants {


	/**
	 * Constant order fixes the ordinal values, USER 0 through CONTACT 4, so inserting or
	 * reordering entries changes ordinal() for any code that relies on it.
	 */
	public enum DaoType {
		USER, //用户注册,登录,认证信息等
		NOTICE, // 消息订阅,接受等信息
		FRINDS, // 好友
		PATIENT, // 病人
		CONTACT // 通讯录 
	}
	
	/**
	 * The KEY_ values are the literal key strings. Editing one changes every key built from the
	 * constant, so anything written under the old text is no longer matched.
	 */
	public static final String KEY_MODE = "mode";
	public static final String KEY_HOSPITAL = "hospital";
	public static final String KEY_DEPARTID = "departId";
	public static final String KEY_DEPARTNAME = "departName";
	/**
	 * The text is user_phone, not the bare word phone, so a lookup by phone does not hit this key.
	 */
	public static final String KEY_PHONE = "user_phone";
	public static final String KEY_USERID = "userId";
	public static final String KEY_ADDED = "added";
	public static final String KEY_TYPE = "type";
	public static final String KEY_NAME = "name";
	public static final String KEY_IM_ACCOUNT = "im_account";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_REFRESH_TOKEN = "refresh_token";
	public static final String KEY_ACCESS = "access";
	public static final String KEY_TRIBE = "tribe";
	public static final String KEY_CREATOR = "creator";
	public static final String KEY_CREATOR_ID = "creator_id";
	public static final String KEY_SILENCE = "silence";

	/**
	 * Three distinct mode codes, 1, 2 and 3, so a new mode needs a value not already taken here.
	 */
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLY = 2;
	public static final int MODE_CAMERA = 3;

	public static final String IS_CANCEL_UPDATE = "IS_CANCEL_UPDATE";

	public static final String ACTION_REGISTER_MESSAGE_ARRICE = "xkm_register_message_arrice";

	public static final String XKM_DATA_CHANGED_BROADCAST = "xkm.notice.receiver";
	
	/**
	 * Action strings must stay distinct from one another, because two constants with the same text
	 * could not be told apart by code that matches on the string.
	 */
	public static final String ACTION_NAME_CHANGE = "xkm_action_name_change";
	public static final String ACTION_CERTIFICAITON_CHANGE = "xkm_action_certification_change";
	public static final String ACTION_IM_LOGIN = "xkm.openIM.login";
	public static final String ACTION_TRIBE_MEMBERS_CHANGE = "xkm_action_tribe_members_change";
	
	
	public static final String ACTION_USERINFO_CHANGE = "xkm_action_user_info_change";
	
	public static final String ACTION_NEW_PATIENT_FRIEND = "xkm_action_new_patient_friend";
	
	public static final String ACTION_ICON_CHANGE="xkm_action_icon_change"; 
	
	public static final String ACTION_ACCESS_CHANGE_BROADCAST =  "xkm_access_change_broadcast";//广播消息.改变权限使用
	
	public static final String SHARED_PREFERENCED_AUTHOR_FILE = "SHARED_PREFERENCED_AUTHOR_FILE";
	
	public static final String ACTION_ACCESS_TOKEN_INVALID = "xkm_action_access_token_invalid";

	/**
	 * 最大可选图片
	 */
	public static final int MAX_IMG_SELECTED = 6;
	
	/**
	 * 选择图片的请求码
	 */
	public static int PICK_IMAGE_REQ_CODE = 10001;
	
	/**
	 * 点击添加图片
	 */
	public static final String ADD_IMAGE_PATH_SAMPLE = "add_image_path_sample";
	
	/**
	 * 阿里百川
	 */
	public static final String ALI_IM_KEY="YOUR_ALI_IM_KEY";
	
	public static final String CHOOSE_PATIENT_SELECTION_TYPE="CHOOSE_PATIENT_SELECTION_TYPE";
	
	public static final String PATIENT_IM_KEY="YOUR_PATIENT_IM_KEY";
	/**
	 * 阿里百川图片key
	 */
	public static final String NAMESPACE_IMG_BAICHUAN="xkm";
	
	public static final String UNREAD_SHOTCUT_BROADCAST_RECEIVER="UNREAD_SHOTCUT_BROADCAST_RECEIVER";
	
	public static final int PICK_DEPT_MEMBERS = 1002;


	public static final String XKM_CUSTOMER_CENTER="小科秘";
}
