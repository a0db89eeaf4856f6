/*
 * Shows a custom AlertDialog where the player picks one of four payment methods for a
 * GameMoneyInfo purchase, then runs the order flow. A tap on a method saves it as the last pay
 * type and asks PayRequestApi for an SDK order. On success, payOrder opens the returned payUrl in
 * ProxyWebActivity and hides this dialog. When that page calls back, checkOrder queries the order
 * status by the stored trade_id, sends channel-gated purchase reports on success, and ends with
 * PayCtrl.payResultCallBack. show() builds both the dialog and the views whose taps start a
 * payment, so it must run before any pay.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FjdPayDialog2 implements View.OnClickListener {
    /**
     * Order number from the latest usable getOrder response. payOrder sets it and checkOrder reads
     * it, so a second order started before the first page returns replaces it.
     */
    private String trade_id;
    /**
     * Pay method code 1 to 4, matching paySort: Alipay, Alipay QR code, WeChat, WeChat QR code. It
     * is set by the last row tap or by getOrder.
     */
    private int payType;
    private Activity activity;
    private boolean isLandscape;// 是否横屏
    private AlertDialog dialog;
    private List<PayTypeInfo> payTypeInfoList;
    private GameMoneyInfo info;

    private ImageView close;
    private TextView tvUid, tvMoney, productName;
    private LinearLayout alipayLayout;
    private LinearLayout alipayCodeLayout;
    private LinearLayout wechatLayout;
    private LinearLayout wechatCodeLayout;

    public FjdPayDialog2(Activity activity, GameMoneyInfo info) {
        this.activity = activity;
        this.info = info;
        paySort();
    }

    /**
     * Runs when the payment web page calls back. payStatus 1 means paid; any other value reports
     * failure with the status in the message, so status 0 gives "payStatuc=0".
     */
    private void checkOrder() {
        PayRequestApi.checkOrder(trade_id, new IRequestListener<OrderInfo>() {
            @Override
            public void success(final OrderInfo data) {
                if (data.payStatus != 1) {
                    PayCtrl.payResultCallBack("payStatuc=" + data.payStatus, false);
                } else {//支付成功
                    // The channel ID is used as a bit set: bit 0x20 enables the GDT purchase
                    // report and bit 0x10 the GameReportHelper one. An ID of 0x30 sends both, and
                    // 0x01 sends neither.
                    if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 0x20) {
                        //上报代码
                        try {
                            JSONObject object = new JSONObject();
                            object.put("value", (int) info.money);  // amount 单位为分
                            object.put("channel", "yyb"); // yyb 代表应用宝
                            GDTAction.logAction("PURCHASE", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The amount is reported in whole yuan by integer division, so amount_notify
                    // 1999 gives 19. This report is skipped when amount_notify is 0 or less.
                    if (data.amount_notify > 0 && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 0x10) {
                        //上报代码
                        GameReportHelper.onEventPurchase(null, null, null,
                                1, "alipay", null, true,
                                data.amount_notify == 0 ? 1 : data.amount_notify / 100);
                    }
                    // A successful result carries the order number rather than a message.
                    PayCtrl.payResultCallBack(trade_id, true);
                }
            }

            @Override
            public void failed(int httpCode, String errorMsg) {
                // A network or server failure reports the server's message as a failed pay result.
                PayCtrl.payResultCallBack(errorMsg, false);
            }
        });
    }

    private void confirm() {
        getSdkOrder(payType, info);
    }

    private int getIdForViewUtil(String name) {
        return ViewUtil.getIdRs(activity, name);
    }

    /**
     * Index into payTypeInfoList picked in TypeAdapter. It starts at 0, the Alipay entry, and
     * getOrder reads it.
     */
    private int selecteditem = 0;

 /**
  * Pays with the method at selecteditem and records it as the last pay type first, the same steps
  * a row tap takes in onClick.
  */
 private void getOrder() {

        PayTypeInfo payTypeInfo = payTypeInfoList.get(selecteditem);
        int type = payTypeInfo.type;
        payType = type;
        DataStorage.saveLastPayType(activity,type);
        confirm();


}

    /**
     * Requests an SDK order for the chosen method under a loading dialog that is dismissed on both
     * outcomes. This local dialog shadows the field of the same name, so the pay dialog itself
     * stays open here.
     */
    private void getSdkOrder(final int type, final GameMoneyInfo info) {
        final LoadingDialog dialog = new LoadingDialog(activity, "正在生成订单号");
        dialog.show();
        PayRequestApi.getOrder(type, info,
                new IRequestListener<OrderInfo>() {
                    @Override
                    public void success(OrderInfo result) {
                        dialog.dismiss();
                        // A response without an sdkOrder counts as failure, since checkOrder later
                        // needs that number.
                        if (result != null && !TextUtils.isEmpty(result.sdkOrder)) {
                            payOrder(type, result);
                        } else {
                            CWToast.show(activity, "支付失败：获取结果错误");
                        }
                    }

                    @Override
                    public void failed(int httpCode, String errorMsg) {
                        dialog.dismiss();
                        CWToast.show(activity, errorMsg);
                    }
                });
    }

    /**
     * Each of the four pay rows gets this object as its click listener, so onClick tells them
     * apart by identity. The product, amount and user ID are filled in from info and the session.
     */
    private void initView(View view) {
        close = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_info_goback"));

        tvUid = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_uid"));
        tvMoney = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_amount"));
        productName = ViewUtil.getView(view, getIdForViewUtil("fjd_pay_product"));
        productName.setText(info.productName);

        alipayLayout = ViewUtil.getView(view, getIdForViewUtil("pay_alipay_layout"));
        alipayLayout.setOnClickListener(this);
        alipayCodeLayout = ViewUtil.getView(view, getIdForViewUtil("pay_alipay_code_layout"));
        alipayCodeLayout.setOnClickListener(this);
        wechatLayout = ViewUtil.getView(view, getIdForViewUtil("pay_wechat_layout"));
        wechatLayout.setOnClickListener(this);
        wechatCodeLayout = ViewUtil.getView(view, getIdForViewUtil("pay_wechat_code_layout"));
        wechatCodeLayout.setOnClickListener(this);

        // money is in cents, and the double cast keeps the fraction: 1999 shows as 19.99 and 5 as
        // 0.05.
        setMoneyValue(String.format("%.2f", (double) info.money / 100));
        tvUid.setText("UID：" + SdkSession.getInstance().getCurrentUserId());
    }

    /**
     * Scans the installed package list and returns true as soon as one package name is
     * com.tencent.mm.
     */
    private boolean isWxInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the order number for checkOrder and opens the returned payUrl. Every branch passes
     * checkOrder as the callback the web activity runs, then hides the pay dialog.
     */
    private void payOrder(final int type, OrderInfo result) {

        trade_id = result.sdkOrder;
        if (type == 1) {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            // This is the field created in show(). hide, unlike dismiss, keeps the dialog alive
            // without firing its dismiss listener.
            dialog.hide();
        } else if (type == 3) {
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else if (type == 2) {
            // Only type 2, Alipay QR code, uses the QR-code web entry. Types 1, 3, 4 and any other
            // value open the plain web view.
            ProxyWebActivity.openWebViewIsAlipayCode(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        } else{
            ProxyWebActivity.openWebView(activity, result.payUrl, new Runnable() {
                @Override
                public void run() {
                    checkOrder();
                }
            });
            dialog.hide();
        }

    }

    /**
     * Builds the fixed method list in a set order, because TypeAdapter rows and selecteditem use
     * these indices: index 0 to 3 holds types 1 to 4.
     */
    private void paySort() {

        payTypeInfoList = new ArrayList<>();

        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.type = 1;
        payTypeInfo.iconRes =  ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay");
        payTypeInfo.name = "支付宝";
        payTypeInfoList.add(payTypeInfo);

        PayTypeInfo payTypeInfo1 = new PayTypeInfo();
        payTypeInfo1.type = 2;
        payTypeInfo1.iconRes =  ViewUtil.getDrawableRs(activity, "fjd_icon_pay_alipay_code");
        payTypeInfo1.name = "支付宝扫码支付";
        payTypeInfoList.add(payTypeInfo1);

        PayTypeInfo payTypeInfo2 = new PayTypeInfo();
        payTypeInfo2.type = 3;
        payTypeInfo2.iconRes =  ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart");
        payTypeInfo2.name = "微信支付";
        payTypeInfoList.add(payTypeInfo2);

        PayTypeInfo payTypeInfo3 = new PayTypeInfo();
        payTypeInfo3.type = 4;

        payTypeInfo3.iconRes =  ViewUtil.getDrawableRs(activity, "fjd_icon_pay_wechart_code");
        payTypeInfo3.name = "微信扫码支付";
        payTypeInfoList.add(payTypeInfo3);

    }

    private void setMoneyValue(String value) {
        tvMoney.setText(value);
    }


    private void setOnClick() {
        close.setOnClickListener(this);

    }

    /**
     * Does nothing if show() has not yet created the dialog.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.resolveActivity(context.getPackageManager());

        return true;
    }

    /**
     * Each pay row sets its method code, saves it as the last pay type and starts an order, with
     * codes matching paySort. The close check is a separate if, outside the row chain.
     */
    @Override
    public void onClick(View v) {
        if (v == alipayLayout) {

            payType = 1;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        } else if (v == alipayCodeLayout) {
            payType = 2;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        } else if (v == wechatLayout) {
            payType = 3;
            DataStorage.saveLastPayType(activity,payType);
            confirm();
        } else if (v == wechatCodeLayout) {
            payType = 4;
            DataStorage.saveLastPayType(activity,payType);
            confirm();

        }
        if (v == close) {
            dismiss();
            // Closing is reported to the game as a failed pay with a cancel message.
            PayCtrl.payResultCallBack("支付取消", false);
        }
    }

    /**
     * Builds and shows a dialog that cannot be cancelled, so back presses and outside taps cannot
     * close it.
     */
    public void show() {
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        View rootView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_pay_total2"), null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Set after show(): AlertDialog installs its own layout when first shown, so content set
        // earlier would be replaced.
        dialog.setContentView(rootView);
        initView(rootView);
        setOnClick();

    }

    /**
     * One pay method: the code sent to the server, its display label and its drawable resource ID.
     */
    private class PayTypeInfo {
        int type;
        String name;
        int iconRes;
    }

    /**
     * Lists the pay methods with a check mark on selecteditem. A row tap only moves the mark and
     * redraws; the pay itself starts from getOrder.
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

            View view = null;
            ViewHolder holder = null;
            // Reuses a recycled row and its cached holder when one is given, and inflates a new
            // row only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_pay_item"), null);
                holder.icon = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_icon"));
                holder.selection = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_check"));
                holder.name = ViewUtil.getView(view, getIdForViewUtil("fjd_dialog_pay_name"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            PayTypeInfo payTypeInfo = payTypeInfoList.get(position);
            if (selecteditem == position) {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_check"));
            } else {
                holder.selection.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_pay_checkbox_uncheck"));
            }
            holder.icon.setImageResource(payTypeInfo.iconRes);
            holder.name.setText(payTypeInfo.name);
            // A new listener is set on every bind so the captured position matches the row now
            // shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog("..setOnClickListener." + position);
                    selecteditem = position;
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView icon;

            TextView name;

            ImageView selection;


        }
    }
}
