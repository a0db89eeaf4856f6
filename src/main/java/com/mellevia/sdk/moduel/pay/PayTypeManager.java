/*
 * Builds a selectable list of pay types from a SparseIntArray that maps list positions to pay type
 * codes. With more than two entries the list starts collapsed to its first two rows plus an
 * animated footer. Tapping the footer, or row position 2, sets exposed. That shows every row and
 * hides the footer for the rest of this manager's life. Choosing a row stores its code in
 * selectedSort, redraws so only that row shows the selection mark, and passes the code to the
 * PayTypeSelectedListener. The caller embeds the view returned by getTypeView.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

public class PayTypeManager {

    private View typeView;
    private ListView typeListView;
    private Activity activity;
    private TypeAdapter adapter;
    private View footView; //更多功能图标
    /**
     * Keys must be the list positions 0..size-1, since every lookup uses a position as the key;
     * SparseIntArray.get returns 0 for a missing key.
     */
    private SparseIntArray sortArray;
    /**
     * Holds a pay type code taken from sortArray, not a list position; each row's code is compared
     * with it to place the selection mark.
     */
    private int selectedSort;  //当前选择了的支付方式
    private PayTypeSelectedListener listner;
    AnimationSet animationSet;

    /**
     * Only ever set to true in this class, so once expanded the list never collapses again.
     */
    private boolean exposed = false;

    public PayTypeManager(Activity act, SparseIntArray sortArray, int select, PayTypeSelectedListener l) {
        activity = act;
        this.sortArray = sortArray;
        this.selectedSort = select;
        this.listner = l;
        int typeLayoutId = ViewUtil.getLayoutRs(activity,"cw_dialog_newpay_selecttype");
        // Inflated with no parent, so layout_ attributes on the root element in the XML are not
        // applied.
        typeView = LayoutInflater.from(act).inflate(typeLayoutId, null);
        initView();
    }

    private int getIdForViewUtil(String idstring){
        return ViewUtil.getIdRs(activity, idstring);
    }

    private void initView() {

        int idFootId = ViewUtil.getLayoutRs(activity,"cw_dialog_newpay_selecttype_foot");
        footView = LayoutInflater.from(activity).inflate(idFootId, null);

        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exposed = true;
                adapter.notifyDataSetChanged();
                setFootViewStatus();
            }
        });

        // The animation must be loaded before setFootViewStatus, which starts it whenever the
        // footer is shown.
        int animId = ViewUtil.getAnimRs(activity,"cw_pay_exposed");
        animationSet= (AnimationSet) AnimationUtils.loadAnimation(activity, animId);

        setFootViewStatus();

        typeListView = ViewUtil.getView(typeView, getIdForViewUtil("ch_layout_new_pay_select_type_list"));
        typeListView.addFooterView(footView);
        adapter = new TypeAdapter();
        typeListView.setAdapter(adapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                LogUtil.debugLog(position+"..."+exposed);
                // Once expanded, every position maps to a real row, so the position is looked up
                // directly.
                if(exposed){
                    selectedSort = sortArray.get(position);
                    adapter.notifyDataSetChanged();

                    if(listner != null)
                        listner.onItemClick(selectedSort);
                }else{
                    // While collapsed only two rows are shown, so position 2 is the footer; a
                    // click there expands the list instead of selecting a type.
                    if(position == 2){//点击更多功能
                        exposed = true;
                        adapter.notifyDataSetChanged();
                        setFootViewStatus();
                    }else {
                        selectedSort = sortArray.get(position);
                        adapter.notifyDataSetChanged();

                        if(listner != null)
                            listner.onItemClick(selectedSort);
                    }
                }
            }
        });
    }

    private void setFootViewStatus(){
        if(exposed){//已经展开了，就没得了
            footView.clearAnimation();
            footView.setVisibility(View.GONE);
            return;
        }

        // With two or fewer types everything already fits, so the footer stays hidden; with three
        // or more it is shown and animated.
        if(sortArray.size() > 2){ //超过2种支付，才显示更多功能
            footView.startAnimation(animationSet);
            footView.setVisibility(View.VISIBLE);
        }else{
            footView.clearAnimation();
            footView.setVisibility(View.GONE);
        }
    }

    public View getTypeView() {
        return typeView;
    }

    public void setTypeView(View typeView) {
        this.typeView = typeView;
    }

    class TypeAdapter extends BaseAdapter{

        class ViewHolder{
            ImageView icon;
            ImageView selection;
            TextView name;
            TextView des;
        }

        @Override
        public int getCount() {
            // Collapsed with more than two types, only two rows are reported. For example, 4 types
            // give a count of 2 until the list is expanded and 4 afterwards; a null array gives 0.
            LogUtil.debugLog((sortArray == null ? 0 : sortArray.size())+".....");
            if(sortArray == null)
                return 0;

            if(sortArray.size() > 2 && !exposed)
                return 2;
            else
                return sortArray.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the pay type code stored under this position.
            return sortArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hovler = null;
            final int pos  = position;
            // New row views get a ViewHolder stored in their tag; recycled views reuse it, so the
            // view lookups below run once per row view.
            if(convertView == null){
                hovler = new ViewHolder();
                int itemLayoutid = ViewUtil.getLayoutRs(activity,"cw_dialog_newpay_selecttype_item");
                convertView = LayoutInflater.from(activity).inflate(itemLayoutid, null);
                hovler.icon = ViewUtil.getView(convertView, getIdForViewUtil("ch_icon_pay_type"));
                hovler.selection = ViewUtil.getView(convertView, getIdForViewUtil("ch_dialog_pay_select_type_img"));
                hovler.name = ViewUtil.getView( convertView, getIdForViewUtil("ch_dialog_pay_select_type_name"));
                hovler.des = ViewUtil.getView( convertView, getIdForViewUtil("ch_dialog_pay_select_type_des"));
                convertView.setTag(hovler);
            }

            hovler = (ViewHolder) convertView.getTag();
            final int sort = sortArray.get(pos);
            // The code decides the label, the icon and whether the description line shows; 25 and
            // 26 share one display, and any other code leaves the recycled row's views as they
            // were.
            switch (sort) {
                case 27:
                    hovler.des.setVisibility(View.VISIBLE);
                    hovler.name.setText("\u739b\u96c5\u5e01");
                    hovler.icon.setImageResource(ViewUtil.getDrawableRs(activity,"cw_dialog_pay_myb_small"));
                    // The remaining count is read from the session each time the row is bound, so
                    // it is refreshed on every notifyDataSetChanged.
                    hovler.des.setText("(剩余"+ SdkSession.getInstance().getMyb().getMyb()+"个"+")");
                    break;
                case 2: //支付宝
                    hovler.icon.setImageResource(ViewUtil.getDrawableRs(activity,"cw_dialog_pay_alipay_small"));
                    hovler.name.setText("支付宝");
                    hovler.des.setVisibility(View.GONE);
                    break;
                case 25:
                case 26: //微信
                    hovler.des.setVisibility(View.GONE);
                    hovler.name.setText("微信");
                    hovler.icon.setImageResource(ViewUtil.getDrawableRs(activity,"cw_dialog_pay_wechat_small"));
                    break;
                default:
                    break;
            }

            // Every visible row is rebound after notifyDataSetChanged, so only the row whose code
            // equals selectedSort keeps the mark; INVISIBLE keeps its space so the row text does
            // not shift.
            if(selectedSort == sort){
                hovler.selection.setVisibility(View.VISIBLE);
            }else{
                hovler.selection.setVisibility(View.INVISIBLE);
            }

            // A new listener is attached on each bind so it captures this row's current position;
            // it makes the same selection as the list's item click.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.debugLog("..setOnClickListener."+pos);
                    selectedSort = sortArray.get(pos);
                    adapter.notifyDataSetChanged();

                    if(listner != null)
                        listner.onItemClick(selectedSort);
                }
            });

            return convertView;
        }

    }
}
