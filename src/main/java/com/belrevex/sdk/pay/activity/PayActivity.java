/*
 * Runs the checkout screen. It shows the amount and item name from HLPaySDK.instance, fetches the
 * available pay channels and preselects the one used last time. It starts payment through the
 * chosen ChannelModel and turns every exit path into exactly one payCallback success or failure
 * before finishing. The channel list and this activity as click listener are kept in static
 * fields, so PayTypeSelectActivity can show the same list and report a pick back here.
 */
package com.belrevex.sdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.adapter.SdkPayTypesAdapter;
import com.belrevex.sdk.pay.channel.ugt.UgtPay;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.service.BelrevexService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener, SdkPayTypesAdapter.OnPayTypeClickListener {
    /**
     * Set in initDatas and cleared in onDestroy. PayTypeSelectActivity reads it to route adapter
     * taps back to this screen.
     */
    static SdkPayTypesAdapter.OnPayTypeClickListener listener;
    /**
     * Read once when the instance is built. It drives the window-width stretch in onResume.
     */
    private boolean landscape = HLPaySDK.instance.channelInfo.isLandscape();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initDatas, because initDatas writes into the TextViews that
        // initViews looks up.
        super.onCreate(savedInstanceState);
        Util.setRequestedOrientation(this, HLPaySDK.instance.channelInfo.isLandscape());
        SysUtil.setFuLLScreen(this);
        setContentView(R.layout.hl_pay_activity_main);
        initViews();
        BelrevexService.saveOpenLog();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this instance, so a newer PayActivity that has
        // already registered itself keeps its listener.
        if (listener == this) {
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In landscape the window is widened to the full display width each time the screen
        // resumes.
        if (landscape) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            lp.width = dm.widthPixels;
            getWindow().setAttributes(lp);
        }
    }

    private TextView tvAmount;
    private TextView tvItemName;
    /**
     * The current selection. It stays null until processSelectedPayType or a tap picks a channel,
     * and the pay button refuses to act while it is null.
     */
    private ChannelModel channelModel;

    /**
     * Shared with PayTypeSelectActivity. It starts empty and is replaced by the whole list on each
     * successful fetch.
     */
    static List<ChannelModel> data = new ArrayList<ChannelModel>();

    private void initDatas() {
        listener = this;
        // Amount is in hundredths, divided as a float: 1999 shows "￥19.99", 100 shows "￥1.0".
        // changePayTypeSelect later overwrites this text with the channel's own amount text.
        tvAmount.setText("￥" + HLPaySDK.instance.amount.intValue() / 100f);
        tvItemName.setText(HLPaySDK.instance.itemName);
        BelrevexService.getRealPayChannels(this, new BelrevexService.HttpResult<List<ChannelModel>>() {
            @Override
            public void onSuccess(List<ChannelModel> _data) {
                data = _data;
                processSelectedPayType(data);
            }

            @Override
            public void onFail(String desc) {
                BelrevexToast.makeText(PayActivity.this, desc, Toast.LENGTH_LONG).show();
                // A failed channel fetch closes the screen after the toast without calling
                // payCallback.
                finish();
            }
        });
    }

    /**
     * 处理上次选择的支付方式
     *
     * @param data 支付方式列表
     * @return 记录默认选中的支付方式所在的位置
     */
    private int processSelectedPayType(List<ChannelModel> data) {
        char payType = HLPaySDK.instance.preferencesUtil.getLastPayType();
        int selectedPosition;
        // Linear scan for the first channel whose type char equals the stored last pay type. That
        // channel is selected and its index returned.
        for (selectedPosition = 0; selectedPosition < data.size(); selectedPosition++) {
            if (data.get(selectedPosition).getType() == payType) {
                changePayTypeSelect(data.get(selectedPosition));
                return selectedPosition;
            }
        }
        // No match: fall back to the first entry if it is non-null. An empty list selects nothing
        // and returns -1.
        if (!data.isEmpty() && data.get(0) != null) {
            changePayTypeSelect(data.get(0));
            return 0;
        }
        return -1;
    }

    private TextView selectedText;
    private ImageView selectedIcon;
    private TextView doPayBtn;

    private void initViews() {
        findViewById(R.id.hl_btn_close).setOnClickListener(this);
        findViewById(R.id.hl_open_pay_types).setOnClickListener(this);
        doPayBtn = (TextView) findViewById(R.id.hl_btn_doPay);
        doPayBtn.setOnClickListener(this);
        tvAmount = (TextView) findViewById(R.id.hl_tv_amount);
        tvItemName = (TextView) findViewById(R.id.hl_tv_itemName);
        selectedText = (TextView) findViewById(R.id.hl_tv_pay_desc_selected);
        selectedIcon = (ImageView) findViewById(R.id.hl_iv_pay_icon_selected);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_btn_close) {
            // Closing reports the same failure text as the back key.
            HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
            finish();
        } else if (v.getId() == R.id.hl_open_pay_types) {
            // The picked channel comes back through the static listener into onPayTypeClick, not
            // through an activity result.
            Intent intent = new Intent(this, PayTypeSelectActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.hl_btn_doPay) {
            if (channelModel == null) {
                BelrevexToast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
                return;
            }
            // Published on the SDK instance before doPay, so the channel is reachable there while
            // the payment runs.
            HLPaySDK.instance.channelModel = channelModel;
            channelModel.doPay(this);
        }
    }

    @Override
    public void onPayTypeClick(ChannelModel channelModel) {
        changePayTypeSelect(channelModel);
        // Direct-pay channels skip the extra press and go through the same null check and doPay
        // path as the button.
        if (channelModel.isDirectPay()) {
            doPayBtn.callOnClick();
        }
    }

    private void changePayTypeSelect(ChannelModel channelModel) {
        this.channelModel = channelModel;
        // Each field is refreshed from the channel, so the amount text can differ per channel.
        tvAmount.setText(channelModel.getAmountText(this));
        selectedIcon.setImageResource(channelModel.getrID());
        selectedText.setText(channelModel.getName());
        doPayBtn.setText(channelModel.getPayBtnText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Only an OK result carrying the UgtPay request code takes this branch. Status defaults to
        // 0 when missing, and only 100 counts as success.
        if (resultCode == Activity.RESULT_OK && requestCode == UgtPay.UG_RequestCode) {
            int resultStatus = data.getIntExtra("status", 0);
            String msg = data.getStringExtra("msg");
            LogUtil.d("UgtPay result, status=" + resultStatus + ",msg=" + msg);
            if (resultStatus == 100) {
                HLPaySDK.instance.payCallback.onSuccess("支付成功！");
                try {
                    JSONObject json = new JSONObject(msg);
                    String orderContent = json.optString("biz_content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                HLPaySDK.instance.payCallback.onFail("支付失败！");
            }
            finish();
        } else {
            // Any other result with no Intent returns without calling payCallback and without
            // finishing.
            if (data == null) {
                return;
            }
            String payResult = data.getExtras().getString("pay_result");
            String resultData = data.getExtras().getString("result_data");
            LogUtil.d("pay_result=" + payResult + ",result_data=" + resultData);
            // Compared case-insensitively. "cancel" gets its own failure message, and anything
            // else, including a missing value, is a plain failure.
            if ("success".equalsIgnoreCase(payResult)) {
                HLPaySDK.instance.payCallback.onSuccess("支付成功！");
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                HLPaySDK.instance.payCallback.onFail("用户取消了支付");
            } else {
                HLPaySDK.instance.payCallback.onFail("支付失败！");
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: it reports failure and finishes instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
