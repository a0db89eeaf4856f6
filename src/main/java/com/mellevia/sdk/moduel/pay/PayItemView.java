/*
 * A clickable row that inflates its layout and finds its child views by resource name when it is
 * constructed. The icon drawable is also looked up by name, built from the id given to setIcon.
 * setSelected swaps between the plain name and its "_s" variant.
 */
package com.mellevia.sdk.moduel.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

public class PayItemView extends RelativeLayout {


    private View layout;
    private TextView tv;
    private ImageView imgIcon;
    private ImageView imgSelect;

    private String resId;

    /**
     * Both shorter constructors chain to the three-argument one, so loadXml runs exactly once on
     * every construction path.
     */
    public PayItemView(Context context) {
        this(context, null);
    }

    public PayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //初始化视图
        loadXml();
    }

    private void loadXml(){
        // Made clickable so the row receives clicks and pressed state without the caller enabling
        // it.
        setClickable(true);
        int vs = ViewUtil.getLayoutRs(getContext(),"cw_layout_pay_item");
        LayoutInflater.from(getContext()).inflate(vs,this,true);

        layout = findViewById(ViewUtil.getIdRs(getContext(),"ch_layout_pay_top"));
        tv = findViewById(ViewUtil.getIdRs(getContext(),"ch_layout_pay_tv"));
        imgIcon = findViewById(ViewUtil.getIdRs(getContext(),"ch_layout_pay_img"));
        imgSelect = findViewById(ViewUtil.getIdRs(getContext(),"ch_layout_pay_select"));
    }

    /**
     * 设置图标
     * @param resId
     */
    public void setIcon(String resId) {
        // setIcon must run before setSelected so that resId is set; with resId "x" the drawable
        // names are cw_dialog_pay_x_icon and cw_dialog_pay_x_icon_s.
        this.resId = resId;
       int ds = ViewUtil.getDrawableRs(getContext(),"cw_dialog_pay_"+resId+"_icon");
        imgIcon.setImageResource(ds);
    }

    @Override
    public void setSelected(boolean selected) {
        // Switches only the icon drawable between the plain and the selected name, using the resId
        // stored by setIcon.
        if(!selected){
            int ds = ViewUtil.getDrawableRs(getContext(),"cw_dialog_pay_"+resId+"_icon");
            imgIcon.setImageResource(ds);
        }else{
            int ds = ViewUtil.getDrawableRs(getContext(),"cw_dialog_pay_"+resId+"_icon_s");
            imgIcon.setImageResource(ds);
        }
    }

    /**
     * 设置文字
     * @param msg
     */
    public void setText(String msg){
        tv.setText(msg);
    }
}
