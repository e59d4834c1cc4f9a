/*
 * Backs a list view of account names: each row shows a name and a delete button, and taps on
 * either go to one OnClicked listener along with the row position. setAndUpdate swaps the whole
 * list and asks the view to redraw, and rows are recycled through a ViewHolder stored as the row's
 * tag. setOnClicked must be called before any row is tapped, because the click handlers call
 * mOnClicked directly.
 */
package com.belrevex.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.sdk.activity.Util;

import java.util.ArrayList;
import java.util.List;

public class SdkUserSelectAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();
	private Context mContext;
	public OnClicked mOnClicked;

	public SdkUserSelectAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 *  用于更新Adapter的list
	 * @param list
	 */
	public void setAndUpdate(List<String> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The context is cast to Activity for each lookup of a resource by name, so the
			// adapter must be built with an Activity.
			convertView = LayoutInflater.from(mContext).inflate(Util.getResID((Activity)mContext, "hl_sdk_option_item","layout"), null);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(Util.getResID((Activity)mContext,"option_item_layout","id"));
			holder.textView = (TextView) convertView.findViewById(Util.getResID((Activity)mContext,"option_item_text","id"));
			holder.delBtn = (Button) convertView.findViewById(Util.getResID((Activity)mContext,"option_item_del","id"));
			// The content description is set only when a row is first inflated, so a recycled row
			// keeps the position it was created for.
			holder.delBtn.setContentDescription("option_item_del" + position);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A "guest" entry gets a fixed label, and its delete button is hidden, which keeps the
		// button's space but makes it untappable.
		if ("guest".equals(list.get(position))) {
			holder.textView.setText("游客");
			holder.delBtn.setVisibility(View.INVISIBLE);
		} else {
			holder.textView.setText(list.get(position));
			holder.delBtn.setVisibility(View.VISIBLE);
		}

		// Listeners are attached again on every call, so a recycled row reports the position it is
		// showing now.
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClicked.onItemSelected(position);
			}
		});

		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClicked.onItemDelete(position);
			}
		});
		return convertView;
	}

	public void setOnClicked(OnClicked onClicked) {
		this.mOnClicked = onClicked;
	}

	class ViewHolder {
		RelativeLayout relativeLayout;
		TextView textView;
		Button delBtn;
	}

	/**
	 * Both callbacks receive the adapter position, which the implementer maps back to its own
	 * list.
	 */
	public interface OnClicked {
		void onItemSelected(int position);
		void onItemDelete(int position);
	}
}
