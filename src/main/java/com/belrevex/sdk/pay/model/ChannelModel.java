/*
 * Describes the payment channels a user can choose. Each channel has a one-character type code, a
 * logo drawable, a display name, a description and the AbstractChannelPay that carries out the
 * payment. The static initializer fills allChannel with a fixed table, and getByType finds an
 * entry by its code. The discount and amount text read shared state from HLPaySDK.instance. Only
 * type 'd' uses it, and it does so already while the table is built, so HLPaySDK.instance and its
 * channelInfo must be set before this class is first loaded.
 */
package com.belrevex.sdk.pay.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.Toast;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;
import com.belrevex.sdk.pay.channel.ali.AliPay;
import com.belrevex.sdk.pay.channel.baidu.BaiduPay;
import com.belrevex.sdk.pay.channel.jd.JdPay;
import com.belrevex.sdk.pay.channel.mo9.Mo9Pay;
import com.belrevex.sdk.pay.channel.ten.TenPay;
import com.belrevex.sdk.pay.channel.ugt.UgtPay;
import com.belrevex.sdk.pay.channel.union.UnionPay;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;
import com.belrevex.sdk.pay.channel.yee.YeePay;
import com.belrevex.sdk.pay.channel.yj.YjPay;
import com.belrevex.sdk.pay.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装支付渠道的数据
 */
public class ChannelModel {
    /**
     * Type code compared by getByType, getPayBtnText, needDiscount and getPayWarning; each code in
     * the table is distinct.
     */
    private char type;
    private int rID;
    private CharSequence name;
    /**
     * Only the union entry ('c') sets this, with a string resource id; every other entry gets 0.
     */
    private int anotherInfoId;
    private String desc; // 描述
    private AbstractChannelPay channelPay;
    /**
     * Defaults to true; in the table only the 'd' entry passes false.
     */
    private boolean directPay = true;

    /**
     * Public and mutable; entries keep insertion order, and callers share the same instances.
     */
    public final static List<ChannelModel> allChannel = new ArrayList<ChannelModel>();
    static {
        allChannel.add(new ChannelModel('1', R.drawable.hl_pay_logo_ali, "支付宝支付",
                "推荐支付宝用户使用", new AliPay()));
        allChannel.add(new ChannelModel('2', R.drawable.hl_pay_logo_yee, "充值卡支付",
                "", new YeePay()));

        // This entry has no channelPay, so doPay shows the "not supported" toast instead; codes
        // '9' and 'b' show the same name and logo but do have payment handlers.
        allChannel.add(new ChannelModel('3', R.drawable.hl_pay_logo_wx, "微信支付",
                "推荐微信用户使用", null));
        allChannel.add(new ChannelModel('4', R.drawable.hl_pay_logo_ten, "财付通支付",
                "推荐财付通用户使用", new TenPay()));

        allChannel.add(new ChannelModel('5', R.drawable.hl_pay_logo_yj, "银行卡支付",
                "支持信用卡及储蓄卡", new YjPay(false)));
        allChannel.add(new ChannelModel('7', R.drawable.hl_pay_logo_bd, "百度钱包支付",
                "推荐百度钱包用户使用", new BaiduPay()));
        allChannel.add(new ChannelModel('8', R.drawable.hl_pay_logo_jd, "京东支付",
                "推荐京东用户使用", new JdPay()));
        allChannel.add(new ChannelModel('9', R.drawable.hl_pay_logo_wx, "微信支付",
                "推荐微信用户使用", new YjPay(true)));
        allChannel.add(new ChannelModel('a', R.drawable.hl_pay_logo_mo9, "MO9支付",
                "推荐MO9用户使用", new Mo9Pay()));
        allChannel.add(new ChannelModel('b', R.drawable.hl_pay_logo_wx, "微信支付",
                "推荐微信用户使用", new Wxh5Pay()));

        allChannel.add(new ChannelModel('c', R.drawable.hl_pay_logo_union,
                "银联支付", "推荐银行卡用户使用", new UnionPay(),
                R.string.hl_warning_union_pay_limit));
        allChannel.add(new ChannelModel('d', R.drawable.hl_pay_logo_ugt, "UGT",
                "", new UgtPay(), false));
    }

    /**
     * Linear scan that returns the first entry with this code, or null when no entry matches.
     */
    public static ChannelModel getByType(char type) {
        ChannelModel tmp = null;
        for (ChannelModel channelModel : allChannel) {
            if (channelModel.type == type) {
                tmp = channelModel;
                break;
            }
        }
        return tmp;
    }

