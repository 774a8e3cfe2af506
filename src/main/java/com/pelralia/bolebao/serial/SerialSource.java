package com.pelralia.bolebao.serial;

/**
 * 提供序列号，实现这个接口以定制序列号提供策略.
 */
public interface SerialSource {

    /**
     * 返回下一个序列号.
     */
    public int next();
}
