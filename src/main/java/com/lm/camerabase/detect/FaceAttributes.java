/*
 * Holds a counted array of category, label and score entries for one face, with string keys for
 * age and gender. copyFrom replaces the array from another instance.
 */
package com.lm.camerabase.detect;

import java.util.Arrays;

/**
 * 人脸属性列表
 **/
public class FaceAttributes {
    public int attributeCount;
    public Attribute[] attributes;

    public static final String AGE_KEY = "age";
    public static final String GENDER_KEY = "gender";

    public static final String MALE_VALUE = "male";
    public static final String GENDER_FEMALE = "female";

    public static class Attribute {
        public String category;
        public String label;
        public float score;

        @Override
        public String toString() {
            return "Attribute{" +
                    "category='" + category + '\'' +
                    ", label='" + label + '\'' +
                    ", score=" + score +
                    '}';
        }
    }

    public void copyFrom(FaceAttributes info) {
        attributeCount = info.attributeCount;
        // The count is copied even when the array is not. A positive count with a null source
        // array leaves attributes null here.
        if (info.attributeCount > 0 && info.attributes != null) {
            attributes = new Attribute[info.attributes.length];
            // arraycopy copies references, so the Attribute objects are shared with the source,
            // not duplicated.
            System.arraycopy(info.attributes, 0, attributes, 0, attributes.length);
        } else {
            attributes = null;
        }
    }

    @Override
    public String toString() {
        return "CvFaceAttribute{" +
                "attribute_count=" + attributeCount +
                ", arrayAttribute=" + Arrays.toString(attributes) +
                '}';
    }
}
