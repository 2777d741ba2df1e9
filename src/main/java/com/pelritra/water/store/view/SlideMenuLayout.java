/*
 * Slide-in side menu that lays itself over an Activity's content and moves its child by scrolling
 * its own contents. It must be built with an Activity whose content view is already set, because
 * init inserts a hidden translucent overlay into the first child of android.R.id.content. attachTo
 * adds the menu view and adds this layout to that content frame, then after layout scrolls the
 * menu off screen. open and close start a Scroller animation and toggle the overlay, computeScroll
 * applies each step, and a click on the overlay closes the menu.
 */
package com.pelritra.water.store.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.ScreenUtils;

/**
 * 1.左右滑动
 * 2.attachtoActivity 暂时只支持LEFT,RIGHT
 */
public class SlideMenuLayout extends RelativeLayout {
    /**
     * Only computes offsets: startSlide starts it and computeScroll applies them.
     */
    private Scroller scroller = null;

    /**
     * Slide distance. It is 80% of screen width from init, then becomes the content width once
     * attachTo's posted task runs, or takes setMenuWidth's value.
     */
    private int mMenuWidth = 0;

    private int screenWidth = 0;

    private Activity mActivity;

    /**
     * True while an animation runs, which lets open and close act even when menuOpen already
     * matches.
     */
    private boolean scrolling = false;

    private boolean menuOpen = false;

    /**
     * Milliseconds used for both the slide and the overlay fade-in.
     */
    private int duration = 600;

    private View overlay;

    private SlideDirection direction = SlideDirection.LEFT;

    private View content;

    private Context mContext;

    public enum SlideDirection {LEFT, RIGHT}

    public SlideMenuLayout(final Context context) {
        this(context, null);
    }

    public SlideMenuLayout(final Context context,
                           final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlideMenuLayout(final Context context,
                           final AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        this.init(context);
    }

    /**
     * direction is set after the constructor runs, so the overlay set-up in init still sees the
     * LEFT default.
     */
    public static SlideMenuLayout create(Activity activity, SlideDirection direction) {
        SlideMenuLayout layout = new SlideMenuLayout(activity);
        layout.direction = direction;
        return layout;
    }

    /**
     * Initialize
     */
    private void init(final Context context) {

        mContext = context;

        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);

        this.scroller = new Scroller(context);

        int[] screens = ScreenUtils.getScreenSize(context);
        this.screenWidth = screens[0];

        // Integer math: a 1080 px screen gives 1080 * 8 / 10 = 864.
        this.mMenuWidth = this.screenWidth * 8 / 10;

        // The cast needs an Activity context; any other context throws ClassCastException.
        initOverlay((Activity) context, direction);
    }

    private void toggleOverlay(boolean show) {
        if (show) {
            overlay.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(duration);
            overlay.startAnimation(anim);
        } else {
            // Hiding is immediate, with no fade.
            overlay.setVisibility(View.GONE);
        }
    }

    private void initOverlay(Activity activity, SlideDirection direction) {
        this.direction = direction;
        final ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        overlay = new View(activity);
        overlay.setBackgroundColor(mContext.getResources().getColor(R.color.translucent_gray));

        // The overlay goes into the existing content child, so this layout, added later to the
        // parent frame, draws above it.
        decorChild.addView(overlay, decorChild.getLayoutParams());
        overlay.setVisibility(View.GONE);

        overlay.setClickable(true);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isOpen()) {
                    close();
                }
            }
        });
    }

    /**
     * 向左滑动，打开侧边栏
     */
    public void open() {
        // Runs when closed or mid-animation. With an 864 px menu, LEFT slides scrollX from 864 to
        // 0 and RIGHT slides it from -864 to 0.
        if (!this.isOpen() || scrolling) {
            switch (direction) {
                case LEFT:
                    startSlide(mMenuWidth, -mMenuWidth, duration);
                    break;
                case RIGHT:
                    startSlide(-mMenuWidth, mMenuWidth, duration);
                default:
                    break;
            }

            // The overlay and menuOpen change at once, not when the slide ends.
            this.toggleOverlay(true);
            this.menuOpen = true;
            return;
        }
    }

    /*
    从 startX 开始沿 x 方向滑动 dx，用时 duration
    */
    public void startSlide(int startX, int dx, int duration) {
        scrolling = true;
        scroller.startScroll(startX, 0, dx, 0, duration);
        // The redraw calls computeScroll, which applies the first step.
        invalidate();
    }

    /**
     * Attach this menu to activity
     */
    public void attachTo(final Activity activity, View content) {
        this.mActivity = activity;
        this.content = content;
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.addView(this.content, contentParams);
        // Posted so it runs after layout, when getWidth returns the real width; the content is
        // then scrolled a full screen out of view.
        this.content.post(new Runnable() {
            @Override
            public void run() {
                mMenuWidth = SlideMenuLayout.this.content.getWidth();
                switch (direction) {
                    case LEFT:
                        SlideMenuLayout.this.scrollTo(screenWidth, 0);
                        break;
                    case RIGHT:
                        SlideMenuLayout.this.scrollTo(-screenWidth, 0);
                    default:
                        break;
                }
            }
        });


        // Attach this view to the parent
        final ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The cast below relies on this parent giving FrameLayout params.
        decorView.addView(this);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (direction) {
            case LEFT:
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = 0;
                break;
            case RIGHT:
                lp.gravity = Gravity.RIGHT;
                lp.rightMargin = 0;
                break;
            default:
                break;
        }
        // A title view or a translucent status bar each set the top margin to the status bar
        // height, so the menu starts below it.
        TextView titleActionBar = (TextView) activity.findViewById(android.R.id.title);
        if (titleActionBar != null) {
            lp.topMargin = ScreenUtils.getStatusBarHeight(mContext);
        }
        int flag = this.mActivity.getWindow().getAttributes().flags;
        if((flag & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS){
            lp.topMargin = ScreenUtils.getStatusBarHeight(mContext);
        }

        setLayoutParams(lp);
    }

    public void close() {
        // Slides from the current scrollX: with an 864 px menu, from 0 to 864 for LEFT or from 0
        // to -864 for RIGHT.
        if (this.isOpen() || scrolling) {
            switch (direction) {
                case LEFT:
                    startSlide(getScrollX(), mMenuWidth, duration);
                    break;
                case RIGHT:
                    startSlide(getScrollX(), -mMenuWidth, duration);
                    break;
                default:
                    break;
            }
            this.toggleOverlay(false);
            this.menuOpen = false;
        }
    }

    public boolean isOpen() {
        return this.menuOpen;
    }

    /**
     * Called during drawing. While the Scroller has steps left, it applies the next one and
     * requests another frame; once finished, it clears scrolling.
     */
    @Override
    public void computeScroll() {
        //点击关闭或者打开触发
        if (scroller.computeScrollOffset()) { // 是否执行完毕
            scrollTo(scroller.getCurrX(), scroller.getCurrY()); // 重置每次移动起始点
            postInvalidate();
            scrolling = true;
        } else {
            scrolling = false;
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While the menu is open, claiming ACTION_DOWN makes this view receive the rest of
                // the gesture instead of passing it on.
                if (this.isOpen()) {
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置菜单宽度
     */
    public void setMenuWidth(final int width) {
        // Needs layout params, so call this only after the view has a parent, as after attachTo;
        // it also changes the slide distance.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        this.mMenuWidth = width;
        this.setLayoutParams(lp);
    }

}
