/*
 * Creates one instance in a static initializer. aspectOf returns it, or throws
 * NoAspectBoundException carrying the recorded failure if creation threw.
 */
package com.pelralia.bolebao.d.aop;

import org.aspectj.lang.NoAspectBoundException;

public class SingleClickAspect {

    public static SingleClickAspect instance = null;

    public static SingleClickAspect aspectOf() {
        if (instance==null) {
            throw new NoAspectBoundException("com.pelralia.bolebao.util.Aop.SingleClickAspect",
                    initError);
        }
        return instance;
    }

    /**
     * Set only when init throws, and left null when creation succeeds, so aspectOf can pass the
     * cause along.
     */
    private static Throwable initError;

    static {
        try {
            init();
        } catch (Throwable e) {
            // 记录初始化失败的原因，在 aspectOf 时抛出
            initError = e;
        }
    }


    private static void  init(){
        instance= new SingleClickAspect();
    }
}
