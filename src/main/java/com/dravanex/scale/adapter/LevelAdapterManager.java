/*
 * Process-wide holder for a single FatAndBmiLevelAdapter that callers register with
 * setLevelAdapter and later read back with getLevelAdapter.
 */
package com.dravanex.scale.adapter;

public class LevelAdapterManager {


    private LevelAdapterManager() {
    }

    public static LevelAdapterManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Stays null until setLevelAdapter is called, so getLevelAdapter returns null before then.
     */
    private FatAndBmiLevelAdapter mLevelAdapter;


    /**
     * The instance is created only when getInstance first touches this nested class.
     */
    private static class SingletonHolder {
        private static LevelAdapterManager instance = new LevelAdapterManager();
    }

    public FatAndBmiLevelAdapter getLevelAdapter() {
        return mLevelAdapter;
    }

    public void setLevelAdapter(FatAndBmiLevelAdapter mLevelAdapter) {
        this.mLevelAdapter = mLevelAdapter;
    }
}
