/*
 * Shows a list of gifts fetched from the server, opened from a parent dialog. initView binds the
 * list, wires the back button to dismiss this dialog and show the parent again, and then calls
 * initData. initData posts the "gift/list" request and turns each JSON object into a GiftModel.
 * setAdapter builds the adapter once and later only notifies it. Tapping a row's status view opens
 * a GiftInfoDialog and hides this dialog. The Runnable passed to that dialog fetches the list
 * again and shows this dialog when the detail view is closed.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends BaseDialog {

    /**
     * This is the dialog shown again on back. The back handler calls showDialog on it without a
     * null check, so callers must pass a non-null parent.
     */
    BaseDialog showParent;
    ListView listView;
    BaseAdapter mAdapter;

    /**
     * Each successful list response replaces this list. It stays null until the first response
     * arrives. The adapter reads this field on every call instead of keeping its own reference.
     */
    List<GiftModel> giftModelList;

    public GiftDialog(Activity context,BaseDialog showParent) {
       super(context);
       this.showParent = showParent;

    }

    /**
     * Looks up a view id by its resource name through ViewUtil, the same way findView works with
     * name strings.
     */
    private int getIdForViewUtil(String name){
        return ViewUtil.getIdRs(activity, name);
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gift";
    }

    @Override
    public void initView() {

        listView = findView("fjd_dialog_gift_listview");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showParent.showDialog();
            }
        });
        // The request goes out as soon as the views are bound, so the list stays empty until the
        // response arrives.
        initData();
    }

    private void initData() {
        Params params = new Params();
        params.setPassportUrl("gift/list");
        params.setTokenID();
        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void failed(int errCode, String msg) {
                // LoadingDialog is stopped on both paths. A failure only shows the server message,
                // and the existing list and adapter stay as they were.
                LoadingDialog.stop();
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(JSONArray response) {
                LoadingDialog.stop();
                // A new list is built on every success, so a reload replaces the rows instead of
                // adding to them. A null or empty array gives an empty list.
                giftModelList = new ArrayList<>();
                try {
                    if(response != null&&response.length()>0){
                        for (int i = 0; i <response.length(); i++) {
                            JSONObject js = response.getJSONObject(i);
                            GiftModel giftModel = new GiftModel();
                            // getString and getInt throw JSONException when a key is missing,
                            // which ends the loop early. Items parsed before the bad entry stay in
                            // the list. Only "code" is optional, so it alone is checked with has.
                            giftModel.setId(js.getString("id"));
                            giftModel.setTitle(js.getString("title"));
                            giftModel.setSummary(js.getString("summary"));
                            // The is_got value is kept as an int; getView treats any nonzero value
                            // as one state and 0 as the other.
                            giftModel.setIsGot(js.getInt("is_got"));
                            if(js.has("code")){
                                giftModel.setCode(js.getString("code"));
                            }

                            giftModelList.add(giftModel);
                        }
                    }

                    setAdapter();
                } catch (JSONException e) {
                    // After a parse failure the stack trace is printed and setAdapter below still
                    // runs, so the rows parsed so far are shown.
                    e.printStackTrace();
                }
                setAdapter();
            }
        });
    }

    private void setAdapter(){
        // Once the adapter exists it is reused. getCount and getView read the giftModelList field
        // each time, so notifying is enough to show a list that initData has replaced.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return giftModelList.size();
            }

            @Override
            public Object getItem(int position) {
                return giftModelList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as the item id, because GiftModel ids are strings.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // The row layout is inflated only when no recycled view is offered. The holder is
                // stored in the tag so that reused rows skip the view lookups.
                if(convertView==null){
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(
                            ViewUtil.getLayoutRs(activity,"fjd_dialog_gift_item"),null);
                    holder.titleView = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_gift_name"));
                    // summaryView is bound to the item view named fjd_dialog_gift_code and is
                    // filled with the gift's summary below.
                    holder.summaryView = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_gift_code"));
                    holder.statusView = ViewUtil.getView(convertView,getIdForViewUtil("fjd_dialog_gift_button"));
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }

                GiftModel gm = giftModelList.get(position);
                holder.titleView.setText(gm.getTitle());
                // The label depends on isGot. For example, is_got 1 gives the first string and
                // is_got 0 gives the second.
                holder.statusView.setText(gm.getIsGot()!=0?"已领取":"立即领取");

                holder.summaryView.setText(gm.getSummary());
                // A new listener is set on every bind so it captures this row's gm. This replaces
                // the listener left on a recycled row.
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps rejected by ClickUtil.isOnceClick are ignored, so repeated quick
                        // taps do not open several detail dialogs.
                        if(!ClickUtil.isOnceClick()){
                            return;
                        }
                        // The Runnable is the way back from the detail view. It fetches the list
                        // again and shows this dialog, so any change made by the detail request
                        // appears in the status labels.
                        new GiftInfoDialog(activity,new Runnable() {
                            @Override
                            public void run() {
                                initData();
                                showDialog();
                            }
                        }, gm).showDialog();
                        // The window is hidden rather than dismissed, so the Runnable can show
                        // this same dialog again.
                        dialog.hide();
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
    }
    /**
     * Caches the three text views of one row, and is kept in the row's tag.
     */
    class ViewHolder {
        TextView titleView,summaryView,statusView;
    }
}
