/*
 * Keeps a single static manager that adds a draggable FloatView, and a 300x300 hide-target image
 * above it, to the activity's WindowManager, and removes them again. show(Activity) creates the
 * manager lazily and adds the views only when none exist. destroy can save the view's side and
 * position to DataStorage before dismissing. hide dismisses and then registers a shake listener
 * whose shake calls show again. A tap on the float view goes through FloatIconClick and opens an
 * AccountDialog on the handler. orientationChanged rebuilds everything when the display width
 * differs from the one recorded in show().
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ShakeEvent;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

public class FloatMgr {
    /**
     * Screen size recorded in show(); orientationChanged compares the live display width against
     * currentScreenWidth to detect a rotation.
     */
    private static int currentScreenWidth;
    private static int currentScreenHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private FloatView mFloatView;
    private ImageView mFakeIcon;
    private Activity mActivity;

    private ImageView mHideImageView;

    private Handler handler;

    /**
     * The one live manager; isShowing() treats null as nothing on screen, and dismiss() clears it.
     */
    private static FloatMgr floatMgr;
    /**
     * Static so it outlives the manager: after hide() sets floatMgr to null, this listener stays
     * registered until the next show() or destroy().
     */
    private static ShakeEvent mShaker;

    public static void unRegisterShake() {
        if (mShaker != null) {
            mShaker.unRegisterShake();
            mShaker = null;
        }
    }

    private FloatMgr(Activity activity) {
        super();
        mActivity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
    }

    /**
     * Reads the position from mFloatView before dismiss() nulls it; the saved left flag is the
     * inverse of isRight().
     */
    public static void destroy(boolean doSaveFloatX) {
        unRegisterShake();
        if (floatMgr != null) {
            if (floatMgr.windowManager != null) {
                if (floatMgr.mFakeIcon != null)
                    floatMgr.windowManager.removeView(floatMgr.mFakeIcon);
            }

            // Cleared even when there is no window manager, so dismissFakeIcon and destroy never
            // try to remove a stale icon.
            floatMgr.mFakeIcon = null;

            if (floatMgr.mFloatView != null && doSaveFloatX) {
                DataStorage.saveFloatPosition(SdkSession.getInstance().getAppContext(), !floatMgr.mFloatView.isRight(), (int) floatMgr.mFloatView.getFloatX(), (int) floatMgr.mFloatView.getFloatY());
            }

            floatMgr.dismiss(false);
        }
    }

    /** Hides the icon; a shake brings it back. */
    static void hide() {
        if (floatMgr != null) {
            floatMgr.dismiss(true);
        }
    }

    /**
     * Stops all three FloatView timers and drops its queued handler messages so no docking or
     * slide frame runs against a removed view; removeView failures are swallowed.
     */
    private void dismiss(boolean isRegisterShake) {
        if (mFloatView != null) {
            mFloatView.cancelTimerCount();
            mFloatView.cancelSecondTimerCount();
            mFloatView.cancelYinyingTimerCount();
            mFloatView.removeMessages();
            if (windowManager != null) {
                try {
                    windowManager.removeView(mFloatView);
                    windowManager.removeView(mHideImageView);
                } catch (Exception e) {
                }
            }
            mFloatView = null;
        }
        floatMgr = null;

        // The listener captures this instance's mActivity, so a later shake builds a new manager
        // for that activity even though floatMgr is now null.
        if (isRegisterShake) {
            registerShakeListener();
        }
    }

    /**
     * Restarts the 2 s dock timer before removing the fake icon, so the float view goes on to dock
     * again.
     */
    private void dismissFakeIcon() {
        if (mFloatView == null) {
            return;
        }
        mFloatView.startTimerCount();
        if (this.windowManager != null && this.mFakeIcon != null) try {
            this.windowManager.removeView(this.mFakeIcon);
        } catch (Exception e) {
        }
        this.mFakeIcon = null;
    }

    private void dismissMenu() {

        // handler is created in show(), so this needs show() to have run first.
        handler.postDelayed(new Runnable() {

            public void run() {
                dismissFakeIcon();
            }
        }, 200L);
    }

    public static boolean isShowing() {
        return floatMgr != null;
    }

    /**
     * Example with a 1080x1920 screen recorded: y 600 is saved as 600*1080/1920 = 337. A positive
     * x is saved as the old height, and FloatView's constructor snaps any positive saved x to the
     * right edge anyway. destroy(false) keeps the unscaled position from overwriting this save
     * before show() rebuilds.
     */
    public static void orientationChanged(Activity activity) {
        if (floatMgr != null && floatMgr.mFloatView != null) {
            int screenWidth = floatMgr.windowManager.getDefaultDisplay().getWidth();
            if (currentScreenWidth != screenWidth) {
                float y = floatMgr.mFloatView.getFloatY();
                if (y <= 0) {
                    y = 0;
                }

                float x = floatMgr.mFloatView.getFloatX();
                if (x <= 0) {
                    x = floatMgr.mFloatView.getFloatX();
                } else {
                    x = currentScreenHeight;
                }

                //防止两个方向下设置预期位置差别
                y = y * currentScreenWidth / currentScreenHeight;
                DataStorage.saveFloatPosition(activity, !floatMgr.mFloatView.isRight(), (int) x, (int) y);
                destroy(false);
                show(activity);
            }
        }
    }

    public static void refreshRedDot() {
        if (isShowing()) {
            floatMgr.mFloatView.refreshRedDot();
        }
    }

    /**
     * Reuses an existing listener; registerShake is called on every hide.
     */
    private void registerShakeListener() {
        if (mShaker == null) {
            ShakeEvent.OnShakeListener listeners = new ShakeEvent.OnShakeListener() {
                @Override
                public void onShake() {
                    show(mActivity);
                }

                @Override
                public void onUnsuppot() {
                    CWToast.show(mActivity, "您的设备不支持通过摇一摇开启悬浮窗");
                }
            };
            mShaker = new ShakeEvent(mActivity.getApplicationContext(), listeners);
        }

        mShaker.registerShake();
    }

    /**
     * A show triggered by a shake stops the shake listening first.
     */
    private void show() {
        unRegisterShake();

        // A repeated show while the view exists returns here; the hide image, screen size and
        // handler are only set up for a new view.
        if (mFloatView != null) {
            return;
        }

        //用于悬浮窗隐藏
        mHideImageView = new ImageView(mActivity);
        mHideImageView.setBackgroundResource(ViewUtil.getDrawableRs(mActivity, "cw_dialog_hide"));
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.format = PixelFormat.RGBA_8888;
            params.width = 300;
            params.height = 300;
            windowManager.addView(mHideImageView, params);
            mHideImageView.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        currentScreenWidth = windowManager.getDefaultDisplay().getWidth();
        currentScreenHeight = windowManager.getDefaultDisplay().getHeight();

        handler = new Handler();
        // windowParams is shared: FloatView's constructor fills in type, flags, gravity and
        // position, and addFakeIcon reuses the same object so the fake icon sits exactly where the
        // float view is.
        mFloatView = new FloatView(mActivity, windowParams, windowManager, mHideImageView);
        mFloatView.setNoDuplicateClickListener(new FloatIconClick());
        try {
            windowManager.addView(mFloatView, windowParams);
        } catch (Exception e) {
        }
    }

    /**
     * An existing manager keeps the activity it was created with; the argument is only used when
     * creating one.
     */
    public static void show(final Activity activity) {
        if (floatMgr == null) {
            floatMgr = new FloatMgr(activity);
        }

        floatMgr.show();
    }

    private class FloatIconClick extends NoDuplicateClickListener {

        public FloatIconClick() {
        }

        /**
         * The fake icon's click calls dismissMenu, which removes the icon after 200 ms and
         * restarts docking.
         */
        private void addFakeIcon() {
            mFakeIcon = new ImageView(mActivity);
            mFakeIcon.setImageResource(ViewUtil.getDrawableRs(mActivity, "cw_dialog_floating_logo"));
            NoDuplicateClickListener listener = new NoDuplicateClickListener() {
                @Override
                public void onNoDulicateClick(View view) {
                    dismissMenu();
                }
            };
            mFakeIcon.setOnClickListener(listener);
            try {
                windowManager.addView(mFakeIcon, windowParams);
            } catch (Exception e) {
            }
        }

        private void showMenu() {
            // Uses the same condition that makes FloatView pick its dot images; after
            // setDotFirstShow(1) the view's image getters can change their choice.
            if (!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1)) {
                SdkSession.getInstance().setDotFirstShow(1);
            }

            AccountDialog dialog = new AccountDialog(mActivity);
            dialog.showDialog();
            // Restarts the dock timer after the dialog opens.
            dismissFakeIcon();
        }

        @Override
        public void onNoDulicateClick(View view) {
            LogUtil.errorLog(mFloatView.isHide() + "...onNoDulicateClick.....");
            // FloatView.isHide() compares the current drawable, so the menu opens only while the
            // default or dark image is shown; it is opened on the handler after 20 ms.
            if (!mFloatView.isHide()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMenu();
                    }
                }, 20L);
            }
        }
    }
}
