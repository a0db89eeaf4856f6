/*
 * Wraps the payment server calls: creating a trade, searching a trade, fetching card-check info
 * and paying an order with a count. Each method fills a Params with a path and key-value fields,
 * posts it through HttpClient, and adapts the response map or JSON for the caller's
 * IRequestListener. For trade creation and search, a response without a non-empty trade_id becomes
 * a failure with code 0, so callers get either a filled OrderInfo or a failed call. A null
 * listener is allowed; the result is then discarded.
 */
package com.mellevia.sdk.moduel.pay;

import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PayRequestApi {

    public final static int CH_MONEY_RATE = 10;

    /**
     * 获取支付信息
     * @param type 支付类型查看Pay
     * @param gameMoneyInfo gameMoneyInfo
     * @param listener listener
     */
    public static void getOrder(final int type, GameMoneyInfo gameMoneyInfo, final IRequestListener<OrderInfo> listener){
        Params params = new Params();
        params.setPassportUrl("trade/create");
        String userId = SdkSession.getInstance().getCurrentUserId();
        params.setKV("uid",userId);
        String token = SdkSession.getInstance().getToken();
        params.setKV("token",token);
        params.setKV("pay_type",type);
        params.setKV("product_name", gameMoneyInfo.productName);
        params.setKV("product_id",gameMoneyInfo.productId);
        // The cast truncates toward zero, so a money value of 6.9 is sent as 6.
        params.setKV("amount",(int)gameMoneyInfo.money);
        params.setKV("ext",gameMoneyInfo.gamePayExtra);
        params.setKV("role_id", gameMoneyInfo.roleId);
        params.setKV("cp_data",gameMoneyInfo.gameOrderNo);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if(data != null){
                    String tradeId = data.get("trade_id");
                    // Only a non-empty trade_id counts as success; the OrderInfo then carries
                    // pay_url and the trade id as sdkOrder. Null data or a missing id falls
                    // through to the failure below.
                    if(!TextUtils.isEmpty(tradeId)){
                        OrderInfo info = new OrderInfo();
                        info.payUrl = data.get("pay_url");
                        info.sdkOrder = tradeId;
                        if(listener != null){
                            listener.success(info);
                        }
                        return;
                    }
                }
                // Calls this anonymous listener's own failed method, which forwards code 0 and the
                // fixed message to the caller's listener.
                failed(0, "\u672a\u77e5\u9519\u8bef,\u63a5\u6536\u53c2\u6570\u5931\u8d25(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if(listener != null){
                    listener.failed(code,msg);
                }
            }
        });
    }

    /**
     * 获取备注信息信息
     * @param typeScene 场景
     * @param price 用户的支付金额
     * @param listener listener
     */
    public static void getCertificationInfo(int typeScene,float price,final IRequestListener<Map<String, String>> listener){
        Params params = new Params();
        params.setPassportUrl("user/checkCardInfo");
        params.setTokenID();
        params.setKV("scene", typeScene);
        // The price is scaled by 100 and truncated, so 12.5 is sent as 1250.
        params.setKV("oa",(int)(price*100));
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if(data != null){
                    // Every returned key and value is logged, then the map is handed to the
                    // listener unchanged, even when it is null.
                    Set<String> keys = data.keySet();
                    for(String key : keys){
                        LogUtil.errorLog("return"+key+":"+data.get(key));
                    }
                }
                if(listener != null){
                    listener.success(data);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if(listener != null){
                    listener.failed(code,msg);
                }
            }
        });
    }

    /**
     * 获取备注信息信息
     * @param type 查看Pay
     * @param listener listener
     */
    public static void getCertificationInfo(int type, final IRequestListener<Map<String, String>> listener){
        // Same request as the price overload but without the "oa" field, so the server receives
        // only the scene.
        Params params = new Params();
        params.setPassportUrl("user/checkCardInfo");
        params.setTokenID();
        params.setKV("scene", type);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if(data != null){
                    Set<String> keys = data.keySet();
                    for(String key : keys){
                        LogUtil.errorLog("return"+key+":"+data.get(key));
                    }
                }
                if(listener != null){
                    listener.success(data);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if(listener != null){
                    listener.failed(code,msg);
                }
            }
        });
    }

    /**
     * 核单
     * @param orderId 核单
     * @param listener listener
     */
    public static void checkOrder(String orderId, final IRequestListener<OrderInfo> listener){
        Params params = new Params();
        params.setPassportUrl("trade/search");
        String userId = SdkSession.getInstance().getCurrentUserId();
        params.setKV("uid",userId);
        String token = SdkSession.getInstance().getToken();
        params.setKV("token",token);
        params.setKV("trade_id",orderId);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if(data != null){
                    // The trade id given to the listener comes from this response field, not from
                    // the orderId argument, which this local shadows.
                    String orderId = data.get("trade_id");
                    if(!TextUtils.isEmpty(orderId)){
                        OrderInfo info = new OrderInfo();
                        // pay_status and amount_notify must hold decimal integers; Integer.valueOf
                        // throws NumberFormatException on null or non-numeric text, and nothing
                        // here catches it.
                        info.payStatus = Integer.valueOf(data.get("pay_status"));
                        info.sdkOrder = orderId;
                        info.amount_notify = Integer.valueOf(data.get("amount_notify"));
                        if(listener != null){
                            listener.success(info);
                        }
                        return;
                    }
                }
                failed(0,"\u672a\u77e5\u9519\u8bef,\u63a5\u6536\u53c2\u6570\u5931\u8d25(120)");
            }

            @Override
            public void failed(int code, String msg) {
                if(listener != null){
                    listener.failed(code,msg);
                }
            }
        });
    }

    /**
     * Posts a payment for the given order and count to one of two endpoints, picked by chb.
     */
    public static void chPay(boolean chb, String order, int count, final IRequestListener<String> listener){
        Params params = new Params();
        // chb picks both the endpoint under the pay base path and the key for the count: "nc" goes
        // with chb/payment, "ns" with silver/payment.
        params.setPayUrl(chb ? "chb/payment":"silver/payment");
        params.setTokenID();
        params.setKV("so", order);
        if(chb){
            params.setKV("nc", count);
        }else{
            params.setKV("ns", count);
        }
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // The JSON body is ignored and the listener always gets null on success, so the
                // caller learns only the outcome.
                if(listener != null){
                    listener.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if(listener != null){
                    listener.failed(code,msg);
                }
            }
        });
    }
}
