/*
 * Checks GeoFenceEvent parsing from a JSON string and from a JSONObject with an explicit tag,
 * writing back with makeJSONObject(), and a round trip through Base64.
 */
package com.tallano.location.toolkit.model;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceEventTest {
    @Test
    public void fromJsonToJsonAndBase64() throws Exception {
        GeoFenceEvent e = new GeoFenceEvent("{'geofence':{'id':'g1','name':'Home'},'detection':'inside','tag':'online'}");
        // The tag given to the constructor replaces the JSON's online tag, and detection exit maps
        // to OUT.
        GeoFenceEvent t = new GeoFenceEvent(new JSONObject("{'geofence':{'id':'g2','tenant':'t','application':'a',"
                + "'validTime':'v'},'detection':'exit','tag':'online'}"), GeoFenceTag.OFFLINE);
        assertEquals(GeoFenceEventType.OUT, t.type);
        assertEquals(GeoFenceTag.OFFLINE, t.tag);
        JSONObject j = t.makeJSONObject();
        assertEquals("offline", j.getString("tag"));
        assertEquals("a", j.getJSONObject("geofence").getString("application"));
        // The event read back from toBase64() must keep the original's type, tag and fence name;
        // detection inside maps to STAY.
        for (GeoFenceEvent x : new GeoFenceEvent[]{e, GeoFenceEvent.fromBase64(e.toBase64())}) {
            assertEquals(GeoFenceEventType.STAY, x.type);
            assertEquals(GeoFenceTag.ONLINE, x.tag);
            assertEquals("Home", x.fence.name);
        }
        // Each detection value written out must equal the one that was read in.
        for (String d : new String[]{"enter", "inside", "exit"}) {
            JSONObject out = new GeoFenceEvent("{'geofence':{'id':'g3'},'detection':'" + d + "','tag':'offline'}").makeJSONObject();
            assertEquals(d, out.getString("detection"));
        }
    }
}
