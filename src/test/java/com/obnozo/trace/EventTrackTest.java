/*
 * Checks event tracking on Robolectric against a local gateway. One test launches the app with the
 * privacy policy agreed and waits for an app-startup event at the gateway. The other takes the
 * gateway down and sends an event, waiting until it sits in the local event store. It then brings
 * the gateway back, starts EventReader, and expects the event to leave the store and reach the
 * gateway.
 */
package com.obnozo.trace;

import static org.junit.Assert.assertTrue;

import cn.com.torlario.yuoa.YUOAConfig;

import fox.core.interfaces.ModuleRouterManager;
import fox.server.StandInServer;
import fox.test.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTrackTest {

    /**
     * True when any event in EventDbDao's store has event data containing the marker; the second
     * test polls it first for the event appearing and then for it being gone.
     */
    private static boolean stored(String marker) {
        for (Event event : EventDbDao.getInstance().query()) {
            if (event.eventData.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartOfAnAgreedAppIsTrackedAtTheGatewaysLogCollector() {
        StandInServer server = StandInServer.start();
        YUOAConfig.agreePrivacyPolicy = true;
        try {
            new AppRun().launch(null);
            AppRun.waitFor("the start-up event", 20000,
                    () -> server.gateway().events.stream().anyMatch(event -> event.contains("\"app-startup\"")));
        } finally {
            // Reset in finally because the flag is static, so a failed wait does not leave later
            // tests starting with the policy already agreed.
            YUOAConfig.agreePrivacyPolicy = false;
        }
    }

    @Test
    public void anEventThatCannotBeSentIsKeptAndSentWhenTheGatewayIsBack() {
        StandInServer server = StandInServer.start();
        server.setDown(true);
        String event = "{\"eventId\":\"app-exit\",\"properties\":{\"marker\":\"kept-1\"}}";

        // Sent while the gateway is down, so the only place the event can be found afterwards is
        // the local store.
        ModuleRouterManager.eventTrack(event, true);
        AppRun.waitFor("the event to be kept", 20000, () -> stored("kept-1"));

        server.setDown(false);
        EventReader.start();
        AppRun.waitFor("the kept event to be sent", 20000, () -> !stored("kept-1"));
        assertTrue(server.gateway().events.stream().anyMatch(sent -> sent.contains("kept-1")));
    }
}
