package com.pelritra.water.store.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 版本检查（启动页只创建它，更新检查在MainActivity中进行）
 */
public class VersionChecker {

    /**
     * Accepts a context, a handler and a progress dialog, but ignores all three and keeps no
     * state.
     */
    public VersionChecker(Context context, Handler handler, ProgressDialog progressDialog) {
    }
}
