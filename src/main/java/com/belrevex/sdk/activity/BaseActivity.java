/*
 * Hosts one fragment at a time in the container id a subclass supplies, and keeps them on the
 * fragment back stack. Each fragment replaces the current one and, by default, is pushed under its
 * simple class name. getCurrentFragment looks that same name up as a tag. Removing the last entry,
 * or pressing back on it, finishes the activity instead of leaving the container empty.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.fragment.BaseFragment;

public abstract class BaseActivity extends Activity {
    private static final String TAG = "fastaccess_account";

    protected abstract int getFragmentContentId();

    /**
     * A null fragment is ignored. commitAllowingStateLoss lets this run after state is saved
     * instead of throwing, but the change can be lost when the activity is restored.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            int count = getFragmentManager().getBackStackEntryCount();
            LogUtil.d(TAG, "addFragment,getBackStackEntryCount=" + count + ",tagName=" + fragment.getClass().getSimpleName() + ",addToBackStack=" + addToBackStack);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(getFragmentContentId(), fragment, fragment.getClass().getSimpleName());
            if (addToBackStack) {
                transaction.addToBackStack(fragment.getClass().getSimpleName());
            }
            transaction.commitAllowingStateLoss();
        }
    }

    public void addFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    public void removeFragment() {
        int count = getFragmentManager().getBackStackEntryCount();
        // Precondition: the back stack holds at least one entry, since count - 1 is used as an
        // index here.
        String tagName = getFragmentManager().getBackStackEntryAt(count - 1).getName();
        LogUtil.d(TAG, "removeFragment,getBackStackEntryCount=" + count + ",tagName=" + tagName);
        if (count > 1) {//有多个fragment
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }


    public Fragment getCurrentFragment() {
        String name = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
        return getFragmentManager().findFragmentByTag(name);
    }

    /**
     * With exactly one entry, back finishes the activity and returns true to consume the key. With
     * a count of 2, for example, the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
