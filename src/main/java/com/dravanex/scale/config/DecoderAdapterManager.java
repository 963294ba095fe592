/*
 * Process-wide registry for two separate Wi-Fi sending callbacks, one per interface type, which
 * are implemented elsewhere and registered through the setters. Getters return whatever was last
 * set, and there is no link between the two slots.
 */
package com.dravanex.scale.config;

/**
 *  获取秤解码接口的管理类
 */
public class DecoderAdapterManager {


    private DecoderAdapterManager() {
    }

    /**
     * The nested class is loaded on the first getInstance call, so the single instance is built
     * lazily at that point.
     */
    private static class SingletonHolder {
        private static DecoderAdapterManager instance = new DecoderAdapterManager();
    }

    public static DecoderAdapterManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null until setDoubleDecoderAdapter runs, and a later set replaces the earlier adapter.
     */
    private DoubleDecoderAdapter doubleDecoderAdapter;

    /**
     * 设置双频的解码接口
     */
    public void setDoubleDecoderAdapter(DoubleDecoderAdapter doubleDecoderAdapter) {
        this.doubleDecoderAdapter = doubleDecoderAdapter;
    }

    /**
     * 获取双频的解码接口
     */
    public DoubleDecoderAdapter getDoubleDecoderAdapter() {
        return doubleDecoderAdapter;

    }


    /**
     * Null until setDoubleWspDecoderAdapter runs, and it is kept independently of
     * doubleDecoderAdapter.
     */
    private DoubleWspDecoderAdapter doubleWspDecoderAdapter;

    public DoubleWspDecoderAdapter getDoubleWspDecoderAdapter() {
        return doubleWspDecoderAdapter;
    }

    public void setDoubleWspDecoderAdapter(DoubleWspDecoderAdapter doubleWspDecoderAdapter) {
        this.doubleWspDecoderAdapter = doubleWspDecoderAdapter;
    }

}
