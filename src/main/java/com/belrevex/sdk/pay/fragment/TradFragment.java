/*
 * Shows one list of recharge records for the index handed to newInstance, which travels in the
 * fragment arguments and is read back in onCreateView. onCreateView passes that index to the host
 * TradDetailActivityNew's getDatas. The callback then shows either the record list or a no-data
 * image. Tapping a row shows a short toast with that record's status description. The host must be
 * a TradDetailActivityNew, because onCreateView casts getActivity() to that type.
 */
package com.belrevex.sdk.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.activity.TradDetailActivityNew;
import com.belrevex.sdk.pay.adapter.SdkRechargeRecordAdapter;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.List;

public class TradFragment extends Fragment {
    private TradDetailActivityNew activity;
    private ListView listView;
    private ImageView imageView;
    private int mIndex;
    private static final String BUNDLE_INDEX = "index";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (TradDetailActivityNew) getActivity();
        Bundle bundle = getArguments();
        // Without arguments, mIndex keeps its default of 0.
        if (bundle != null) {
            mIndex = bundle.getInt(BUNDLE_INDEX);
        }
        View baseView = inflater.inflate(R.layout.hl_pay_fragment_trad_list,
                container, false);
        listView = (ListView) baseView.findViewById(R.id.id_listView);
        imageView = (ImageView) baseView.findViewById(R.id.id_no_datas);
        // Both views start hidden, so neither the list nor the empty image shows until the
        // callback has decided which one applies.
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        activity.getDatas(mIndex, new TradDetailActivityNew.GetDatasResult() {
            @Override
            public void onSuccess(final List<RechargeRecordModel> datas) {
                // A null list and an empty list are treated the same way: the no-data image is
                // shown.
                if (datas == null || datas.size() == 0) {
                    listView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    listView.setAdapter(new SdkRechargeRecordAdapter(activity,
                            datas));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // The position indexes the same datas list that was given to the
                            // adapter.
                            String desc = datas.get(position).getStatus_desc();
                            // A null or empty description produces no toast.
                            if (desc != null && desc.length() > 0) {
                                BelrevexToast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        return baseView;
    }

    /**
     * Putting the index in the arguments Bundle, rather than a constructor, lets Android restore
     * it when it recreates the fragment.
     */
    public static TradFragment newInstance(int mIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_INDEX, mIndex);

        TradFragment myFragment = new TradFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }
}
