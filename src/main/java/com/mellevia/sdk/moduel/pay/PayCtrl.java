/*
 * Routes one pay result to one of two callbacks held in static state, chosen by the current type.
 * Callers set the type, the callback and the SDK order before the result arrives.
 * payResultCallBack then delivers the result once to the matching callback and clears it, so a
 * second result for the same payment is dropped.
 */
package com.mellevia.sdk.moduel.pay;

import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

public class PayCtrl {

    public final static int TYPE_CP = 0;
    public final static int TYPE_ACT = 1;

    private static String sdkOrder;

    private static PayCallBack cpCallback;

    private static PayCallBack actCallback;

    /**
     * Defaults to 0, so TYPE_CP applies until setCurrentType is called; any value other than the
     * two constants makes payResultCallBack do nothing.
     */
    private static int type;

    public static String getSdkOrder(){
        return sdkOrder;
    }

    public static void payResultCallBack(String msg, boolean isSuccess){
        switch (type){
            case TYPE_ACT:
                handleActPay(msg,isSuccess);
                break;
            case TYPE_CP:
                handleCpPay(msg,isSuccess);
                break;
        }
    }

    private static void handleActPay(String msg, boolean isSuccess){
        if(actCallback == null){
            return;
        }
        if(isSuccess){
            actCallback.success(msg);
        }else{
            actCallback.failed(msg);
        }
        actCallback = null;
    }

    private static void handleCpPay(String msg,boolean isSuccess){
        // With no callback registered, the result is dropped and the pay count is not updated
        // either.
        if(cpCallback == null){
            return;
        }
        if(isSuccess){
            // On success the stored pay count is updated before the game's callback runs. Both the
            // callback and the order id are cleared afterwards, while the activity path leaves
            // sdkOrder as it is.
            DataStorage.savePayCount(SdkSession.getInstance().getAppContext());
            cpCallback.success(msg);
        }else{
            cpCallback.failed(msg);
        }
        cpCallback = null;
        sdkOrder = null;
    }

    /**
     * 设置游戏传过来的回调
     * @param cb 回调
     */
    public static void setCpCallBack(PayCallBack cb){
        cpCallback = cb;
    }

    public static void setActPayCallBack(PayCallBack cb){
        actCallback = cb;
    }

    public static void setCurrentType(int type){
        PayCtrl.type = type;
    }

    public static void setSdkOrder(String sdkOrderc){
        sdkOrder = sdkOrderc;
    }
}
