/*
 * Stores one response through each LocationCache method, then back-dates both stored timestamps
 * directly in SharedPreferences to test the one-hour expiry. At 59 minutes old, each response
 * reads back with its request ID and parsed address; at 61 minutes old, each read gives null.
 */
package com.tallano.location.toolkit.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void cacheBothAged(long ageMs) {
        String answer = "{'location':{'address':{'city':'Hangzhou'}}}";
        LocationCache.cacheLastWzlocation(answer, "req-7", app, "grp");
        LocationCache.cacheLastFastLocation(answer, "req-8", app);
        long time = System.currentTimeMillis() - ageMs;
        // These file and key names must match what LocationCache writes: the track response uses
        // the caller's group file and the fast one a fixed file; commit finishes each write before
        // the reads.
        app.getSharedPreferences("grp", 0).edit().putLong("cached_location_timestamp", time).commit();
        app.getSharedPreferences("com.tallano.location.appkey", 0).edit()
                .putLong("cached_fast_location_timestamp", time).commit();
    }

    @Test
    public void lastResponsesReadBackWithTheirRequestId() {
        cacheBothAged(59 * 60000);
        LocationRecord r = LocationCache.getLastTrackResp(app, "grp");
        LocationRecord f = LocationCache.getLastFastWzlocation(app);
        assertEquals("req-7", r.id);
        assertEquals("Hangzhou", r.location.address.city);
        assertEquals("req-8", f.id);
        assertEquals("Hangzhou", f.location.address.city);
    }

    @Test
    public void responsesOlderThanAnHourAreDropped() {
        cacheBothAged(61 * 60000);
        assertNull(LocationCache.getLastTrackResp(app, "grp"));
        assertNull(LocationCache.getLastFastWzlocation(app));
    }
}
