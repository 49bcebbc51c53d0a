package com.lanlenia.pokermemory.dao;

/**
 * One row of MemoryTable: a memory subject such as "扑克". data holds its units as a JSON array of
 * UnitInfo.
 */
public class MemoryInfo {
    private String name;
    private String image;
    private int status;
    private String data;

    public MemoryInfo() {
    }

    public MemoryInfo(String name, String image, int status, String data) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
