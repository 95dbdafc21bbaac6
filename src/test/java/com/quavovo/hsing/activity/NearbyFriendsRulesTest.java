/*
 * Switches the location providers through Robolectric's LocationManager shadow and opens the
 * nearby screen three times. With both providers off it must show the GPS failure text and the
 * settings button. With the network provider on and a last known location it must list the nearby
 * user. With that provider off again, the earlier list must still show without the failure text.
 * openNearby is the shared way to reach the screen from the main screen.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.km.kmusic.R;
import com.quavovo.hsing.ImTest;
import com.quavovo.hsing.OtherDevice;

import org.junit.Test;

/**
 * Nearby without a location: the phone's location off says so and offers its settings; once a list
 * was found, it stays shown when the location can't be had later.
 */
public class NearbyFriendsRulesTest extends ImTest {

    @Test
    public void withoutLocationSaysSoUnlessAListWasFound() throws Exception {
        OtherDevice bea = other("+886-922222222", "Bea");
        bea.gateway("/locate/set", "lat", 25.0330, "lng", 121.5654, "sex", 2);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both network and GPS providers are turned off, so no provider can give a position.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        logIn(me());
        tapWhenShown(app.getString(R.string.main_tab_song_friends));
        openNearby();
        see(app.getString(R.string.fail_gps));
        assertTrue(host.find(R.id.no_service_btn).isShown());
        host.back();

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(25.0340);
        here.setLongitude(121.5645);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The last known location is what the app receives here; it lies close to Bea's set
        // position.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        openNearby();
        see("Bea");
        host.back();

        // Only the network provider is turned back off, and GPS stayed off throughout, so no
        // provider remains, yet the list from the second visit must stay.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openNearby();
        see("Bea");
        assertNull(host.find(app.getString(R.string.fail_gps)));
    }

    private void openNearby() {
        // Waits for the main screen first, since each earlier visit ended with back.
        waitFor(MainActivity.class);
        host.runUntil(() -> host.find(R.id.item_fragment_discover2_nearfriend_ll) != null, 20000);
        host.tap(R.id.item_fragment_discover2_nearfriend_ll);
        waitFor(NearbyFriendsActivity.class);
    }
}
