package com.lanlenia.pokermemory.dao;

/**
 * A date the calendar marks: month runs 1-12, rest > 0 means the day's tasks are done, and info
 * is the text shown for the date.
 */
public class CalendarInfo {
    public int year;
    public int month;
    public int day;
    public int rest;
    public String info;

    public CalendarInfo() {
    }

    public CalendarInfo(int year, int month, int day, String info) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.info = info;
    }
}
