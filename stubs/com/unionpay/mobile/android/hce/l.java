// Stand-in for the UnionPay plugin's HCE entry, used only by hce.g: e() marks it closed.
package com.unionpay.mobile.android.hce;

public class l {
    boolean closed;

    void e() {
        closed = true;
    }
}
