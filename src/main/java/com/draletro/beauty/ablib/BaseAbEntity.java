/*
 * Gives lab entities a getKey that reads abLibName from the class annotation once and caches it.
 */
package com.draletro.beauty.ablib;

/**
 * AB实验基类
 */
abstract class BaseAbEntity implements AbEntity {

    private String key;

    @Override
    public String getKey() {
        if (key == null) {
            key = getClass().getAnnotation(AbLabEntitySymbol.class).abLibName();
        }
        return key;
    }
}
