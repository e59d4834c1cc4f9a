/*
 * Reorders a string's characters in repeated picking passes driven by an int key; the result keeps
 * the same characters and length, and blank input returns null.
 */
package com.quaberia.ugpay.utils.crypto;

import com.quaberia.ugpay.utils.StringUtils;

import java.util.ArrayList;

public class StringScrambler {
    public static String scramble(String v, int key ) {
        if (StringUtils.isBlank(v)) return null;
        char[] c = v.toCharArray();
        ArrayList<Character> c_list = new ArrayList<Character>();
        for (int i = 0; i < c.length; i++) {
            c_list.add(c[i]);
        }
        char[] t = new char[c.length];
        ArrayList<Integer> remove_list = new ArrayList<Integer>();
        int pos = 0;
        // Strides run from key+1 down to 1, and each pass takes every i-th remaining char from
        // index 0. The last pass, with stride 1, takes all that is left. For "abcdef" with key 1,
        // stride 2 takes a, c and e, then stride 1 takes b, d and f, giving "acebdf". A key below
        // 0 runs no pass.
        for (int i = key+1; i > 0; i--) {
            int list_size = c_list.size();
            remove_list.clear();
            for (int j = 0; j < list_size; j++) {
                if (j%i == 0 ) {
                    if (pos < c.length) {
                        t[pos] = (char)c_list.get(j);
                        remove_list.add(j);
                        pos++;
                    }else {
                        break;
                    }
                }
            }
            for (int j = 0; j < remove_list.size(); j++) {
                // Indices were recorded before any removal, and each earlier removal shifts later
                // indices left by one; subtracting j compensates.
                c_list.remove(remove_list.get(j)-j);
            }
        }
        return new String(t);
    }
}
