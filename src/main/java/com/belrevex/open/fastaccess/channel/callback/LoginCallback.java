/*
 * Account events for the game; the test channel's logout calls onLogout with no arguments.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

public interface LoginCallback {

    void onLoginSuccess(UserLoginResponse user);

    void onLoginFailed(String msg);

    void onLogout(Object... params);
}
