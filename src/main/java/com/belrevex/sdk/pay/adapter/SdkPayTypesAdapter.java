/*
 * Shows the payment channels as a RecyclerView list whose rows pick their layout by screen
 * orientation. Each row shows a channel's logo, name, optional discount text and optional info
 * icon. Tapping a row hands its ChannelModel to the listener registered through setListener and
 * then closes the hosting activity. The listener may stay null.
 */
package com.belrevex.sdk.pay.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.model.ChannelModel;

import java.util.List;

public class SdkPayTypesAdapter extends RecyclerView.Adapter<SdkPayTypesAdapter.MyViewHolder> {

    private Activity activity;
    private List<ChannelModel> mDatas;
    /**
     * Optional; when it is null, a row tap still finishes the activity but reports no choice.
     */
    private OnPayTypeClickListener listener;


    public void setListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        TextView tvDisconut;
        ImageView ivLogo, ivInfo;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.id_type_text);
            tvDisconut = (TextView) itemView.findViewById(R.id.id_dicount);
            ivLogo = (ImageView) itemView.findViewById(R.id.id_logo);
            ivInfo = (ImageView) itemView.findViewById(R.id.id_info);
        }
    }


    public interface OnPayTypeClickListener {
        void onPayTypeClick(ChannelModel model);
    }

    public SdkPayTypesAdapter(Activity context, List<ChannelModel> datas) {
        this.activity = context;
        this.mDatas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read each time a holder is created, so the SDK's single landscape flag decides between
        // the land and port row layouts for every new row.
        int layoutId = HLPaySDK.instance.channelInfo.isLandscape() ? R.layout.hl_pay_item_pay_type_land : R.layout.hl_pay_item_pay_type_port;
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        final ChannelModel model = mDatas.get(pos);
        holder.ivLogo.setImageResource(model.getrID());
        holder.tvText.setText(model.getName());
        // Both branches set visibility because holders are recycled; a row reused from a
        // discounted channel would otherwise keep showing the old discount.
        if (model.needDiscount()) {
            holder.tvDisconut.setVisibility(View.VISIBLE);
            holder.tvDisconut.setText(model.getDiscountStr());
        } else {
            holder.tvDisconut.setVisibility(View.GONE);
        }

        // A positive value goes to Toast.makeText as a string resource id; INVISIBLE rather than
        // GONE keeps the icon's space in the row when there is no info.
        if (model.getAnotherInfoId() > 0) {
            holder.ivInfo.setVisibility(View.VISIBLE);
            holder.ivInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(activity, model.getAnotherInfoId(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            holder.ivInfo.setVisibility(View.INVISIBLE);
        }
        //回调监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayTypeClick(model);
                }
                activity.finish();
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

}
