/*
 * Shows recharge history in a ViewPager with one TradFragment per child of the ViewPagerIndicator.
 * Pages 0, 1 and 2 are all, successful and failed records. Fragments call getDatas with their
 * index. The first call fetches the records, splits them into three cached lists keyed 0–2 and
 * writes the counts into the tab titles; later calls are answered from the cache.
 */
package com.belrevex.sdk.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.fragment.TradFragment;
import com.belrevex.sdk.pay.model.RechargeRecordModel;
import com.belrevex.sdk.pay.service.BelrevexService;
import com.belrevex.sdk.pay.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class TradDetailActivityNew extends FragmentActivity {
    private List<TradFragment> contents = new ArrayList<TradFragment>();

    private ViewPagerIndicator viewPagerIndicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setRequestedOrientation(this, HLPaySDK.instance.channelInfo.isLandscape());
        // requestWindowFeature must come before setContentView. initViews must precede initDatas,
        // which counts the indicator's children.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysUtil.setFuLLScreen(this);
        setContentView(R.layout.hl_pay_activity_trad_detail);
        initViews();
        initDatas();
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager, 0);
    }

    private void initDatas() {
        // One fragment per indicator child: three tab children yield fragments 0, 1 and 2,
        // matching the cache keys.
        for (int i = 0; i < viewPagerIndicator.getChildCount(); i++) {
            contents.add(TradFragment.newInstance(i));
        }
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return contents.get(position);
            }

            @Override
            public int getCount() {
                return contents.size();
            }
        };
    }

    private void initViews() {
        viewPagerIndicator = (ViewPagerIndicator) findViewById(Util.getResID(this, "id_indicator", "id"));
        viewPager = (ViewPager) findViewById(Util.getResID(this, "id_viewPager", "id"));
        View returnBtn = findViewById(Util.getResID(this, "hl_return_btn01", "id"));
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Cache keyed 0 for all, 1 for successful and 2 for failed records. It stays empty until the
     * first successful fetch.
     */
    SparseArray<List<RechargeRecordModel>> sparseArray = new SparseArray<List<RechargeRecordModel>>();

    private void putData(List<RechargeRecordModel> list) {
        List<RechargeRecordModel> list_All = new ArrayList<RechargeRecordModel>();
        List<RechargeRecordModel> list_Success = new ArrayList<RechargeRecordModel>();
        List<RechargeRecordModel> list_Fail = new ArrayList<RechargeRecordModel>();
        // Each record goes into the all list and into exactly one of the success or fail lists,
        // depending on isSuccess. An empty input still stores three empty lists, so the cache
        // counts as filled.
        for (RechargeRecordModel rechargeRecordModel : list) {
            list_All.add(rechargeRecordModel);
            if (rechargeRecordModel.isSuccess()) {
                list_Success.add(rechargeRecordModel);
            } else {
                list_Fail.add(rechargeRecordModel);
            }
        }
        sparseArray.put(0, list_All);
        sparseArray.put(1, list_Success);
        sparseArray.put(2, list_Fail);
    }

    public void getDatas(final int index, final GetDatasResult result) {
        // Until a fetch succeeds the cache is empty, so each call in that window starts its own
        // request.
        if (sparseArray == null || sparseArray.size() == 0) {
            BelrevexService.getRechargeRecords(this, new BelrevexService.HttpResult<List<RechargeRecordModel>>() {
                @Override
                public void onSuccess(List<RechargeRecordModel> data) {
                    putData(data);
                    // For example, 5 records with 3 successful give the titles 全部（5）, 成功（3） and
                    // 失败（2）.
                    viewPagerIndicator.setTitles("全部（" + sparseArray.get(0).size() + "）", "成功（" + sparseArray.get(1).size()
                            + "）", "失败（" + sparseArray.get(2).size() + "）");
                    result.onSuccess(sparseArray.get(index));
                }

                @Override
                public void onFail(String desc) {
                    BelrevexToast.makeText(TradDetailActivityNew.this, desc, Toast.LENGTH_LONG).show();
                    // A failure is passed through onSuccess with null, and the cache stays empty,
                    // so the next call fetches again.
                    result.onSuccess(null);
                }
            });
        } else {
            // An index outside 0–2 yields null from the SparseArray.
            result.onSuccess(sparseArray.get(index));
        }
    }

    /**
     * The single callback carries both outcomes; a null list means the fetch failed.
     */
    public interface GetDatasResult {
        public void onSuccess(List<RechargeRecordModel> datas);
    }
}
