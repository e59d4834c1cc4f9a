// Stand-in for the UnionPay plugin's per-package HCE record, used only by hce.g: keeps the
// package's result and reserved text; e() marks it answered, f() marks it closed.
package com.unionpay.mobile.android.hce;

public class d {
    final String pkgName;
    String result;
    String reserved;
    boolean answered;
    boolean closed;

    d(String pkgName) {
        this.pkgName = pkgName;
    }

    void a(String result) {
        this.result = result;
    }

    void b(String reserved) {
        this.reserved = reserved;
    }

    void e() {
        answered = true;
    }

    void f() {
        closed = true;
    }
}
