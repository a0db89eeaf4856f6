/*
 * Lists saved accounts in a dropdown, highlights the selected name and lets each row delete its
 * account. Rows are recycled through a ViewHolder kept in the view tag. Deleting removes the
 * account from UserDBHelper and from the list the caller passed in, redraws the list and tells the
 * DeleteListener whether any accounts remain.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.List;

public class UserListAdapter extends BaseAdapter {


    private LayoutInflater infalter;
    private Activity activity;
    /**
     * The caller's list itself is stored, so deletions here also change the caller's copy.
     */
    private List<LoginUserInfo> items;
    private DeleteListener delCallback;

    /**
     * Name drawn in green; null or empty means no row is highlighted.
     */
    private String selected;

    private class ViewHolder {
        ImageView delete;
        TextView uesrname;
        ImageView dot;
    }

    public UserListAdapter(Activity activity, List<LoginUserInfo> items, DeleteListener delCallback) {
        this.activity = activity;
        this.items = items;


        this.delCallback = delCallback;
        infalter = LayoutInflater.from(activity);

    }



    private int getIdForViewUtil(String str){
        return ViewUtil.getIdRs(activity, str);
    }

    @Override
    public int getCount() {
        if(null == items){
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public LoginUserInfo getItem(int position) {
        if(null == items){
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        View vi = convertView;
        // Child views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            vi = infalter.inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_item"), null);
            holder.delete = vi.findViewById(getIdForViewUtil("ch_list_delete"));
            holder.uesrname = vi.findViewById(getIdForViewUtil("ch_list_username"));
            holder.dot = vi.findViewById(getIdForViewUtil("ch_list_dot"));
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String name = getItem(position).userName;

        // A row turns green only when its name equals selected; recycled rows are always
        // recoloured, so they never keep an earlier row's highlight.
        if (TextUtils.isEmpty(selected) || !selected.equals(name)) {
            holder.uesrname.setTextColor(Color.parseColor("#000000"));//设置颜色
        } else {
            holder.uesrname.setTextColor(Color.parseColor("#26bc5b"));//设置颜色
        }

        holder.uesrname.setText(name);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one bound at draw time; notifyDataSetChanged redraws the rows,
                // so their handlers pick up the shifted positions.
                UserDBHelper.deleteUser(activity, name);
                items.remove(position);
                notifyDataSetChanged();
                if (delCallback != null) {
                    // isEmpty tells the caller the last saved account was just removed.
                    delCallback.delete(name, items.isEmpty());
                }
            }
        });

        return vi;
    }

    public interface DeleteListener {
        void delete(String name, boolean isEmpty);
    }

    /**
     * Takes effect on the next redraw, since it does not call notifyDataSetChanged.
     */
    public void setSelected(String name) {
        this.selected = name;
    }
}
