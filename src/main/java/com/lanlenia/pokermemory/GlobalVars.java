/*
 * Holds process-wide mutable state in static fields that activities share: DAO handles, cache
 * directory paths, task and answer lists, layout measurements and database version numbers. Apart
 * from the current user, nothing here assigns these fields, so other code must set them before
 * they are read. MemoryApplication fills the two cache paths at startup. The current user is
 * loaded from userInfoDao on first request and then cached.
 */
package com.lanlenia.pokermemory;

import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.HookInfoDao;
import com.lanlenia.pokermemory.dao.MemoryInfo;
import com.lanlenia.pokermemory.dao.MemoryInfoDao;
import com.lanlenia.pokermemory.dao.MessageInfoDao;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.dao.PositionInfoDao;
import com.lanlenia.pokermemory.dao.RecordInfoDao;
import com.lanlenia.pokermemory.dao.TaskRecordInfo;
import com.lanlenia.pokermemory.dao.TaskRecordInfoDao;
import com.lanlenia.pokermemory.dao.TrainTimeInfoDao;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.dao.UserInfoDao;

import java.util.List;

public class GlobalVars {

    /**
     * Read this only through getCurrentUser(), which fills it on first use.
     */
    private static UserInfo currentUser; //当前登录用户
    public static UserInfoDao userInfoDao; //登录信息数据库操作类
    public static HookInfoDao hookInfoDao;
    public static MemoryInfoDao memoryInfoDao;
    public static RecordInfoDao recordInfoDao;
    public static PositionInfoDao positionInfoDao;
    public static MessageInfoDao messageInfoDao;
    public static TrainTimeInfoDao trainTimeInfoDao;
    public static TaskRecordInfoDao taskRecordInfoDao;

    public static final String URL_CDN = "http://cdn.memory-app.example/";

    /** The app's WeChat app id. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Set once by MemoryApplication.initCachePath and ends with a separator, so file names can be
     * appended directly; positionCachePath is this path plus "position/".
     */
    public static String sdcardCachePath; //图片、文件临时存放路径
    public static String positionCachePath;

    /**
     * hookInfoList, answerList and userAnswerList all hold HookInfo items, so answers and user
     * replies can be compared item by item.
     */
    public static List<HookInfo> hookInfoList; //库中取出的所有列表
    public static List<HookInfo> answerList; //任务答案列表
    public static List<HookInfo> userAnswerList; //用户作答列表
    public static boolean hasFeedback;
    public static List<PositionInfo> positionInfoList;
    public static TaskRecordInfo todayTaskInfo;
    public static List<MemoryInfo> memoryInfoList;
    public static MemoryInfo currentMemoryInfo;
    public static List<UnitInfo> passList; //已过关记忆单元

    public static final int TYPE_STATUS_CUSTOM = 1; //自定义状态

    public static final int readNum = 8;
    public static final int thinkNum = 1;
    public static int widthSourceBorder;
    public static int widthSourceContent;
    public static int heightSourceBorder;
    public static int heightSourceContent;

    public static int widthOriMore; //原始位置：更多按钮
    public static int heightOriMore;
    public static int paddingMore;

    public static int widthFunction; //功能提示宽度
    public static int windowWidth;
    public static int windowHeight;

    /**
     * Both start at Integer.MAX_VALUE rather than zero, so an unassigned value is never below a
     * real version and the two compare equal until one is set.
     */
    public static int oldDBVersion = Integer.MAX_VALUE;
    public static int newDBVersion = Integer.MAX_VALUE;

    public static int lastUnitPos; //上一次点击的记忆单元位置

    /**
     * userInfoDao must be assigned before the first call, or a NullPointerException results. If
     * getMyUser returns null, the cache stays null and the next call queries again.
     */
    public static UserInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = userInfoDao.getMyUser();
        }
        return currentUser;
    }

}
