package com.lanlenia.pokermemory.i;

/**
 * 周日历主题
 */
public interface IWeekTheme {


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
     * 周日历顶部分隔线颜色
     * @return
     */
    int colorTopLine();

    /**
     * 周日历底部分隔线颜色
     * @return
     */
    int colorBottomLine();

    /**
     * 周日历线条粗细
     * @return
     */
    int sizeLine();

    /**
     * 文本字体大小
     * @return
     */
    int sizeText();

    /**
     * 周历底色
     * @return
     */
    int colorWeekView();

}
