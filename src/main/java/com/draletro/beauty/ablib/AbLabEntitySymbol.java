package com.draletro.beauty.ablib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为测试对象类添加的注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AbLabEntitySymbol {

    /**
     * 随不同AB方案的特征
     */
    String abLibName() default "";
}
