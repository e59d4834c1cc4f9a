/*
 * Lists the pay channels fetched by PayActivity so the user can pick one, and sends the tap to
 * PayActivity's static listener. The list runs horizontally in landscape and vertically otherwise,
 * and onResume sizes the window to fit.
 */
package com.belrevex.sdk.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.adapter.SdkPayTypesAdapter;
import com.belrevex.sdk.pay.util.Utils;

public class PayTypeSelectActivity extends Activity {
    private boolean landscape = HLPaySDK.instance.channelInfo.isLandscape();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setRequestedOrientation(this, landscape);
        SysUtil.setFuLLScreen(this);
        setContentView(R.layout.hl_pay_types);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Width in dp, default 320. In landscape with 3 or more channels it is 120 per channel,
        // capped at 5: 4 channels give 480, 7 give 600, and 2 keep 320.
        int mLength = 320;
        if (landscape) {
            int dataSize = PayActivity.data.size();
            if (dataSize >= 3) {
                mLength = 5 * 120;
                if (dataSize <= 5) {
                    mLength = dataSize * 120;
                }
            }
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = Utils.dipToPx(this, mLength);

        getWindow().setAttributes(lp);
    }

    private void initViews() {
        findViewById(R.id.hl_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayTypeSelectActivity.this.finish();
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.id_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, landscape ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same list object PayActivity filled.
        SdkPayTypesAdapter adapter = new SdkPayTypesAdapter(this, PayActivity.data);
        mRecyclerView.setAdapter(adapter);
        // If PayActivity has already been destroyed the listener is null here.
        adapter.setListener(PayActivity.listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes this picker and returns to PayActivity; no pay callback is sent.
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
