/*
 * Signs a user in through a two-step exchange and then hands off to account setup. A click on the
 * login button sends the trimmed username and password to the "require" call on a worker thread. A
 * 200 reply yields a salt, which is added to the same params map and sent with the "login" call.
 * The parsed result goes to the main-thread handler. The handler either shows the server message,
 * or saves username and sign, starts the "synlogin" sync, and opens the settings page for a
 * result. The shared params map and the username and sign fields link these steps.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelritra.water.store.R;
import com.pelritra.water.store.bean.LoginBackData;
import com.pelritra.water.store.bean.SaltData;
import com.pelritra.water.store.bean.SaltErrData;
import com.pelritra.water.store.bean.SynLoginData;
import com.pelritra.water.store.utils.AppManager;
import com.pelritra.water.store.utils.CookieSyncHelper;
import com.pelritra.water.store.utils.DebugLog;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.ToastUtils;
import com.pelritra.water.store.service.SynLoginService;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout comes from the xUtils ContentView annotation, and views come from ViewInject once
 * x.view().inject runs in onCreate; until then every injected field is null.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.iv_close)                                  // 关闭按钮
    private ImageView closeIcon;
    @ViewInject(R.id.tv_regist)                                 // 注册链接
    private TextView registLink;
    @ViewInject(R.id.bt_login)                                  // 登录按钮
    private Button loginButton;
    @ViewInject(R.id.tv_forget_password)                        // 忘记密码链接
    private TextView forgetPasswordLink;
    @ViewInject(R.id.et_username)                               // 用户名输入框
    private EditText usernameInput;
    @ViewInject(R.id.et_password)                               // 密码输入框
    private EditText passwordInput;

    /**
     * Trimmed input from the last login click; username is also read by the handler, by synLogin
     * and by onResume.
     */
    private String username;
    private String password;
    /**
     * Token from the login reply, saved with the username and then sent with the sync request.
     */
    private String sign;
    /**
     * Created fresh on each login click. The worker adds the salt, and synLogin later puts
     * username again and adds sign, so the sync request also carries the password and salt already
     * in it.
     */
    private Map<String, String> params;

    private SynLoginService.SynLoginBinder synLoginBinder;
    /**
     * Records whether bindService reported success, so onDestroy unbinds only a connection that
     * was made.
     */
    private boolean bound = false;

    /**
     * Once the service binds, its binder is kept and told to start the sync login at once; nothing
     * is done on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synLoginBinder = (SynLoginService.SynLoginBinder) service;
            synLoginBinder.startSynLogin();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Built as a field while the activity is constructed on the main thread, so login results
     * posted from the worker thread are handled where toasts and activity starts can run. Only
     * what 0 is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    LoginBackData loginBackData = (LoginBackData) msg.obj;
                    // status picks the outcome: 0, 2 and 4 only show the server message, and 1 is
                    // success; any other value does nothing.
                    String status = loginBackData.data.status;
                    sign = loginBackData.data.sign;
                    ToastUtils.log("LoginActivity", "LOGIN:/" + loginBackData.toString() + "/" + status + "/" + loginBackData.message);
                    if (status.equals("0")) {
                        ToastUtils.show(LoginActivity.this, loginBackData.message);
                    } else if (status.equals("1")) {
                        // On success the order is save, start the sync, then open the settings
                        // page with request code 66; result code 666 from it closes this screen in
                        // onActivityResult.
                        saveUserInfo(LoginActivity.this, username, sign);   //保存用户信息
                        synLogin(username, sign);                           // 同步登录
                        Intent intent = new Intent(LoginActivity.this, RegistForgetActivity.class);
                        intent.putExtra("Url", "https://id.shop.example/users/setting");
                        startActivityForResult(intent, 66);
                    } else if (status.equals("2")) {
                        ToastUtils.show(LoginActivity.this, loginBackData.message);
                    } else if (status.equals("4")) {
                        ToastUtils.show(LoginActivity.this, loginBackData.message);
                    }
                    break;

            }
        }
    };


    // 保存用户信息
    private void saveUserInfo(Context context, String username, String sign) {
        // Both values go into the "users" preferences; MainActivity.onResume treats the user as
        // signed in only when both username and sign are present.
        PreferenceStore.put(context, "users", "username", username);
        PreferenceStore.put(context, "users", "sign", sign);
        DebugLog.log("LoginActivity", "数据保存成功");
    }

    // 同步登录
    private void synLogin(String username, String sign) {
        // Reuses the map created by the login click, so that click must have run first; it already
        // holds password and salt.
        params.put("username", username);
        params.put("sign", sign);

        // Network work runs off the main thread. The sync reply is parsed, then the sync service
        // is bound, and its connection callback starts the service's own sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String backSynLoginData = CookieSyncHelper.sync(params, "synlogin");

                // 解析backSynLoginData
                SynLoginData synLoginData = parseSynLogin(backSynLoginData);

                Intent intent = new Intent(LoginActivity.this, SynLoginService.class);
                bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            }
        }).start();

    }

    // 第一次请求数据并解析
    private SaltData parseSalt(String json) {
        // Each parse method makes a Gson instance and maps the JSON into its bean type; fields
        // absent from the JSON keep Java defaults.
        Gson gson = new Gson();
        SaltData saltData = gson.fromJson(json, SaltData.class);
        return saltData;
    }

    // 第二次返回数据并解析
    private LoginBackData parseLoginBack(String json) {
        Gson gson = new Gson();
        LoginBackData loginBackData = gson.fromJson(json, LoginBackData.class);
        return loginBackData;
    }

    // 第一次请求数据错误的返回并解析
    private SaltErrData parseSaltErr(String json) {
        // Used when the first reply lacks the code 200 marker, to read its message.
        Gson gson = new Gson();
        SaltErrData saltErrData = gson.fromJson(json, SaltErrData.class);
        return saltErrData;
    }


    // 同步登录解析JSON数据
    private SynLoginData parseSynLogin(String json) {
        Gson gson = new Gson();
        SynLoginData loginData = gson.fromJson(json, SynLoginData.class);
        return loginData;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 666 is acted on; it finishes this activity whatever the request code
        // was.
        switch (resultCode) {
            case 666:
                Log.i("LoginActivity", "666");
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_close:                 // 关闭按钮
                AppManager.finishAll();
                break;
            case R.id.tv_regist:                // 注册
                // Register and forgot-password both open RegistForgetActivity and differ only in
                // the Url extra.
                intent = new Intent(LoginActivity.this, RegistForgetActivity.class);
                intent.putExtra("Url", "https://id.shop.example/register");
                startActivity(intent);
                break;
            case R.id.tv_forget_password:       // 忘记密码
                intent = new Intent(LoginActivity.this, RegistForgetActivity.class);
                intent.putExtra("Url", "https://id.shop.example/getpwd");
                startActivity(intent);
                break;
            case R.id.bt_login:                 // 登录
                username = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                // Only the username is checked; an empty password is still sent.
                if (!username.isEmpty()) {

                    params = new HashMap<String, String>();
                    params.put("username", username);
                    params.put("password", password);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 第一次登录返回的数据
                            String backjson = CookieSyncHelper.request(params, "require");
                            DebugLog.log("LoginActivity", "第一次返回数据:" + backjson);

                            // A plain substring test on the raw reply picks the branch. The parsed
                            // code is then checked again before the salt is used, so a reply that
                            // holds the text but parses to another code sends nothing further.
                            if (backjson.contains("\"code\":200")) {

                                SaltData saltData = parseSalt(backjson);
                                DebugLog.log("LoginActivity", "saltData:" + saltData.toString());
                                if (saltData.code == 200) {
                                    String salt = saltData.data.salt;
                                    // The salt joins username and password in the same map, so the
                                    // login call sends all three.
                                    params.put("salt", salt);

                                    // 第二次返回的数据
                                    String loginBack = CookieSyncHelper.sync(params, "login");
                                    DebugLog.log("LoginActivity", "第二次返回的数据:" + loginBack);

                                    // 解析第二次返回的数据
                                    LoginBackData loginBackData = parseLoginBack(loginBack);

                                    // The result is handed to the handler instead of being handled
                                    // here, because this code runs on the worker thread.
                                    Message msg = Message.obtain();
                                    msg.what = 0;
                                    msg.obj = loginBackData;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                DebugLog.log("LoginActivity", "else");
                                SaltErrData saltErrData = parseSaltErr(backjson);
                                ToastUtils.show(LoginActivity.this, saltErrData.message);
                            }

                        }
                    }).start();
                } else {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before bindListeners, which dereferences the injected views.
        x.view().inject(this);
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if a bind was made, then clears the flag so a second call does nothing.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    // 绑定监听器
    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        registLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordLink.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets result code 12 with the current username, which is null before any
        // login click. MainActivity reads it back for request code 2.
        Intent intent = new Intent();
        intent.putExtra("username", username);
        setResult(12, intent);
    }
}
