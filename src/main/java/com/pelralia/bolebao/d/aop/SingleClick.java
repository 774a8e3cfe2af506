/*
 * Marks methods with a runtime-visible interval value that defaults to 1000.
 */
package com.pelralia.bolebao.d.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理快速点击问题
 * Target(ElementType.METHOD)  方法           就是说这个注解是用来标注一个方法的
 * Retention(RetentionPolicy.RUNTIME)         注解运行时起作用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {

    /**
     * Readable at run time through reflection; the default of 1000 applies when a method's
     * annotation leaves it out.
     */
    public long interval() default 1000L;
}
