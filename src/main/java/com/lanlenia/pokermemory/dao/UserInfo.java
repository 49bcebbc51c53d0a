/*
 * Holds one user's profile as received from a server or stored locally, with flags kept as bits in
 * one int, times as epoch milliseconds and preferences as a JSON string. createData and createList
 * build instances from JSON. The status methods set, clear and test bits. The setting methods
 * parse the setting string, change one key and write the text back. checkSettingOldVersion resets
 * that string when its version key is below 1 and then persists the object through the shared DAO;
 * instances order by creation time.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable, Comparable<UserInfo>{
	public static final String SETTING_VERSION = "setting_version";
	public static final String SETTING_DIRECTION = "setting_direction";
	public static final String SETTING_SPECIAL = "setting_special";

	/**
	 * Each status flag is a single bit so several can be held at once; 0x0001|0x0004 gives 5, a
	 * user who is both the current user and VIP.
	 */
	public static int STATUS_ME = 0x0001;
	public static int STATUS_NOT_SEND = 0x0002;
	public static int STATUS_VIP = 0x0004;
	public static int STATUS_CONTACTS = 0x0008;

	/**
	 * 用户ID
	 */
	private int uid = -1;

	private int status;
	private String username = "";
	private String nickname = "";
	private int sex;
	private String avatar = "";
	private String sign = "";
	private String setting = "";
	private String message = "";
	private int count = 0;
	/**
	 * Both times are epoch milliseconds and stay 0 until set, and a zero vipTime makes isVip
	 * false.
	 */
	private long vipTime;
	private long createTime;

	/**
	 * Copies JSON keys onto a new instance; username and loginType are never read here, so they
	 * keep "" and "equip", and the "content" key becomes the message.
	 */
	public static UserInfo createData(JSONObject jsonObject) {
		UserInfo userInfo = new UserInfo();
		userInfo.setAvatar(JsonUtil.getRawString("avatar", jsonObject));
		userInfo.setSex(JsonUtil.getInt("sex", jsonObject));
		userInfo.setSign(JsonUtil.getRawString("sign", jsonObject));
		userInfo.setUid(JsonUtil.getInt("uid", jsonObject));
		userInfo.setNickname(JsonUtil.getRawString("nickname", jsonObject));
		userInfo.setCount(JsonUtil.getInt("count", jsonObject));
		userInfo.setStatus(JsonUtil.getInt("status", jsonObject));

		String createTimeStr = JsonUtil.getRawString("create_time", jsonObject);
		// A blank or absent date is skipped and a string the format cannot parse is only logged,
		// so in either case createTime stays 0.
		if (StringUtil.isNotBlank(createTimeStr)) {
			try {
				userInfo.setCreateTime(TimeUtil.formatDefaultSecond.parse(createTimeStr).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The same local is reused for the VIP expiry string, which is parsed the same way into
		// vipTime.
		createTimeStr = JsonUtil.getRawString("vip_time", jsonObject);
		if (StringUtil.isNotBlank(createTimeStr)) {
			try {
				userInfo.setVipTime(TimeUtil.formatDefaultSecond.parse(createTimeStr).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		userInfo.setMessage(JsonUtil.getRawString("content", jsonObject));
		
		return userInfo;
	}

	public static List<UserInfo> createList(JSONArray jsonArray) {
		List<UserInfo> list = new ArrayList<>();
		// A null array yields an empty list instead of failing.
		int length = jsonArray != null ? jsonArray.length() : 0;

		for (int i = 0; i < length; i++) {
			list.add(createData(JsonUtil.getObject(i, jsonArray)));
		}

		return list;
	}

	public boolean checkStatus(int status) {
		// True when any of the given bits is set: with status 5, checkStatus(STATUS_VIP) gives
		// 5&4=4, so true, while checkStatus(STATUS_CONTACTS) gives 5&8=0, so false.
		return (this.status & status) > 0;
	}

	public void addStatus(int status) {
		this.status |= status;
	}

	public void deleteStatus(int status) {
		// Clears only the given bits, leaving the others: 5 & ~1 leaves 4.
		this.status &= ~status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public String getSexStr(){
		// Only 2 maps to 女; 1, the default 0 and any other value all show 男.
		return sex==2 ? "女" : "男";
	}
	
	public void setSexStr(String s) {
		// Text other than the two labels leaves sex unchanged.
		if("男".equals(s)) {
			sex = 1;
		} else if("女".equals(s)) {
			sex = 2;
		}
	}


	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 是否是当前登录用户
	 */
	private boolean isLogin = false;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		isLogin = login;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public int compareTo(UserInfo info) {
		// Ascending by creation time; UserInfoDao reverses the sorted contacts to put the newest
		// first.
		return Long.compare(getCreateTime(), info.getCreateTime());
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getVipTime() {
		return vipTime;
	}

	public void setVipTime(long vipTime) {
		this.vipTime = vipTime;
	}
	
	private String loginType = "equip";
	
	public String getLoginType() {
		return loginType;
	}
	
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public boolean isVip() {
		// VIP holds only while the current time is before vipTime, so a zero or past expiry means
		// not VIP.
		return (System.currentTimeMillis() < getVipTime());
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public void checkSettingOldVersion() {
		int version = getIntSetting(SETTING_VERSION);
		// A missing or pre-1 version counts as old; setSetting(null) discards the old keys before
		// version 1 is written, then update writes the whole record and inserts it if no row
		// matched.
		if (version < 1) {
			setSetting(null);
			updateSetting(SETTING_VERSION, 1);
			GlobalVars.userInfoDao.update(this);
		}
	}

	public static int UID_SEC = 28;

	public void updateSetting(String setting, boolean val) {
		// Read-modify-write of the whole settings string: the current text is parsed, one key is
		// added or replaced, and the object is serialised back; when the parse yields null a new
		// object is started, so nothing from the old text survives.
		JSONObject object = JsonUtil.GetJsonObject(this.setting);
		if (object == null) {
			object = new JSONObject();
		}

		try {
			object.put(setting, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setSetting(object.toString());
	}

	/**
	 * Same read-modify-write as the boolean overload, storing an int.
	 */
	public void updateSetting(String setting, int val) {
		JSONObject object = JsonUtil.GetJsonObject(this.setting);
		if (object == null) {
			object = new JSONObject();
		}

		try {
			object.put(setting, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setSetting(object.toString());
	}

	/**
	 * Same read-modify-write again, nesting a JSON object under the key.
	 */
	public void updateSetting(String setting, JSONObject val) {
		JSONObject object = JsonUtil.GetJsonObject(this.setting);
		if (object == null) {
			object = new JSONObject();
		}

		try {
			object.put(setting, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setSetting(object.toString());
	}

	public boolean getBooleanSetting(String setting) {
		// Each read parses the full settings string again, because no parsed copy is kept.
		return JsonUtil.getBoolean(setting, JsonUtil.GetJsonObject(this.setting));
	}

	public int getIntSetting(String setting) {
		return JsonUtil.getInt(setting, JsonUtil.GetJsonObject(this.setting));
	}

	public JSONObject getObjectSetting(String setting) {
		return JsonUtil.getObject(setting, JsonUtil.GetJsonObject(this.setting));
	}

}
