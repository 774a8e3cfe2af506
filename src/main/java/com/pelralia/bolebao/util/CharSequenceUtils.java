package com.pelralia.bolebao.util;

/**
 * {@link CharSequence}辅助类
 * 
 */
public class CharSequenceUtils {

    /**
     * 判断该字符串是否是null或者为"",若是,返回true,不是则返回false
     * @param cs 需要检查的字符串
     * @return 判断该字符串是否是null或者为""
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
