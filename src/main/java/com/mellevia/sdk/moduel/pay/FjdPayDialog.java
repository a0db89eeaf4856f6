/*
 * Shows a payment-method picker dialog, creates an order for the chosen method, opens its payment
 * page and reports the result through PayCtrl.payResultCallBack. The constructor builds the four
 * method entries, show() inflates and binds the layout, and tapping submit runs getOrder, then
 * getSdkOrder, then payOrder, which passes checkOrder as a callback to ProxyWebActivity.
 * selecteditem, payType and trade_id are shared state between these steps. trade_id must be set by
 * payOrder before checkOrder or delayCheck queries the order status, and bits 0x10 and 0x20 of the
 * channel ID decide which purchase events are reported.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FjdPayDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private GameMoneyInfo info;
    private TextView tvMoney;
    private Button sumbit;
    private ListView listView;
    /**
     * Index into payTypeInfoList of the ticked row; starting at 0 means the first entry, type 1,
     * is preselected.
     */
    private int selecteditem = 0;
    private ImageView close;
    private boolean isLandscape;
    private List<PayTypeInfo> payTypeInfoList;
    private int payType;
    /**
     * Order number from the order response, set in payOrder and read later by checkOrder.
     */
    private String trade_id;
    private TextView tvUid;

    public FjdPayDialog(Activity activity, GameMoneyInfo info) {
        this.activity = activity;
        this.info = info;
        paySort();
    }

    /**
     * List order fixes the row-to-type mapping the adapter and getOrder rely on: index 0 to 3 hold
     * types 1 to 4, so ticking the third row sends type 3.
     */
    private void paySort() {
        payTypeInfoList = new ArrayList<>();
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.type = 1;
        payTypeInfo.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay");
        payTypeInfo.name = "支付宝";
        payTypeInfoList.add(payTypeInfo);

        PayTypeInfo payTypeInfo1 = new PayTypeInfo();
        payTypeInfo1.type = 2;
        payTypeInfo1.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay_code");
        payTypeInfo1.name = "支付宝扫码支付";
        payTypeInfoList.add(payTypeInfo1);

        PayTypeInfo payTypeInfo2 = new PayTypeInfo();
        payTypeInfo2.type = 3;
        payTypeInfo2.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart");
        payTypeInfo2.name = "微信支付";
        payTypeInfoList.add(payTypeInfo2);

        PayTypeInfo payTypeInfo3 = new PayTypeInfo();
        payTypeInfo3.type = 4;
        payTypeInfo3.iconRes = ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart_code");
        payTypeInfo3.name = "微信扫码支付";
        payTypeInfoList.add(payTypeInfo3);
    }

    public void show() {
        // Must run before any click handling, since initView assigns the views that onClick
        // compares against.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        View mView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total"), null);
        // The dialog cannot be cancelled by touch or back, so the close button is the only exit,
        // and it reports a cancellation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The content view is applied after show(), so the inflated layout fills the already shown
        // dialog.
        dialog.setContentView(mView);
        initView(mView);
        setOnClick();
    }

    private void initView(View v) {
        close = ViewUtil.getView(v, getIdForViewUtil("ch_dialog_info_goback"));
        tvUid = ViewUtil.getView(v, getIdForViewUtil("fjd_pay_uid"));
        tvMoney = ViewUtil.getView(v, getIdForViewUtil("fjd_pay_amount"));
        sumbit = ViewUtil.getView(v, getIdForViewUtil("ch_dialog_bound_btn_ok"));
        listView = ViewUtil.getView(v, getIdForViewUtil("fjd_pay_item"));
        listView.setAdapter(new TypeAdapter());
        // The amount is divided by 100 and printed with two decimals, for example 1234 becomes
        // "12.34".
        setMoneyValue(String.format("%.2f", info.money / 100.0));
        tvUid.setText("UID："+SdkSession.getInstance().getCurrentUserId());
    }

    private int getIdForViewUtil(String rsName) {
        return ViewUtil.getIdRs(activity, rsName);
    }

    private void setMoneyValue(String value) {
        tvMoney.setText(value);
    }

    private void setOnClick() {
        sumbit.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void confirm() {
        getSdkOrder(payType, info);
    }

    @Override
    public void onClick(View v) {
        if (v == sumbit) {
            // Disabled before the click check so a second tap cannot request another order; a
            // rejected tap or a failed order enables it again.
            sumbit.setEnabled(false);
            if (ClickUtil.isOnceClick()) {
                getOrder();
            } else {
                sumbit.setEnabled(true);
            }
        } else if (v == close) {
            dismiss();
            // The dialog is closed first, then the caller gets a failure result carrying the
            // cancel message.
            PayCtrl.payResultCallBack("支付取消", false);
        }
    }

    private void getOrder() {
        // The type code comes from the currently ticked row, so the last row tapped before submit
        // decides the method.
        payType = payTypeInfoList.get(selecteditem).type;
        // The chosen type is persisted before the order request, whether or not that request
        // succeeds.
        DataStorage.saveLastPayType(activity, payType);
        confirm();
    }


    /**
     * Lists the four methods with a tick image on the row at selecteditem; tapping a row moves the
     * tick.
     */
    class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payTypeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return payTypeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // A recycled row reuses its ViewHolder from the tag, so views are looked up only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_pay_item"), null);
                holder.icon = ViewUtil.getView(v, getIdForViewUtil("fjd_dialog_pay_icon"));
                holder.selection = ViewUtil.getView(v, getIdForViewUtil("fjd_dialog_pay_check"));
                holder.name = ViewUtil.getView(v, getIdForViewUtil("fjd_dialog_pay_name"));
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            PayTypeInfo info = payTypeInfoList.get(position);
            if (selecteditem == position) {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_check"));
            } else {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_uncheck"));
            }
            holder.icon.setImageResource(info.iconRes);
            holder.name.setText(info.name);
            // The listener is set on every bind, so a recycled row always captures its current
            // position, not the one it was first built for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.debugLog("..setOnClickListener." + position);
                    selecteditem = position;
                    // Rebinding all rows redraws the tick images, clearing the old selection and
                    // marking the new one.
                    notifyDataSetChanged();
                }
            });

            return v;
        }

        class ViewHolder {
            ImageView selection;
            ImageView icon;
            TextView name;
        }
    }

    /**
     * A loading dialog stays up until the order request answers; on failure or an empty order
     * number the submit button is enabled again so the user can retry.
     */
    private void getSdkOrder(final int payType, final GameMoneyInfo info) {//获取充值订单号
        final LoadingDialog dialog = new LoadingDialog(activity, "正在生成订单号");
        dialog.show();
        PayRequestApi.getOrder(payType, info, new IRequestListener<OrderInfo>() {

            @Override
            public void failed(int code, String errorMsg) {
                dialog.dismiss();
                sumbit.setEnabled(true);
                CWToast.show(activity, errorMsg);
            }

            @Override
            public void success(OrderInfo result) {
                dialog.dismiss();
                if (result == null || TextUtils.isEmpty(result.sdkOrder)) {
                    sumbit.setEnabled(true);
                    CWToast.show(activity, "支付失败：获取结果错误");
                } else {
                    payOrder(payType, result);
                }
            }
        });
    }

    private void payOrder(int payType, OrderInfo info) {//支付跳转界面
        // Stored in the field for checkOrder and also saved to DataStorage, where checkOrder later
        // compares it to decide whether to report the purchase.
        trade_id = info.sdkOrder;
        DataStorage.saveOrderId(activity, trade_id);
        // Types 1, 3 and 4 open info.payUrl the same way; only type 2 uses
        // openWebViewIsAlipayCode. Each branch hides the picker instead of dismissing it, and
        // passes checkOrder as the callback.
        if (payType == 1) {//支付宝H5支付
            ProxyWebActivity.openWebView(activity, info.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else if (payType == 3) {//微信H5支付
            ProxyWebActivity.openWebView(activity, info.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else if (payType == 2){//支付宝扫码支付
            ProxyWebActivity.openWebViewIsAlipayCode(activity, info.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else {
            ProxyWebActivity.openWebView(activity, info.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }
    }


    private void checkOrder() {//查询充值状态
        try {
            // Waits half a second before querying the order status.
            Thread.sleep(500);

        } catch (Exception e) {
            e.printStackTrace();
        }

        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void failed(int code, String errorMsg) {
                PayCtrl.payResultCallBack(errorMsg, false);
            }

            @Override
            public void success(OrderInfo result) {
                // Any status other than 1 is reported as a failure with the status in the message.
                if (result.payStatus != 1) {
                    PayCtrl.payResultCallBack("payStatuc=" + result.payStatus, false);
                    // If the response carries a positive amount_notify and channel bit 0x10 is
                    // set, delayCheck queries the same order again later, e.g. channel ID 0x30 has
                    // 0x30 & 0x10 == 0x10.
                    if (result.amount_notify>0&&(SdkSession.getInstance().getChannelInfo().getChannelID () & 0x10) == 0x10)
                    {
                        delayCheck(trade_id);
                    }
                } else {
                    // With channel bit 0x20 set, a PURCHASE action is logged with the requested
                    // amount from info.money, not an amount from the response.
                    if((SdkSession.getInstance().getChannelInfo().getChannelID () & 0x20) == 0x20){
                        try {
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("value",(int)info.money);
                            jsonObject.put("channel","yyb");
                            GDTAction.logAction("PURCHASE",jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(result.amount_notify>0&&(SdkSession.getInstance().getChannelInfo().getChannelID () & 0x10) == 0x10) {
                        String readOrderid = DataStorage.readOrderid(activity);
                        // Reports only while the saved order ID still equals trade_id, then saves
                        // "" so a repeated check of the same order does not report it twice.
                        if (!TextUtils.isEmpty(readOrderid) && readOrderid.equals(trade_id)) {
                            // The reported value is amount_notify divided by 100, for example 600
                            // gives 6.
                            GameReportHelper.onEventPurchase(null, null, null, 1, "alipay", null, true, result.amount_notify == 0 ? 1 : result.amount_notify / 100
                            );
                            LogUtil.debugLog("upload success");
                            DataStorage.saveOrderId(activity, "");
                        } else {
                            LogUtil.debugLog("upload already");
                        }
                    }
                    // On success the caller receives the order number as the result message.
                    PayCtrl.payResultCallBack(trade_id, true);
                }
            }
        });

    }

    /**
     * Runs on a new thread that sleeps 3 * 60 * 1000 = 180000 ms, then queries tradeid once more.
     * A paid status only triggers the purchase report, without the stored-ID check and without a
     * success callback; a failed query sends another failure callback.
     */
    private void delayCheck(final String tradeid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.debugLog("startSleep");
                    Thread.sleep(3 * 60 * 1000);
                    LogUtil.debugLog("endSleep" );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PayRequestApi.checkOrder(tradeid, new IRequestListener<OrderInfo>() {
                    @Override
                    public void failed(int code, String errorMsg) {
                        PayCtrl.payResultCallBack(errorMsg, false);
                    }
                    @Override
                    public void success(OrderInfo result) {
                        if (result.payStatus == 1) {
                            if (result.amount_notify>0&&(SdkSession.getInstance().getChannelInfo().getChannelID () & 0x10) == 0x10) {
                                GameReportHelper.onEventPurchase(null, null, null, 1, "alipay", null, true, result.amount_notify == 0 ? 1 : result.amount_notify / 100
                                );
                                LogUtil.debugLog("upload success");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 判断是否安装支付宝
     */
    public boolean isAliPayInstalled(Context context) {
        // Returns true when some installed activity can resolve a VIEW intent for this URI.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;

    }

    /**
     * 判断是否安装微信
     */
    private boolean isWxInstalled(Context context) {
        // Scans every installed package for an exact match on the package name; a null list counts
        // as not installed.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One row of the picker: type is the code that getOrder stores and payOrder branches on, and
     * iconRes is a drawable ID looked up by name.
     */
    private class PayTypeInfo {
        String name;
        int type;
        int iconRes;
    }
}
