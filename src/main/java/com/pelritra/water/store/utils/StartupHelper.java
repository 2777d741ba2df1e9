package com.pelritra.water.store.utils;

/**
 * 启动辅助工具（启动页只创建它）
 */
public class StartupHelper {

    /**
     * An empty helper: its only constructor takes nothing and does nothing.
     */
    public StartupHelper() {
    }
}
