/*
 * Hosts the store's main screen: four tab pages in a ViewPager driven by a bottom RadioGroup, a
 * left slide-out menu of account links, and a cart count. onCreate injects views, builds the menu,
 * wires the tabs and starts an update check behind a progress dialog. Tab checks and page swipes
 * keep each other in step, and a page loads its content whenever its tab becomes checked. onResume
 * refreshes the signed-in name from preferences and registers the cart count receiver; onPause
 * unregisters it. Results from login, settings and other screens switch tabs or change the login
 * label.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.pelritra.water.store.R;
import com.pelritra.water.store.pager.BasePager;
import com.pelritra.water.store.pager.impl.ButlerPager;
import com.pelritra.water.store.pager.impl.CategoryPager;
import com.pelritra.water.store.pager.impl.CloudPager;
import com.pelritra.water.store.pager.impl.ShuiPager;
import com.pelritra.water.store.utils.PreferenceStore;
import com.pelritra.water.store.utils.ScreenUtils;
import com.pelritra.water.store.service.CartService;
import com.pelritra.water.store.view.SlideMenuLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Only the three ViewInject fields come from xUtils injection in onCreate; the menu fields are
 * filled by bindMenuViews from the inflated menu layout.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @ViewInject(R.id.viewpager)                             // 主内容
    private ViewPager viewPager;
    @ViewInject(R.id.rg)                                    // 底部TAB标签导航条
    private RadioGroup tabGroup;
    @ViewInject(R.id.ll_main_cart_menu)
    private ImageView cartMenuIcon;                         // 购物车按钮

    /**
     * Shown in onCreate and dismissed only by UpdateCallback when the update check completes.
     */
    private ProgressDialog progressDialog;                  // 更新提示框
    private ArrayList<BasePager> pages;                     // 主页面容器
    private CartCountReceiver cartReceiver;
    private Context context;                                // 上下文
    private SlideMenuLayout sideMenu;                       // 侧滑菜单
    /**
     * Holds either the exact label "登录/注册" or a username; onClick compares against that label to
     * decide whether the user is signed in.
     */
    private TextView loginText;                             // 登录/注册
    private RelativeLayout balanceLayout;                   // 我的余额
    private RelativeLayout accountDetailsLayout;            // 股账明细
    private RelativeLayout accountLayout;                   // 我的股账
    private RelativeLayout cartsLayout;                     // 购物车
    private TextView cartNumText;                           // 购物车数量
    private RelativeLayout orderLayout;                     // 我的订单
    private RelativeLayout settingLayout;                   // 设置
    private View menuView;
    private int screenWidth = 0;                            // 屏幕宽度
    /**
     * Milliseconds of the last back press that showed the toast; starting at 0 means the first
     * press always shows it.
     */
    private long lastBackPressTime = 0;                     // 上次按下Back键的时间


    // 初始化绑定侧滑菜单视图
    private void bindMenuViews(View view) {

        // These views live in the menu layout, not the activity's, so they are looked up on the
        // inflated view; all of them share this activity's onClick.
        ImageView userIcon = (ImageView) view.findViewById(R.id.iv_mine_user_icon);
        loginText = (TextView) view.findViewById(R.id.tv_login);

        balanceLayout = (RelativeLayout) view.findViewById(R.id.rl_balance);
        accountDetailsLayout = (RelativeLayout) view.findViewById(R.id.rl_account_details);
        accountLayout = (RelativeLayout) view.findViewById(R.id.rl_account);
        cartsLayout = (RelativeLayout) view.findViewById(R.id.rl_carts);
        cartNumText = (TextView) view.findViewById(R.id.tv_nums);
        orderLayout = (RelativeLayout) view.findViewById(R.id.rl_order);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_setting);

        userIcon.setOnClickListener(this);
        loginText.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        accountDetailsLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        cartsLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }


    private void initData() {
        // context must be set before initSideMenu, which uses it for the screen size, the inflater
        // and the menu.
        context = MainActivity.this;

        // 初始化侧滑菜单
        initSideMenu();

        // 从登陆界面接收传送的数据 并填入登录/注册项
        Intent intent = getIntent();
        // A username extra from the launching intent replaces the label; onResume may overwrite it
        // later from preferences.
        if (intent != null) {
            String username = intent.getStringExtra("username");
            if (username != null) {
                loginText.setText(username);
            }
        }
    }

    // 初始化TAB
    private void initTabs() {

        // The first tab is checked before the listener is attached, so no change callback fires;
        // page 0 is loaded explicitly below.
        tabGroup.check(R.id.rb_mall);

        initPages();

        viewPager.setAdapter(new TabPagerAdapter());

        // 设置第一个子页面的数据
        pages.get(0).loadContent();

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View view = group.findViewById(checkedId);
                // The button's child index is used as the page index, so the group's children must
                // follow the order of the pages list; for example, the third child selects
                // CloudPager at index 2.
                int position = group.indexOfChild(view);
                // 直接切换页面，不使用平滑滚动
                viewPager.setCurrentItem(position, false);
                // Content is loaded on every tab change, not only the first time a page is shown.
                pages.get(position).loadContent();
            }
        });

        // Swipes come back through onPageSelected, which checks the matching tab.
        viewPager.setOnPageChangeListener(this);
    }

    // 初始化侧滑菜单
    private void initSideMenu() {

        // 获取屏幕尺寸
        screenWidth = ScreenUtils.getScreenSize(context)[0];

        // 侧滑菜单布局
        menuView = LayoutInflater.from(context).inflate(R.layout.left_menu_layout, null);
        bindMenuViews(menuView);
        sideMenu = SlideMenuLayout.create((Activity) context, SlideMenuLayout.SlideDirection.LEFT);
        sideMenu.attachTo((Activity) context, menuView);
        // The menu takes 80% of the screen width; for example, 1080 px gives 1080 * 8 / 10 = 864
        // px, with the multiplication done first so the integer division loses no fraction.
        sideMenu.setMenuWidth(screenWidth * 8 / 10);

        // 侧滑菜单开关按钮
        Button slideMenuButton = (Button) findViewById(R.id.btn_left);
        slideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the menu and does nothing when it is already open.
                if (!sideMenu.isOpen()) {
                    sideMenu.open();
                }
            }
        });
    }

    // 绑定购物车图标监听器
    private void bindCartIcon() {
        cartMenuIcon.setOnClickListener(this);
    }

    // 初始化主页面
    private void initPages() {
        // This order fixes the page positions 0 to 3 that onPageSelected and onActivityResult rely
        // on; the last entry is the butler page.
        pages = new ArrayList<BasePager>();
        pages.add(new ShuiPager(this));
        pages.add(new CategoryPager(this));
        pages.add(new CloudPager(this));
        pages.add(new ButlerPager(this));
    }

    // 注册购物车广播接收器
    private void registerCartReceiver(MainActivity mainActivity) {
        // Called from each onResume, so a new receiver is created and registered each time,
        // relying on onPause to unregister the previous one; the cart service is started each time
        // as well.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.updateUI");
        cartReceiver = new CartCountReceiver();
        mainActivity.registerReceiver(cartReceiver, filter);

        // 启动购物车后台服务
        Intent intent = new Intent(mainActivity, CartService.class);
        mainActivity.startService(intent);
    }


    // 购物车广播接收器
    public class CartCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count comes from the cartNumber extra of an action.updateUI broadcast; a bundle
            // without that key reads as 0.
            int cartNumber = intent.getExtras().getInt("cartNumber");
            cartNumText.setText(String.valueOf(cartNumber));
        }
    }

    /**
     * Exposes the menu built in initSideMenu; it stays null until onCreate has run initData.
     */
    public SlideMenuLayout getSideMenu() {
        return sideMenu;
    }

    @Override
    public void onPageSelected(int position) {

        // Maps a swiped-to page back to its tab. Checking a different tab fires the listener from
        // initTabs, which also loads that page's content.
        switch (position) {
            case 0:
                tabGroup.check(R.id.rb_mall);
                break;
            case 1:
                tabGroup.check(R.id.rb_category);
                break;
            case 2:
                tabGroup.check(R.id.rb_cloud);
                break;
            case 3:
                tabGroup.check(R.id.rb_butler);
                break;
            default:
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Each BasePager owns one rootView, which is added and removed as the pager needs it. The view
     * itself is returned as the key object, so isViewFromObject is an identity check.
     */
    class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BasePager pager = pages.get(position);

            container.addView(pager.rootView);

            return pager.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {

            return v == obj;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code first, then on the request code. 11 closes the menu and
        // returns to the first tab. 12 from login (request 2) returns to the first tab and shows
        // the name, and 12 from request 55 shows the butler tab. 13 restores the signed-out label.
        switch (resultCode) {
            case 11:
                if (sideMenu.isOpen()) {
                    sideMenu.close();
                }
                tabGroup.check(R.id.rb_mall);
                break;
            case 12:
                Log.i("MainActivity", "12");
                if (requestCode == 2) {
                    tabGroup.check(R.id.rb_mall);
                    String username = data.getStringExtra("username");
                    if (username != null) {
                        loginText.setText(username);
                    }
                } else if (requestCode == 55) {
                    Log.i("MainActivity", "rb_butler");
                    tabGroup.check(R.id.rb_butler);
                    // pages.size() - 1 is index 3, the ButlerPager. It is reloaded here because
                    // checking an already checked tab fires no change.
                    pages.get(pages.size() - 1).loadContent();
                }
                break;
            case 13:
                loginText.setText("登录/注册");
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_main_cart_menu:                                                // 购物车
            case R.id.rl_carts:
                Intent intent = new Intent(this, CartActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_mine_user_icon:
            case R.id.tv_login:                                                         // 登录/注册
                // Only the exact label text marks the signed-out state; any other text counts as a
                // username and opens the account settings page instead.
                if (loginText.getText().toString().trim().equals("登录/注册")) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("Url", "https://id.shop.example/users/setting");
                    startActivity(intent);
                }
                break;
            case R.id.rl_balance:                                                       // 我的余额
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("Url", "https://pay.shop.example/");
                startActivity(intent);
                break;
            case R.id.rl_account_details:                                               // 股账明细
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("Url", "https://pay.shop.example/charge/lists");
                startActivity(intent);
                break;
            case R.id.rl_order:                                                         // 我的订单
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("Url", "https://my.shop.example/orders");
                startActivity(intent);
                break;
            case R.id.rl_account:                                                       // 我的股账
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("Url", "https://id.shop.example/users/setting");
                startActivity(intent);
                break;
            case R.id.rl_setting:                                                       // 设置
                intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // 初始化Data
        initData();

        // 初始化Tabs
        initTabs();

        // 绑定购物车图标
        bindCartIcon();

        // 版本升级
        // 进度条提示框
        progressDialog = new ProgressDialog(MainActivity.this);
        // The dialog stays up until the update SDK calls back through UpdateCallback.
        progressDialog.show();

        BDAutoUpdateSDK.uiUpdateAction(MainActivity.this, new MainActivity.UpdateCallback());
    }

    private class UpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {

            progressDialog.dismiss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu. Otherwise two presses within 2000 ms exit: presses at 0
        // and 1500 ms exit, while presses at 0 and 2500 ms only show the toast again and restart
        // the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sideMenu.isOpen()) {
                sideMenu.close();
            } else {
                //当在2秒内再次按下才退出,否则不退出
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish(); // 退出
                    // System.exit ends the whole process, not only this activity.
                    System.exit(0);
                }
            }
            // Every back key-down is consumed here; other keys and events go to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 查询SharedPreference 如果有数据 则更新侧滑菜单中的用户名
        String username = PreferenceStore.getString(this, "users", "username", null);
        String sign = PreferenceStore.getString(this, "users", "sign", null);

        // The label changes only when login has saved both username and sign; with either one
        // missing, the current text is kept.
        if (username != null && sign != null) {
            loginText.setText(username);
        }
        registerCartReceiver(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again
        unregisterReceiver(cartReceiver);
    }
}