    public ChannelModel(char type, int rID, CharSequence name, String desc,
            AbstractChannelPay channelPay, int anotherInfoId) {
        this.type = type;
        this.rID = rID;
        this.name = name;
        this.desc = desc;
        this.channelPay = channelPay;
        this.anotherInfoId = anotherInfoId;
        // For a discounted 'd' channel, "(value折)" is appended to the name. The span starts at
        // name.length(), so only that suffix turns red. For "UGT" the red part starts at index 3.
        if (needDiscount()) {
            String discountedName = name + "("
                    + HLPaySDK.instance.channelInfo.getUgt_discountValue()
                    + "折)";
            SpannableStringBuilder str_style = new SpannableStringBuilder(
                    discountedName);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);// 字体颜色
            str_style.setSpan(fcs, name.length(), discountedName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.name = str_style;
        }
    }

    public ChannelModel(char type, int rID, CharSequence name, String desc,
            AbstractChannelPay channelPay) {
        this(type, rID, name, desc, channelPay, 0);
    }

    /**
     * 是否直接支付
     */
    public ChannelModel(char type, int rID, CharSequence name, String desc,
            AbstractChannelPay channelPay, boolean directPay) {
        // Delegates with anotherInfoId 0, then overrides the default directPay.
        this(type, rID, name, desc, channelPay);
        this.directPay = directPay;
    }

    public String getDiscountStr() {
        if (needDiscount()) {
            return HLPaySDK.instance.channelInfo.getUgt_discountValue() + "折";
        }
        return "";
    }

    public String getPayBtnText() {
        // 'd' gets the exchange label; all other codes get the pay label.
        return this.type == 'd' ? "立即兑换" : "立即支付";
    }

    /**
     * Both bounds are exclusive, so a discount value of 0 or 10 or more means no discount. For
     * codes other than 'd', HLPaySDK.instance is not read at all.
     */
    public boolean needDiscount() {
        if (this.type == 'd'
                && HLPaySDK.instance.channelInfo.getUgt_discountValue() > 0
                && HLPaySDK.instance.channelInfo.getUgt_discountValue() < 10) {
            return true;
        }
        return false;
    }

    /**
     * Only 'c' returns a warning; every other code gets an empty string.
     */
    public String getPayWarning(Activity activity) {
        String payWarning = "";
        // 银联
        if (this.type == 'c') {
            payWarning = activity.getResources().getString(
                    R.string.hl_warning_union_pay_limit);
        }

        return payWarning;
    }

    public CharSequence getAmountText(Activity activity) {
        String tag = "￥";
        // The amount is divided by 100 for display. For example, 1500 gives "￥15.0", which the
        // next step trims to "￥15", and 1550 gives "￥15.5".
        String oldAmount = tag
                + HLPaySDK.instance.amount.intValue()/100.0;
        if(oldAmount.endsWith(".0")){
            oldAmount = oldAmount.substring(0,oldAmount.length()-2);
        }
        CharSequence amountText = oldAmount;
        if (needDiscount()) {
            // This is amount × discount/10 ÷ 100, computed as amount×discount×10/10000. With
            // amount 1500 and discount 8 this gives 120000, then 120000.1, truncated to 120000,
            // divided to 12.0, so the text is "￥12.0 ". The +0.1 keeps a product that lands just
            // below a whole number from truncating down.
            String discountFlag = tag
                    + ((int) (HLPaySDK.instance.amount.intValue()
                            * HLPaySDK.instance.channelInfo
                                    .getUgt_discountValue()*10+0.1)) / 10000f + " ";
            // The discounted price comes first, followed by the original price.
            amountText = discountFlag + oldAmount;
            SpannableStringBuilder str_style = new SpannableStringBuilder(
                    amountText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(
                    Color.LTGRAY);// 字体颜色
            StrikethroughSpan refcs = new StrikethroughSpan();
            // All three spans cover only the original-price part: it is shown light grey, struck
            // through, and at 24sp converted to pixels.
            str_style.setSpan(fcs, discountFlag.length(),
                    amountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str_style.setSpan(refcs, discountFlag.length(),
                    amountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str_style.setSpan(new AbsoluteSizeSpan(Utils.spToPx(activity, 24)),
                    discountFlag.length(), amountText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            amountText = str_style;
        }

        return amountText;
    }

    public void doPay(Activity activity) {
        if (channelPay != null) {
            // Hands the activity to the channel's handler; a null handler falls through to a long
            // toast instead.
            channelPay.process(activity);
        } else {
            Toast.makeText(activity, "暂时不支持此种支付方式，请选择其它支付类型",
                    Toast.LENGTH_LONG).show();
        }
    }

    public char getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getrID() {
        return rID;
    }

    public CharSequence getName() {
        return name;
    }

    public int getAnotherInfoId() {
        return anotherInfoId;
    }

    /**
     * The setters change the shared instances held in allChannel, so every later lookup sees the
     * change.
     */
    public void setAnotherInfoId(int anotherInfoId) {
        this.anotherInfoId = anotherInfoId;
    }

    public boolean isDirectPay() {
        return directPay;
    }

    public void setDirectPay(boolean directPay) {
        this.directPay = directPay;
    }

}
