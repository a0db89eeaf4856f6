/*
 * Shows an ImageView as an overlay window that the user can drag and that slides to the nearer
 * edge on release, moving through image states on timers. Touch events move the window by writing
 * params x/y and calling updateViewLayout; on release a chain of MOVE_SLOWLY messages moves x
 * toward the edge in 16 ms frames. Three java.util.Timer tasks post to a main-looper Handler: 2 s
 * after release KEEP_TO_SIDE shows the dark image and arms a 600 ms timer for HIDE (the half
 * image), which arms a 1 s timer for YINYING_MODLE. Touch down cancels all three timers and
 * release restarts the first. Dropping the icon over the hide image opens a FloatHideDialog that
 * calls FloatMgr.hide().
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {
    /**
     * Milliseconds between slide frames.
     */
    private static final int FREQUENCY = 16;
    /**
     * Window x where the slide starts; distance is xStart minus the target x, so a negative
     * distance moves right.
     */
    private float xStart;
    private float distance;
    /**
     * Frame index of the current slide; count is the number of frames, recomputed on each
     * MOVE_SLOWLY message.
     */
    private int slideFrame;
    private boolean isUp;
    /**
     * Frame scale for the slide: 20 in landscape, 12 in portrait, set only in the constructor.
     */
    private int step;
    private ImageView hideImage;
    private WindowManager.LayoutParams windowManagerParams;
    private WindowManager windowManager;
    private float mTouchX;
    private float mTouchY;
    private float x;
    private float y;
    private float floatX;
    private float floatY;
    private boolean isMove = false;

    private boolean isRight = false;
    private int screenWidth;

    private boolean isTouch = false;
    /**
     * Each cancel flag is checked inside its TimerTask, so a task that fires at the moment of
     * cancelling posts nothing.
     */
    private boolean isCancel;
    private boolean isSecondCancel;
    private boolean isHide;
    private boolean isDocked;
    /**
     * Set to false while a slide runs so a tap during it does not fire the click listener.
     */
    private boolean canClick = true;
    private int count;

    private static final int KEEP_TO_SIDE = 0;
    private static final int HIDE = 1;

    private static final int MOVE_SLOWLY = 2;
    private static final int YINYING_MODLE = 3;
    private boolean isYinyingcancel;


    private NoDuplicateClickListener mClickListener;

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Bound to the main looper so messages posted from Timer threads change the view on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dark image after 2 s idle; swaps the first timer for the 600 ms one.
                case KEEP_TO_SIDE:
                    //靠边
                    isDocked = false;
                    FloatView.this.setImageResource(getDarttResource());
                    cancelTimerCount();
                    startSecondTimerCount();
                    break;
                // Half image; sets the flags that isHide() and refreshRedDot rely on and arms the
                // 1 s timer.
                case HIDE:
                    cancelSecondTimerCount();
                    isHide = true;
                    isDocked = true;
                    setHalfImage();
                    startYinyingTimerCount();
                    break;
                case MOVE_SLOWLY:
                    //慢慢移动
                    isDocked = false;
                    // Clicks are re-enabled on the message after the last frame, once slideFrame has
                    // passed count.
                    if (slideFrame == count + 1) {
                        canClick = true;
                    }
                    // Example: step 12, distance 540, width 1080 gives 2*12*540/1080 = 12 frames,
                    // about 192 ms at 16 ms each; distance is fixed during a slide, so count stays
                    // the same.
                    count = (int) (2 * step * Math.abs(distance) / screenWidth);
                    if (slideFrame <= count) {
                        // Frame slideFrame moves x linearly from xStart; at slideFrame == count it
                        // reaches xStart - distance, the docking target.
                        windowManagerParams.x = (int) (xStart - slideFrame * distance / count);
                        windowManager.updateViewLayout(FloatView.this, windowManagerParams);
                        slideFrame += 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MOVE_SLOWLY);
                            }
                        }, FREQUENCY);
                    }
                    break;

                case YINYING_MODLE:
                    cancelYinyingTimerCount();
                    isHide = true;
                    isDocked = true;
                    setYinyingImage();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fills the caller's params object, which FloatMgr then passes to addView, so this must run
     * before the view is added.
     */
    public FloatView(Context context, WindowManager.LayoutParams params, WindowManager windowManager, ImageView hideImage) {
        super(context);

        this.hideImage = hideImage;
        this.windowManager = windowManager;
        this.windowManagerParams = params;

        isMove = false;

        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            step = 20;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            step = 12;
        }

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        floatX = DataStorage.getFloatX(getContext());
        // The default y places the view at half of the screen height minus 100 dp.
        floatY = DataStorage.getFloatY(getContext(), (context.getResources().getDisplayMetrics().heightPixels - ViewUtil.dp2px(context, 100)) / 2);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        LogUtil.debugLog("location", floatX + ".." + floatY + ".." + context.getResources().getDisplayMetrics().heightPixels);

        // Any positive saved x becomes the display width, so a saved position only chooses an
        // edge; isRight comes separately from the stored left flag.
        if (floatX > 0) {
            //靠右
            floatX = screenWidth;
        }

        isRight = !DataStorage.isFloatLeft(getContext());

        params.x = (int) floatX;
        params.y = (int) floatY;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setImageResource(getDefaultResource());

        startTimerCount();
    }

    /**
     * Each image getter picks its dot variant while the session has a non-empty qrcode and
     * getDotFirstShow(1) is true; refreshRedDot redraws when that changes.
     */
    private int getDarttResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_float_dark_dot" : "cw_dialog_float_dark");
    }

    private int getDefaultResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_floating_logo_dot" : "cw_dialog_floating_logo");
    }

    private int getDrawableRs(String drawableName) {
        return ViewUtil.getDrawableRs(getContext(), drawableName);
    }

    private int getLeftResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_float_dark_left_dot" : "cw_dialog_float_dark_left");
    }

    private int getLeftYinyingResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_float_yinying_left_dot" : "cw_dialog_float_yinying_left");
    }

    private int getRightResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_float_dark_right_dot" : "cw_dialog_float_dark_right");
    }

    private int getRightYinyingResource() {
        return getDrawableRs(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(1) ? "cw_dialog_float_yinying_right_dot" : "cw_dialog_float_yinying_right");
    }

    private void setHalfImage() {
        hideImage.setVisibility(View.GONE);
        if (isRight) {
            setImageResource(getRightResource());
        } else {
            setImageResource(getLeftResource());
        }
    }

    private void setYinyingImage() {
        hideImage.setVisibility(View.GONE);
        if (isRight) {
            setImageResource(getRightYinyingResource());
        } else {
            setImageResource(getLeftYinyingResource());
        }
    }

    /**
     * Drag branch example: touch at view-local (30,40) and raw (500,800) places the window at
     * (470,760), keeping the touched point under the finger. The release branch only sets y and
     * queues the first slide frame, which applies the layout.
     */
    private void updateViewPosition() {
        if (isUp) {
            canClick = false;
            distance = xStart - x;
            slideFrame = 0;
            windowManagerParams.y = (int) (y - mTouchY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);
                }
            }, FREQUENCY);
        } else {
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            windowManager.updateViewLayout(this, windowManagerParams);
        }
    }

    /**
     * The flag is set before the timer is cancelled so a task already running sees it.
     */
    public void cancelSecondTimerCount() {
        isSecondCancel = true;

        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }

        if (secondTask != null) {
            secondTask.cancel();
            secondTask = null;
        }
    }

    public void cancelTimerCount() {
        isCancel = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void cancelYinyingTimerCount() {
        isYinyingcancel = true;

        if (yinyingTimer != null) {
            yinyingTimer.cancel();
            yinyingTimer = null;
        }

        if (yinyingTask != null) {
            yinyingTask.cancel();
            yinyingTask = null;
        }
    }

    /** Removes the messages and slide runnables already posted, which cancelling the timers leaves queued. */
    public void removeMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updated only in the constructor and after a drag; a tap leaves it unchanged.
     */
    public float getFloatX() {
        return floatX;
    }

    public float getFloatY() {
        return floatY;
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so this is true for any image
     * other than the default and dark ones, such as the half and yinying images.
     */
    public boolean isHide() {
        Drawable.ConstantState current = this.getDrawable().getConstantState();
        Drawable.ConstantState icon = getResources().getDrawable(getDefaultResource()).getConstantState();
        Drawable.ConstantState darkRes = getResources().getDrawable(getDarttResource()).getConstantState();

        return !current.equals(icon) && !current.equals(darkRes);
    }

    public boolean isRight() {
        return isRight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isDocked = false;
        isTouch = true;
        isUp = false;
        // xStart only matters after ACTION_UP sets it for the slide; a running slide keeps it.
        if (canClick) {
            xStart = 0;
        }
        x = event.getRawX();
        y = event.getRawY();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                mTouchX = event.getX();
                mTouchY = event.getY();
                cancelTimerCount();
                cancelSecondTimerCount();
                cancelYinyingTimerCount();
                hideImage.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                int absX = Math.abs((int) (event.getX() - mTouchX));
                int absY = Math.abs((int) (event.getY() - mTouchY));
                // A 5 px move from the down point in view coordinates separates a drag from a tap.
                if (absX > 5 || absY > 5) {
                    isMove = true;
                    setImageResource(getDefaultResource());
                    updateViewPosition();
                }
                break;

            case MotionEvent.ACTION_UP:
                isTouch = false;
                hideImage.setVisibility(View.GONE);
                // Example with width 1080 and a 300 px hide image: startX 390, endX 690. The
                // release counts as over the target when x > 390, x plus half the view's width <
                // 690, and y plus half its height < 300; divisions are integer.
                float startX = screenWidth / 2 - hideImage.getWidth() / 2;
                float endX = screenWidth / 2 + hideImage.getWidth() / 2;
                float startY = hideImage.getHeight();
                if (x > startX && (x + getWidth() / 2) < endX && y > 0 && (y + getHeight() / 2) < startY) {

                    FloatHideDialog hideDialog = new FloatHideDialog((Activity) getContext(), new Runnable() {
                        @Override
                        public void run() {
                            FloatMgr.hide();
                        }
                    });
                    hideDialog.showDialog();
                }

                LogUtil.debugLog(getLeft() + "..." + getRight() + "..." + getTop() + "..." + getBottom());

                LogUtil.debugLog(getX() + "..." + getY());

                LogUtil.debugLog(getWidth() + "..." + getHeight());

                LogUtil.debugLog(hideImage.getWidth() + "...");
                LogUtil.debugLog(hideImage.getHeight() + "...");
                LogUtil.debugLog(x + "...");
                LogUtil.debugLog(y + "...");

                float middleX = screenWidth / 2;
                if (isMove) {
                    isUp = true;
                    isMove = false;

                    // Left: xStart is the window's current left edge and the target is 0, so
                    // distance equals xStart.
                    if (x <= middleX) {//靠左边
                        xStart = 0 + x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {
                        // Right: width 1080, finger at 800, mTouchX 20 and view width 100 give
                        // target 1200 and distance -400, so the slide moves right.
                        xStart = x;
                        x = screenWidth + mTouchX + getWidth();
                        isRight = true;
                    }

                    updateViewPosition();
                    // The target x is kept for FloatMgr.destroy to persist; the constructor snaps
                    // any positive value to the right edge.
                    floatX = x;
                    floatY = y - mTouchY;
                    startTimerCount();
                } else {
                    // canClick blocks a tap while a slide is still running.
                    if (mClickListener != null && canClick) {
                        mClickListener.onClick(FloatView.this);
                    }
                    setImageResource(getDefaultResource());
                    startTimerCount();
                }
                // Offsets reset so a stray MOVE without a DOWN measures from zero.
                mTouchX = 0;
                mTouchY = 0;
                break;
        }
        return true;
    }

    /**
     * Each Timer owns a background thread and is recreated on every start; the cancel methods
     * cancel it and null it out.
     */
    private Timer timer;
    private Timer secondTimer;
    private Timer yinyingTimer;

    private TimerTask timerTask;
    private TimerTask secondTask;
    private TimerTask yinyingTask;

    public void refreshRedDot() {
        // Only the half-hidden state is redrawn, since isDocked is cleared by touch, sliding and
        // KEEP_TO_SIDE.
        if (isDocked) {
            setHalfImage();
        }
    }

    /**
     * Fires HIDE 600 ms after KEEP_TO_SIDE.
     */
    public void startSecondTimerCount() {
        isSecondCancel = false;
        secondTimer = new Timer();
        secondTask = new TimerTask() {
            @Override
            public void run() {
                if (!isSecondCancel) {
                    handler.sendEmptyMessage(HIDE);
                }
            }
        };
        secondTimer.schedule(secondTask, 600);
    }

    /**
     * Fires KEEP_TO_SIDE after 2 s unless a touch is in progress; isTouch is true from any touch
     * event until ACTION_UP.
     */
    public void startTimerCount() {
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isTouch && !isCancel) {
                    handler.sendEmptyMessage(KEEP_TO_SIDE);
                }
            }
        };
        timer.schedule(timerTask, 2000);
    }

    /**
     * Fires YINYING_MODLE 1 s after HIDE.
     */
    public void startYinyingTimerCount() {
        isYinyingcancel = false;
        yinyingTimer = new Timer();
        yinyingTask = new TimerTask() {
            @Override
            public void run() {
                if (!isYinyingcancel) {
                    handler.sendEmptyMessage(YINYING_MODLE);
                }
            }
        };
        yinyingTimer.schedule(yinyingTask, 1000);
    }
}
