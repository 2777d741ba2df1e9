/*
 * Base for each tab page. The constructor inflates a shared layout with a title, search bar, menu
 * button, content frame and cart badge, and subclasses fill the content frame in loadContent.
 * Building a pager also registers a receiver for "action.updateUI" broadcasts and starts
 * CartService, and each broadcast's cartNumber extra is written into the badge. The menu button
 * opens the side menu that MainActivity holds.
 */
package com.pelritra.water.store.pager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.activity.MainActivity;
import com.pelritra.water.store.service.CartService;
import com.pelritra.water.store.view.SlideMenuLayout;

/**
 * 功能：基本的Pager
 */
public class BasePager {
  private CartReceiver cartReceiver;
  public Activity activity;
  /**
   * The receiver is registered before the service starts, so a broadcast sent once the service
   * runs has a listener to reach.
   */
  private void startCartService(Activity activity)
  {
    //接受广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action.updateUI");
    cartReceiver = new CartReceiver();
    activity.registerReceiver(cartReceiver, intentFilter);
    Intent intent = new Intent(activity, CartService.class);
    activity.startService(intent);
  }
  //布局
   public View rootView;
   public TextView titleView;
   public ImageButton menuButton;
   public FrameLayout contentFrame;
   public TextView cartNumberText;
   public int cartNumber;
   public LinearLayout searchBar;

  //用于加载页签内容(在子类中完成)
   public void loadContent(){}

  /**
   * initView runs inside this constructor, before any subclass field is assigned, so subclasses
   * add their content only through loadContent.
   */
  public BasePager(Activity activity){
    this.activity = activity;
    initView();
  }

  private void toggleMenu(){
    // The cast means a pager works only inside MainActivity; the button opens a closed menu and
    // does nothing when the menu is already open.
    SlideMenuLayout slideMenuLayout = ((MainActivity) activity).getSideMenu();
    if(!slideMenuLayout.isOpen())
      slideMenuLayout.open();
  }
  public void initView(){
    startCartService(activity);
    rootView = View.inflate(activity, R.layout.base_pager, null);
    searchBar = (LinearLayout) rootView.findViewById(R.id.ll_search);
    titleView = (TextView) rootView.findViewById(R.id.tv_title1);
    contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
    menuButton = (ImageButton) rootView.findViewById(R.id.btn_menu);
    cartNumberText = (TextView) rootView.findViewById(R.id.cart_number_text);
    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMenu();
      }
    });
  }

  public class CartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // getInt returns 0 when the "cartNumber" key is absent, so the badge then shows 0.
      cartNumber = intent.getExtras().getInt("cartNumber");
      cartNumberText.setText(String.valueOf(cartNumber));
    }
  }
}
