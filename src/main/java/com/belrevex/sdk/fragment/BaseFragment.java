package com.belrevex.sdk.fragment;

import android.app.Fragment;

import com.belrevex.sdk.activity.BaseActivity;

/**
 * A screen shown inside a BaseActivity; navigation goes through the holding activity.
 */
public class BaseFragment extends Fragment {

    protected BaseActivity getHoldingActivity() {
        // Throws ClassCastException in any other activity; returns null while detached.
        return (BaseActivity) getActivity();
    }

    protected void addFragment(BaseFragment fragment) {
        getHoldingActivity().addFragment(fragment);
    }

    protected void removeFragment() {
        getHoldingActivity().removeFragment();
    }

    protected String getPackageName() {
        // getActivity() is null before attach and after detach, so this then throws.
        return getActivity().getPackageName();
    }
}
