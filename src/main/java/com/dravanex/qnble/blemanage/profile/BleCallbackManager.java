/*
 * Keeps one process-wide EnableCallBack in a lazily created singleton, so code that sets the
 * callback and code that later reads it use the same slot.
 */
package com.dravanex.qnble.blemanage.profile;

public class BleCallbackManager {
    private volatile static BleCallbackManager instance = null;
    private EnableCallBack enableCallBack;

    private BleCallbackManager() {

    }

    public static BleCallbackManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (BleCallbackManager.class) {
                if (instance == null) {
                    instance = new BleCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取回调的接口
     *
     * @return 回调接口的地址
     */
    public EnableCallBack getEnableCallBack() {
        return enableCallBack;
    }

    /**
     * @param enableCallBack 代码端的回调接口地址
     */
    public void setEnableCallBack(EnableCallBack enableCallBack) {
        // Replaces any earlier callback; passing null clears it, and getEnableCallBack then
        // returns null.
        this.enableCallBack = enableCallBack;
    }


}
