package com.draletro.beauty.ablib;

/**
 * AB实验类接口
 */
public interface AbEntity {

    /**
     * @return 实验的AbLabEntitySymbol注解的值，用于数据存储
     */
    String getKey();
}
