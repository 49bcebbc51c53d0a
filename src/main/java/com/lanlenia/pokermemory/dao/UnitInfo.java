/*
 * Holds one unit's display data (text, icon, timings, type and a bit-flag status) and converts it
 * to and from JSON. getUnitInfo and getUnitInfoList read the JSON form. toString and
 * getUnitInfoListStr write it with the same twelve keys, so text from getUnitInfoListStr can be
 * parsed as a JSONArray and read back by getUnitInfoList. vid is not part of that form. getVid
 * instead resolves it at call time through the online config, keyed by nameOnline.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitInfo implements Serializable {
	// 类型，Question，Vedio
	public static final int TYPE_QUESTION = 0;
	/**
	 * Each type counts up from the one before: TYPE_QUESTION 0, TYPE_VEDIO 1, TYPE_HOOK 2.
	 */
	public static final int TYPE_VEDIO = TYPE_QUESTION + 1;
	public static final int TYPE_HOOK = TYPE_VEDIO + 1;
	// 状态1：有图；2：有关键词；4：有位置；8：显示锁；16：显示完成；32：显示特效；64：有指引点；128：链接图
	public static final int STATUS_IMAGE = 1;
	/**
	 * Doubling keeps each flag a separate bit. This lets several flags share one int, set with
	 * addStatus and tested with checkStatus.
	 */
	public static final int STATUS_WORD = STATUS_IMAGE * 2;
	public static final int STATUS_POS = STATUS_WORD * 2;
	public static final int STATUS_LOCK = STATUS_POS * 2;
	public static final int STATUS_COMPLETE = STATUS_LOCK * 2;
	public static final int STATUS_EFFECT = STATUS_COMPLETE * 2;
	public static final int STATUS_LINKPOINT = STATUS_EFFECT * 2;
	public static final int STATUS_LINKIMAGE = STATUS_LINKPOINT * 2;
	private String title;// 标题
	private String content;// 内容
	private String icon;// 显示icon的名字
	private String vid;// 视频id
	private int status;// 见上面注释
	private int count;// 初始显示的碎片数
	private int dur1;// 应该显示的时间
	private int dur2;// 允许思考的时间
	private int type;// 见上面注释
	private int star = 0;// 难易程度，默认0
	private String nameOnline;
	private String posName;
	private int posStart = 0;

	public UnitInfo() {
	}

	/**
	 * star, posName and posStart keep their field defaults and vid stays null, because this
	 * constructor does not set them.
	 */
	public UnitInfo(String title, String content, String icon, int type,
			int status, int count, int dur1, int dur2, String nameOnline) {
		setTitle(title);
		setContent(content);
		setIcon(icon);
		setStatus(status);
		setCount(count);
		setDur1(dur1);
		setDur2(dur2);
		setType(type);
		setNameOnline(nameOnline);
	}

	public UnitInfo(String title, String content, String icon, int type,
			int status, int count, int dur1, int dur2) {
		// Chains to the nine-argument form with a null nameOnline. getVid then returns whatever
		// setVid stored, or the fixed default when that is blank.
		this(title, content, icon, type, status, count, dur1, dur2, null);
	}

	/**
	 * 判断有无类型
	 * 
	 * @param status
	 * @return
	 */
	public boolean checkStatus(int status) {
		// Returns true when any bit of the argument is set in this.status. With status 5
		// (STATUS_IMAGE|STATUS_POS), checkStatus(STATUS_POS) computes 5&4=4 and returns true,
		// while checkStatus(STATUS_WORD) computes 5&2=0 and returns false. A mask of several flags
		// passes if any one of them is set.
		return (this.status & status) > 0;
	}

	/* 添加状态 */
	public void addStatus(int status) {
		this.status = this.status | status;
	}

	/* 删除状态 */
	public void deleteStatus(int status) {
		// & ~status clears only the given bits and keeps the rest; for example, 5 with
		// STATUS_IMAGE removed becomes 4.
		this.status = this.status & ~status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDur1() {
		return dur1;
	}

	public void setDur1(int dur1) {
		this.dur1 = dur1;
	}

	public int getDur2() {
		return dur2;
	}

	public void setDur2(int dur2) {
		this.dur2 = dur2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 从json转换成UnitInfo
	 * 
	 * @param json
	 *            json格式的UnitInfo
	 * @return
	 */
	public static UnitInfo getUnitInfo(JSONObject json) {
		// Numeric fields are read with 0 as the fallback value given to JsonUtil.getInt. vid is
		// never read from the JSON.
		if (json == null) {
			return null;
		} else {
			UnitInfo unitInfo = new UnitInfo();
			unitInfo.setTitle(JsonUtil.getRawString("title", json));
			unitInfo.setContent(JsonUtil.getRawString("content", json));
			unitInfo.setIcon(JsonUtil.getRawString("icon", json));
			unitInfo.setStatus(JsonUtil.getInt("status", json, 0));
			unitInfo.setCount(JsonUtil.getInt("count", json, 0));
			unitInfo.setDur1(JsonUtil.getInt("dur1", json, 0));
			unitInfo.setDur2(JsonUtil.getInt("dur2", json, 0));
			unitInfo.setStar(JsonUtil.getInt("star", json, 0));
			unitInfo.setType(JsonUtil.getInt("type", json, 0));
			unitInfo.setPosName(JsonUtil.getRawString("posName", json));
			unitInfo.setPosStart(JsonUtil.getInt("posStart", json, 0));
			unitInfo.setNameOnline(JsonUtil.getRawString("nameOnline", json));
			return unitInfo;
		}

	}

	/**
	 * 将json转成UnitInfo列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<UnitInfo> getUnitInfoList(JSONArray jsonArray) {
		List<UnitInfo> list = null;
		// A null or empty array returns null rather than an empty list, so callers must check for
		// null. Elements are converted in order, and an element that getUnitInfo turns into null
		// is still added.
		int length = jsonArray != null ? jsonArray.length() : 0;
		if (length < 1) {
			return null;
		} else {
			list = new ArrayList<UnitInfo>();
			for (int i = 0; i < length; i++) {
				UnitInfo unitInfo = getUnitInfo(JsonUtil.getObject(i,
						jsonArray));
				list.add(unitInfo);
			}
		}

		return list;
	}

	public static String getUnitInfoListStr(List<UnitInfo> unitInfoList) {
		if (unitInfoList == null || unitInfoList.size() == 0) {
			// Returns null for a null or empty list. Otherwise the first element is written
			// without a leading comma and each later one with a comma, so two units give
			// [{...},{...}].
			return null;
		}
		int len = unitInfoList.size();
		String listStr = "[";
		listStr += unitInfoList.get(0).toString();
		for (int i = 1; i < len; i++) {
			listStr += "," + unitInfoList.get(i).toString();
		}
		listStr += "]";
		return listStr;
	}

	@Override
	public String toString() {
		// The JSON is built by hand. String values are quoted and escaped by JSONObject.quote, and a
		// null field becomes the empty string. vid is not written.
		String title = "\"title\":" + JSONObject.quote(getTitle());
		String content = ",\"content\":" + JSONObject.quote(getContent());
		String icon = ",\"icon\":" + JSONObject.quote(getIcon());
		String status = ",\"status\":" + getStatus();
		String count = ",\"count\":" + getCount();
		String dur1 = ",\"dur1\":" + getDur1();
		String dur2 = ",\"dur2\":" + getDur2();
		String star = ",\"star\":" + getStar();
		String type = ",\"type\":" + getType();
		String posName = ",\"posName\":" + JSONObject.quote(getPosName());
		String posStart = ",\"posStart\":" + getPosStart();
		String nameOnline = ",\"nameOnline\":" + JSONObject.quote(getNameOnline());
		String unitInfoStr = "{" + title + content + icon + status + count
				+ dur1 + dur2 + star + type + posName + posStart + nameOnline
				+ "}";
		return unitInfoStr;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getVid() {
		// When nameOnline is set, the online config value for that key overwrites vid on every
		// call, which discards any value from setVid. UnitActivity.instance supplies the Context
		// for the lookup.
		if (StringUtil.isNotBlank(nameOnline)) {
			vid = OnlineConfigAgent.getInstance().getConfigParams(
					UnitActivity.instance, nameOnline);
		}
		// A blank result, whether from the online config or from an unset vid, is replaced by a
		// fixed default id, which is also stored in vid.
		if (StringUtil.isBlank(vid))
			vid = "XMjc4NjE5NTAw";
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getNameOnline() {
		return nameOnline;
	}

	public void setNameOnline(String nameOnline) {
		this.nameOnline = nameOnline;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public int getPosStart() {
		return posStart;
	}

	public void setPosStart(int posStart) {
		this.posStart = posStart;
	}
}
