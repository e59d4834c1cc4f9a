/*
 * Application subclass that adds nothing to default Application startup.
 */
package com.norvavo.pix.sdk;

import android.app.Application;

public class sdkApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
