/*
 * Launcher activity that opens AppActivity and closes itself. When it is not the root of its task,
 * it only finishes, so no second AppActivity is started.
 */
package com.norvavo.pix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvavo.pix.AppActivity;

public class sdkSplash extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { 
            finish();
            Log.e("splash:", "[Workaround] Ignore the activity started from icon!");
        return;
        }
        startActivity(new Intent(this, AppActivity.class));
        finish();
  }
}
