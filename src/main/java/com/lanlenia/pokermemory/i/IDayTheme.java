package com.lanlenia.pokermemory.i;

/**
 * 日日历主题
 */
public interface IDayTheme {

    /**
     * 假日（日期数字）颜色
     * @return color
     */
    int colorRest();

    /**
     * 工作日（日期数字）颜色
     * @return color
     */
    int colorWork();

    /**
     * 标记日期描述文本颜色
     * @return color
     */
    int colorDesc();

    /**
     * 标记日期颜色（用小圆点表示）
     * @return
     */
    int colorDecor();

    /**
     * 日期文本大小
     *
     * @return size
     */
    int sizeDay();

    /**
     * 标记日期描述文本大小
     *
     * @return size
     */
    int sizeDesc();

    /**
     * 标记日期小圆点大小
     * @return
     */
    int sizeDecor();

    /**
     * 选中日期（用圆形表示）颜色
     *
     * @return color
     */
    int colorSelectDay();

    /**
     * 选中日期浮层颜色
     * @return color
     */
    int colorSelectBG();

    /**
     * 当日（日期数字上方显示小圆点表示）颜色
     *
     * @return color
     */
    int colorToday();

    /**
     * 日期区域高度
     * @return height
     */
    int dateHeight();


    /**
     * 周末日期文本颜色
     * @return color
     */
    int colorWeekend();


    /**
     * 工作日日期文本颜色
     * @return color
     */
    int colorWeekday();

    /**
     * 月日历不属于当前月日期文本颜色
     *
     * @return
     */
    int colorMonthView();

    /**
     * 日期分隔线颜色
     * @return color
     */
    int colorLine();

    /**
     * 日历日期滚动时的滚动效果模式
     *
     * @return
     */
    int smoothMode();


}
