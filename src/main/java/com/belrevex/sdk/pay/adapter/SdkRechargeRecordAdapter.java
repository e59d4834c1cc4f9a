/*
 * Fills a list with recharge records, each row showing the channel icon, the amount, a success or
 * failure label in green or red, and the order date. Rows reuse the recycled view and keep their
 * child views in a ViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.belrevex.sdk.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.List;

public class SdkRechargeRecordAdapter extends BaseAdapter {

    private Context mContext;

    private List<RechargeRecordModel> datas;

    public SdkRechargeRecordAdapter(Context mContext, List<RechargeRecordModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.hl_pay_item_recharge_record, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.hl_iv_pay_icon);
            holder.amount = (TextView) view.findViewById(R.id.hl_tv_amount);
            holder.result = (TextView) view.findViewById(R.id.hl_result);
            holder.date = (TextView) view.findViewById(R.id.hl_pay_time);

            view.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            holder = (ViewHolder) view.getTag();
        }

        RechargeRecordModel model = datas.get(i);

        holder.icon.setImageResource(model.getIconResId());
        // Money is an integer string in hundredths: "1250" parses to 1250, divided by 100f gives
        // 12.5 and formats as "12.5"; a non-integer string throws NumberFormatException.
        holder.amount.setText(mContext.getString(R.string.hl_pay_string_amount, (Integer.parseInt(model.getMoney()) / 100f + "")));
        if (model.isSuccess()) {
            holder.result.setText("成功");
            holder.result.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.result.setText("不成功");
            holder.result.setTextColor(mContext.getResources().getColor(R.color.TextColorRed));
        }
        holder.date.setText(model.getOrder_date());
        return view;
    }

    private class ViewHolder {
        ImageView icon;
        TextView amount;
        TextView result;
        TextView date;
    }

}
