/*
 * Checks that startup hands Lua the init config with the expected origin, company, notify paths
 * and site type, and that the config's orientation field reaches the pay SDK's channel info.
 */
package com.norvavo.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.sdk.pay.HLPaySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startupReachesLuaAfterTheInitConfigIsApplied() throws Exception {
        assertNotNull(Host.start());
        JSONObject startup = Host.startup;
        assertEquals("sxinfo", startup.getString("verFrom"));
        assertEquals("belrevex", startup.getString("companyFrom"));
        assertFalse(startup.getBoolean("inside_login"));
        assertEquals("pix/cb/belrevex/login.php/sxid_200", startup.getString("login_notify"));
        assertEquals("pix/cb/belrevex/pay.php/sxid_200", startup.getString("pay_notify"));
        assertEquals("belrevex-site", startup.getString("site_type"));
        // Without the stand-in's init config the pay side would fall back to landscape.
        assertFalse(HLPaySDK.instance.channelInfo.isLandscape());
        // An init config without the field keeps the landscape default.
        Host.start("landscape", null);
        assertTrue(HLPaySDK.instance.channelInfo.isLandscape());
    }
}
