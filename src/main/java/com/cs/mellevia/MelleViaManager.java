/*
 * Connects a game activity to the FjdSdk channel SDK and the TapTap SDK. Methods such as Login,
 * StartPay, UpdateLevel, Share, SwitchAccount and ExitGame take JSON strings or no arguments and
 * turn them into SDK calls. Outcomes go back to Unity by building a JSONObject with a callbackType
 * key and passing it to CallUnity. onCreate must run first, because it stores this activity and
 * registers the FjdSdk switch-account listener. Each lifecycle override forwards its event to
 * FjdSdk after the superclass handles it, and Initialize configures TapTap on its own.
 */
package com.cs.mellevia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cs.unitysdk.SdkManager;
import com.mellevia.sdk.api.ExitCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.api.SwitchAccountCallBack;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.share.TapTapShare;
import com.taptap.sdk.share.TapTapShareBuilder;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MelleViaManager extends SdkManager {

    /**
     * Minimum gap in milliseconds between two accepted Login calls; Login compares with a strict
     * greater-than, so calls exactly 1000 ms apart are still dropped.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    String clientId = "YOUR_CLIENT_ID";
    String clientToken = "YOUR_CLIENT_TOKEN";
    /**
     * Time of the last accepted Login call; it starts at 0, so the first call always passes the
     * debounce check.
     */
    private long lastClickTime = 0L;

    /**
     * Sets up TapTap only; FjdSdk is set up in onCreate through initSdk, so the two SDKs are
     * initialised independently.
     */
    public void Initialize() {

        Log.d("mellevia_Test", "sdk Init");

        // The client id and token fields are passed as they are, together with the third
        // constructor argument, to TapTap's options.
        TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(
                clientId,
                clientToken,
                0
        );

        tapTapSdkOptions.setEnableLog(false);

        // The activity itself is passed as the context for TapTap initialisation.
        TapTapSdk.init(this, tapTapSdkOptions);
    }


    /**
     * Called only from onCreate, before FjdSdk.onActivityCreate, so the SDK is set up in portrait
     * mode before it sees the create event; the completion Runnable does nothing.
     */
    private void initSdk() {
        FjdSdk.init(this, FjdSdk.PORTRAIT, new Runnable() {
            @Override
            public void run() {
            }
        });

        // Only account switches are pushed to Unity here, as mellevia_switch_account with no user
        // data.
        FjdSdk.setSwichAccountListener(new SwitchAccountCallBack() {
            @Override
            public void finish() {
                /*
                SDK账号切换回调
                */

                Log.d("mellevia_Test", "SwitchAccount");

                // A JSONException here can come only from put, and is printed without notifying
                // Unity.
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("callbackType", "mellevia_switch_account");

                    CallUnity(jObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited activity field is set before any SDK call; Share later passes
        // this.activity to TapTap, so Share depends on onCreate having run.
        activity = this;
        initSdk();
        FjdSdk.onActivityCreate(this);
    }

    /**
     * No callback is sent from here; the result of a switch arrives through the listener
     * registered in initSdk.
     */
    public void SwitchAccount() {
        FjdSdk.switchAccount(this);
    }

    public void ExitGame() {
        // FjdSdk decides whether to exit; exit() finishes this activity, then reports
        // mellevia_exitGame_success.
        FjdSdk.handleBackAction(this, new ExitCallBack() {
            @Override
            public void exit() {
                // The activity is finished before Unity is notified, so the
                // mellevia_exitGame_success message is sent while the activity is already closing.
                MelleViaManager.this.finish();
                Log.d("mellevia_Test", "ExitGame");

                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("callbackType", "mellevia_exitGame_success");

                    CallUnity(jObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Each remaining lifecycle override calls super first, then passes the same event or intent to
     * the matching FjdSdk hook.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        FjdSdk.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FjdSdk.onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FjdSdk.onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FjdSdk.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FjdSdk.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FjdSdk.onActivityStop(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        FjdSdk.onActivityDestroy(this);
    }

    /**
     * Pay results are only logged and never sent to Unity, so Unity learns nothing about a
     * payment's outcome from this method.
     */
    public void StartPay(String params) {
        Log.d("mellevia_Test", "pay  " + params);

        // The worker thread does no work of its own; it only posts the parsing and the onlinePay
        // call back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MelleViaManager.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing key, malformed JSON or a non-numeric productPrice throws
                            // JSONException; it is printed and no payment starts.
                            JSONObject json = new JSONObject(params);
                            GameMoneyInfo gameMoneyInfo = new GameMoneyInfo();
                            gameMoneyInfo.gameOrderNo = json.getString("orderId");

                            //透传参数
                            gameMoneyInfo.gamePayExtra = "";
                            // org.json getInt accepts numbers or numeric strings, so
                            // "productPrice":"600" and 600 both give 600, while a decimal such as
                            // 6.5 is truncated to 6.
                            gameMoneyInfo.money = json.getInt("productPrice");
                            gameMoneyInfo.roleId = json.getString("roleId");
                            gameMoneyInfo.productId = json.getString("productId");
                            gameMoneyInfo.productName = json.getString("productName");
                            PayCallBack callBack = new PayCallBack() {
                                @Override
                                public void success(String chSdkOrderNo) {
                                    /*
                                    chSdkOrderNo:返回的渠道订单
                                    */
                                    Log.d("mellevia_Test", "PaySuccess  chSdkOrderNo--" + chSdkOrderNo);
                                }

                                @Override
                                public void failed(String msg) {
                                    Log.d("mellevia_Test", "PayFailed  msg--" + msg);
                                }
                            };
                            // onlinePay receives the activity, the filled GameMoneyInfo and the
                            // callback that only logs the result.
                            FjdSdk.onlinePay(MelleViaManager.this, gameMoneyInfo, callBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike StartPay and Login, this runs directly on the caller's thread with no hop to the UI
     * thread.
     */
    public void UpdateLevel(String params) {
        Log.d("mellevia_Test", "UpdateLevel  " + params);

        // Every listed key must be present; the first missing one throws, the exception is printed
        // and updateLevel is never called.
        try {
            JSONObject json = new JSONObject(params);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.roleId = json.getString("roleId");
            roleInfo.roleName = json.getString("roleName");
            roleInfo.roleLevel = json.getString("roleLevel");
            // The JSON key serverId fills the field serverID.
            roleInfo.serverID = json.getString("serverId");
            roleInfo.serverName = json.getString("serverName");
            // amount and power are always sent as "0" and ext as an empty string, whatever the
            // input holds.
            roleInfo.amount = "0";
            roleInfo.diamonds = json.getString("diamonds");
            roleInfo.ext = "";
            roleInfo.online = json.getString("online");
            roleInfo.power = "0";
            // Both outcomes are only logged; Unity gets no callback for a role update.
            FjdSdk.updateLevel(roleInfo, new UpdateRoleCallBack() {
                @Override
                public void success() {
                    Log.d("mellevia_Test", "UpdateLevelSuccess");
                }

                @Override
                public void failed(String msg) {
                    Log.d("mellevia_Test", "UpdateLevelFailed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects title, content, hashtagIds and groupIds in the JSON; if any is missing, nothing is
     * shared and Unity gets no callback.
     */
    public void Share(String params) {
        Log.d("mellevia_Test", "Share " + params);

        try {
            JSONObject json = new JSONObject(params);

            // share returns an int status code straight away, and the switch below maps it to one
            // of three Unity callbacks.
            int result = new TapTapShareBuilder()
                    .addTitle(json.getString("title"))
                    .addContents(json.getString("content"))
                    .addHashtagIds(json.getString("hashtagIds"))
                    .addGroupLabelId(json.getString("groupIds"))
                    .build()
                    .share(this.activity);
            // 在此处理分享结果
            switch (result) {
                // Only this code produces the not-installed callback.
                case TapTapShare.ERROR_NOT_INSTALL: {
                    Log.d("mellevia_Test", "ShareFailed  NotInstall");

                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("callbackType", "mellevia_share_failed_not_install");

                        CallUnity(jObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Although it sits between the other cases, default still matches only codes other
                // than ERROR_NOT_INSTALL and SUCCESS, since Java picks switch cases by value, not
                // by order.
                default: {
                    Log.d("mellevia_Test", "ShareFailed  NotSupport");

                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("callbackType", "mellevia_share_failed_not_support");

                        CallUnity(jObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                // Only a SUCCESS code reports mellevia_share_success.
                case TapTapShare.SUCCESS: {

                    Log.d("mellevia_Test", "Share_Success");

                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("callbackType", "mellevia_share_success");

                        CallUnity(jObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes activity results to FjdSdk so that its own started activities can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FjdSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Debounced: a call within MIN_CLICK_DELAY_TIME of the last accepted one is dropped silently,
     * with no callback to Unity.
     */
    public void Login() {
        Log.d("mellevia_Test", "login");

        // Example: with lastClickTime 4500, a call at 5000 gives 500, which is not over 1000, so
        // it is ignored; a call at 5600 gives 1100, so it is accepted and lastClickTime becomes
        // 5600.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            // The background thread only posts to the UI thread, so FjdSdk.login always runs on
            // the UI thread, whatever thread Login is called from.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MelleViaManager.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            FjdSdk.login(MelleViaManager.this, new LoginCallBack() {
                                @Override
                                public void success(String userName, String uid, String token) {
                                    // On success, token, uid and userName are forwarded to Unity
                                    // with mellevia_login_success.
                                    Log.d("mellevia_Test", "LoginSuccess " +
                                            "  UID--" + uid + "  UserName--" + userName);

                                    try {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("callbackType", "mellevia_login_success");
                                        jObject.put("token", token);
                                        jObject.put("uid", uid);
                                        jObject.put("userName", userName);


                                        CallUnity(jObject);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void exit() {
                                    MelleViaManager.this.finish();
                                }

                                @Override
                                public void failed(String msg) {
                                    // The SDK's failure message is passed on to Unity unchanged
                                    // under the msg key.
                                    Log.d("mellevia_Test", "LoginFailed  msg--" + msg);

                                    try {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("callbackType", "mellevia_login_failed");

                                        jObject.put("msg", msg);
                                        CallUnity(jObject);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, true);
                        }
                    });
                }
            }).start();
        }
    }
}
