package com.lemon.faceu.common.model;

/**
 * A sticker of the emoji library: id, name and the paths of its big and small images (relative
 * to the library's URL prefix).
 */
public class Sticker {

    private int id;
    private String name;
    private String bigImage;
    private String smallImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }
}
