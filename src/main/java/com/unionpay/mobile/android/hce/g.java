/*
 * Handles Handler messages for the f held in a, dispatching on message.what. Code 2003 reads a
 * result Bundle, updates or creates the d stored under the package name in a.u, and passes that
 * name to f.access$5000. Codes 2005 and 2006 update both the d in a.u and the l in a.v for a key
 * before the same call, while 2001 and 2002 call other f methods. Every path returns false.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.j;

final class g
    implements Handler.Callback
{

    g(f manager)
    {
        a = manager;
    }

    public final boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        case 2003: // '\u07D3'
            Bundle bundle = (Bundle)message.obj;
            // A null Bundle changes nothing.
            if (bundle != null)
            {
                String pkgName = bundle.getString("pkgName");
                boolean success = bundle.getBoolean("success");
                String result = bundle.getString("result");
                String reserved = bundle.getString("reserved");
                j.c("yitong", (new StringBuilder("result: ")).append(result).toString());
                d record = (d)a.u.get(pkgName);
                if (record == null)
                    record = new d(pkgName);
                // Only success stores result and reserved on the record; e() and the put run
                // either way.
                if (success == true)
                {
                    record.a(result);
                    record.b(reserved);
                }
                record.e();
                // The put is needed for a newly created d; for an existing one it re-stores the
                // same reference.
                a.u.put(pkgName, record);
                f.access$5000(a, pkgName);
                return false;
            } else
            {
                return false;
            }

        case 2001: // '\u07D1'
        	f.access$4500(a);
            a.b();
            return false;

        case 2002: // '\u07D2'
            f.access$5000(a, (String)message.obj);
            return false;


        // Unhandled codes break out and return false with no action.
        default:
            break;

        case 2005: // '\u07D5'
        case 2006: // '\u07D6'
            String key = (String)message.obj;
            // Both maps must already hold the key, since neither lookup is null-checked before
            // use.
            d stored = (d)a.u.get(key);
            l entry = (l)a.v.get(key);
            stored.f();
            a.u.put(key, stored);
            entry.e();
            a.v.put(key, entry);
            f.access$5000(a, key);
            break;
        }
        return false;
    }

    final f a;
}
