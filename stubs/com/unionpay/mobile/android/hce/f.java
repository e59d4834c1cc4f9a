// Stand-in for the UnionPay plugin's HCE manager that hce.g serves: u maps package name to its
// d record, v maps key to its l entry; the other members only record that they ran, in calls.
package com.unionpay.mobile.android.hce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class f {
    final HashMap<String, Object> u = new HashMap<String, Object>();
    final HashMap<String, Object> v = new HashMap<String, Object>();
    final List<String> calls = new ArrayList<String>();

    void b() {
        calls.add("b");
    }

    static void access$4500(f m) {
        m.calls.add("4500");
    }

    static void access$5000(f m, String key) {
        m.calls.add("5000 " + key);
    }
}
