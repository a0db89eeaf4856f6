/*
 * Builds a two-page coupon view from the session's coupon data. The left page lists usable
 * coupons; the right page lists used and expired ones, merged in that order. Header labels show
 * each page's count and switch the ViewPager when tapped. Tapping a usable coupon checks it
 * through selectedSort and passes its position to PayTypeSelectedListener, while tapping an
 * unusable one only shows a toast with its state. Callers embed the result from getCouponView.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.widget.ViewPager;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.AdapterViewpager;

import java.util.ArrayList;
import java.util.List;

public class PayCouponManager implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView leftView;
    private TextView RightView;

    private MYBReturnModel MYBmodel;
    private Activity activity;
    private View couponView;
    private TypeAdapter adapter;
    /**
     * Optional and may be null; it receives the position of a tapped usable coupon.
     */
    private PayTypeSelectedListener listner;
    private ListView leftListView;
    private ListView rightListView;

    /**
     * Inflates the root layout and reads the coupon data before initView, which depends on both.
     */
    public PayCouponManager(Activity act, PayTypeSelectedListener lis) {
        listner = lis;
        activity = act;
        couponView = LayoutInflater.from(act).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_coupon"), null);
        MYBmodel = SdkSession.getInstance().getMyb();
        initView();
    }

    private int getIdForViewUtil(String name) {
        return ViewUtil.getIdRs(activity, name);
    }

    /**
     * Position of the checked usable coupon. -1 means none, so no row shows the check at first.
     */
    private int selectedSort = -1;

    /**
     * Both pages' lists share one view ID inside separate layouts. The left list shows the
     * session's usable list directly. The right one gets a new list of used coupons then expired
     * ones: 2 used and 1 expired give used at positions 0 and 1 and expired at 2.
     */
    private void initChildView(View left, View right) {
        leftListView = ViewUtil.getView(left, getIdForViewUtil("ch_layout_pay_coupon_item_list"));
        leftListView.setAdapter(new TypeAdapter(MYBmodel.getUseful()));
        ImageView emptyView = new ImageView(activity);
        emptyView.setImageResource(ViewUtil.getDrawableRs(activity, "cw_pay_coupon_empty"));
        // With no usable coupons, an empty-state image is added as a footer while the adapter
        // itself has zero rows.
        if (MYBmodel.getUseful() == null || MYBmodel.getUseful().size() == 0)
            leftListView.addFooterView(emptyView);
        rightListView = ViewUtil.getView(right, getIdForViewUtil("ch_layout_pay_coupon_item_list"));

        List<CouponModel> models = new ArrayList<>();
        if (MYBmodel.getUsed() != null)
            models.addAll(MYBmodel.getUsed());
        if (MYBmodel.getExpired() != null)
            models.addAll(MYBmodel.getExpired());
        rightListView.setAdapter(new TypeAdapter(models));
        // An empty image of its own (a view has one parent) stands in for an empty page.
        if (models.size() == 0) {
            emptyView = new ImageView(activity);
            emptyView.setImageResource(ViewUtil.getDrawableRs(activity, "cw_pay_coupon_empty"));
            rightListView.addFooterView(emptyView);
        }
        // The position indexes the usable list; a tap on the empty image is ignored. The redraw
        // moves the check mark, then the position goes to the listener.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MYBmodel.getUseful() == null || MYBmodel.getUseful().size() == 0) return;
                // Reached only when no footer was added, so getAdapter still returns the
                // TypeAdapter itself and the BaseAdapter cast below holds.
                selectedSort = position;
                ((BaseAdapter) leftListView.getAdapter()).notifyDataSetChanged();
                if (listner != null)
                    listner.onItemClick(position);
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Once a footer is added, getAdapter returns a wrapper whose getItem gives null at
                // the footer's position, hence the check below.
                CouponModel couponModel = (CouponModel) rightListView.getAdapter().getItem(position);
                if (couponModel == null) return;

                // Type 1 means used, and any other type on this page is reported as expired,
                // matching the labels in TypeAdapter.
                if (couponModel.getType() == 1) {
                    Toast.makeText(activity, "该券已使用", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "该券已过期", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sets the header counts, treating null lists as 0. For example, 3 usable, 2 used and 1
     * expired give 可使用(3) and 不可使用(3). The pages are then added left then right, so pager index 0
     * is usable and 1 is unusable.
     */
    private void initView() {
        leftView = ViewUtil.getView(couponView, getIdForViewUtil("ch_layout_coupon_tv_available"));
        RightView = ViewUtil.getView(couponView, getIdForViewUtil("ch_layout_coupon_tv_unavailable"));


        leftView.setText("可使用(" + (MYBmodel.getUseful() == null ? 0 : MYBmodel.getUseful().size()) + ")");
        int size = (MYBmodel.getUsed() == null ? 0 : MYBmodel.getUsed().size()) + (MYBmodel.getExpired() == null ? 0 : MYBmodel.getExpired().size());
        RightView.setText("不可使用(" + size + ")");

        leftView.setOnClickListener(this);
        RightView.setOnClickListener(this);


        viewPager = ViewUtil.getView(couponView, getIdForViewUtil("ch_layout_coupon_pager"));

        View rootView1 = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_coupon_pageleft"), null);
        View rootView2 = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_coupon_pageright"), null);

        initChildView(rootView1, rootView2);
        List<View> views = new ArrayList<>();
        views.add(rootView1);
        views.add(rootView2);
        viewPager.setAdapter(new AdapterViewpager(views));
        viewPager.setCurrentItem(0);

    }

    public View getCouponView() {
        return couponView;
    }

    /**
     * Header taps scroll the pager to the matching page with animation; the indices follow the
     * order the pages were added in initView.
     */
    @Override
    public void onClick(View v) {
        if (v == leftView) {
            viewPager.setCurrentItem(0, true);
        } else if (v == RightView) {
            viewPager.setCurrentItem(1, true);
        }

    }

    /**
     * Renders coupon rows for either page from the list it is given, with a null list counting as
     * empty in getCount.
     */
    class TypeAdapter extends BaseAdapter {
        public TypeAdapter(List<CouponModel> list) {
            this.list = list;
        }

        private List<CouponModel> list;

        @Override
        public int getCount() {
            LogUtil.debugLog((list == null ? 0 : list.size()) + ".coupon....");
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final View view;
            ViewHolder holder = null;
            // Reuses a recycled row and its cached holder when given one, and inflates only when
            // convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_newpay_coupon_item"), null);
                holder.value = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_coupon_list_item_value"));
                holder.form = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_coupon_list_item_form"));
                holder.des = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_coupon_list_item_name"));
                holder.time = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_coupon_list_item_time"));
                holder.check = ViewUtil.getView(view, getIdForViewUtil("ch_dialog_coupon_list_item_cbox"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CouponModel model = list.get(position);
            holder.value.setText(model.getValue());
            // Form 1 shows the value as a discount (折); any other form shows it as a sum in yuan
            // (元).
            holder.form.setText(model.getForm() == 1 ? "折" : "元");
            holder.des.setText(model.getDesc());

            // Type 0 is usable and shows its expiry time, 1 is used, and any other value is
            // expired. Every branch sets both color and text because a recycled row keeps the
            // previous row's values.
            if (model.getType() == 0) {
                holder.time.setText("有效期至：" + model.getExpire_time());
                holder.time.setTextColor(Color.parseColor("#a79ee6"));
            } else if (model.getType() == 1) {
                holder.time.setTextColor(Color.parseColor("#ff5f00"));
                holder.time.setText("已使用");
            } else {
                holder.time.setTextColor(Color.parseColor("#ff5f00"));
                holder.time.setText("已过期");
            }

            // Visibility is set on every bind, for the same reuse reason. INVISIBLE rather than
            // GONE keeps each row's layout the same width.
            if (selectedSort == position) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }

            return view;

        }

        class ViewHolder {
            TextView value;
            TextView des;
            TextView time;
            TextView form;
            ImageView check;
        }
    }
}
