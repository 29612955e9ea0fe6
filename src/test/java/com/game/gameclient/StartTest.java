package com.game.gameclient;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startedGameAnswersAppInfoFromConfig() throws Exception {
        Game.start(new InAppBillingService());
        assertEquals("cyvonor_battle_gp", new JSONObject(LuaBridge.getAppInfo()).getString("product_id"));
    }
}
