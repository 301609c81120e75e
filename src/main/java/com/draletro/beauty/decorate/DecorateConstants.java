/*
 * Holds ten int decorate type codes, 0 through 9, and a bundle key for the chosen media's describe
 * text; PictureDecorateFragment writes that same key as a literal, so the two must stay equal.
 */
package com.draletro.beauty.decorate;

public class DecorateConstants {
    public static final int DECORATE_TYPE_0 = 0x00;
    public static final int DECORATE_TYPE_1 = 0x01;
    public static final int DECORATE_TYPE_2 = 0x02;
    public static final int DECORATE_TYPE_3 = 0x03;
    public static final int DECORATE_TYPE_4 = 0x04;
    public static final int DECORATE_TYPE_5 = 0x05;
    public static final int DECORATE_TYPE_6 = 0x06;
    public static final int DECORATE_TYPE_7 = 0x07;
    public static final int DECORATE_TYPE_8 = 0x08;
    public static final int DECORATE_TYPE_9 = 0x09;

    public static final String DESCRIBE_TEXT_KEY = "choosed_media_describe_text";
}
