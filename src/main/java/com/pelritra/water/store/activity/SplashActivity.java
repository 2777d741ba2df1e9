/*
 * Splash screen that sets up StatService analytics, creates its helpers, then waits one second on
 * a background thread. After the wait it opens MainActivity, or GuideActivity if the
 * has_finish_guide flag is not set, and finishes itself. The stored username and sign are passed
 * on only when both exist. onPause and onResume report to StatService.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.ActivityHelper;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.StartupHelper;
import com.pelritra.water.store.utils.VersionChecker;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 启动页面
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends Activity {
    private ActivityHelper activityHelper; // 窗口辅助工具
    private Handler handler; //自定义handler
    private boolean started = false; // 是否已经进入app的标识
    private ProgressDialog proDlg;
    private StartupHelper startupHelper;
    private VersionChecker versionChecker;

    // 初始化组件
    private void initComponents() {
        handler = new Handler();
        this.proDlg = new ProgressDialog(this);
        this.proDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.proDlg.setIndeterminate(false);
        this.activityHelper = new ActivityHelper(SplashActivity.this);
        this.startupHelper = new StartupHelper();
        // The version checker gets the same handler and progress dialog that this screen creates.
        this.versionChecker = new VersionChecker(this, this.handler, this.proDlg);
    }

    // 启动页显示1秒钟后进入MainActivity
    private void startMainDelayed() {
        // The one-second wait runs on a plain background thread so the UI thread stays free while
        // the splash layout is shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // 读取SharedPreferences中需要的数据
                    boolean hasFinishGuide = PreferenceStore.getBoolean(getApplicationContext(), "config", "has_finish_guide", false);
                    Intent intent = new Intent();
                    // The guide flag defaults to false, so a first launch with no stored flag goes
                    // to GuideActivity.
                    intent.setClass(getApplicationContext(), hasFinishGuide ? MainActivity.class : GuideActivity.class);
                    String username = PreferenceStore.getString(SplashActivity.this, "users", "username", null);
                    String sign = PreferenceStore.getString(SplashActivity.this, "users", "sign", null);
                    // If only one of the two values is stored, neither is passed on.
                    if (username != null && sign != null) {
                        intent.putExtra("username", username);
                        intent.putExtra("sign", sign);
                    }
                    // Back during the wait has already closed the splash: then nothing starts.
                    if (!isFinishing()) {
                        startActivity(intent);
                        finish();
                    }
                } catch (InterruptedException e) {
                    // If the thread is interrupted during the wait, no next screen is started and
                    // the splash stays open.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        x.view().inject(this);

        // 集成百度统计
        StatService.setAppChannel(this, "", true);
        StatService.setLogSenderDelayed(10);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        StatService.setSessionTimeOut(30);

        initComponents();

        // 启动页显示1秒钟后进入MainActivity
        startMainDelayed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume are paired so StatService can time the page's visible session.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d("SplashActivity onStart", "onStart");
        super.onStart();
    }
}
