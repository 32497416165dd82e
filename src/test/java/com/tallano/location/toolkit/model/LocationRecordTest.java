/*
 * Parses server answers into LocationRecord after storing options with the chosen serviceMode in
 * LocationOptionHolder, then checks nested fields and round trips. ANSWER and parse() are public
 * and static, so other test classes can use them.
 */
package com.tallano.location.toolkit.model;

import static org.junit.Assert.*;

import com.tallano.location.toolkit.util.LocationOptionHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRecordTest {
    /**
     * org.json's lenient parser accepts single quotes, which keeps this literal readable inside a
     * Java string.
     */
    public static final String ANSWER = "{'id':'r-1','location':{'address':{'city':'Hangzhou','floor':'B1','building':{'id':'b-1',"
            + "'name':'Mall'},'boundingArea':{'category':{'id':301,'name':'District'}}},"
            + "'position':{'point':{'longitude':120.165,'latitude':30.275,'altitude':8},'accuracy':25,"
            + "'confidence':0.5,'heading':90,'velocity':1.5,'timestamp':1700000001000,'source':'wifi'},"
            + "'place':{'id':'p-101','name':'Food Hall','category':{'id':102,'name':'Food'},"
            + "'parent':{'id':'p-100','name':'Mall','categories':[{'id':101}]}},'nearbyPlaces':[{'name':'Cafe',"
            + "'categories':[{'id':7,'name':'Coffee'}],'distance':{'line':42.5}}]},'tags':[{'id':'t1',"
            + "'name':'commuter'}],'events':[{'type':'enter','startTime':3,'endTime':9}]}";

    public static LocationRecord parse(int serviceMode, String json, String id) throws Exception {
        LocationOptions options = new LocationOptions();
        options.serviceMode = serviceMode;
        // serviceMode reaches the record through the holder, not as an argument; the second test
        // shows it changes how place is read.
        LocationOptionHolder.getInstance().setOption(options);
        return new LocationRecord(new JSONObject(json), id);
    }

    @Test
    public void readsServerAnswerAndWritesItBack() throws Exception {
        LocationRecord r = parse(0, ANSWER, "req");
        assertEquals(25, r.location.position.accuracy, 0);
        assertEquals("p-100", r.location.place.parent.id);
        // what makeJSONObject writes reads back the same
        for (LocationRecord x : new LocationRecord[]{r, parse(0, r.makeJSONObject().toString(), null)}) {
            LocationResult l = x.location;
            assertEquals("r-1", x.id);
            assertEquals("wifi", x.source);
            assertEquals("Hangzhou", l.address.city);
            assertEquals("b-1", l.address.building.id);
            assertEquals("District", l.address.boundingArea.category.name);
            assertEquals(120.165, l.position.point.longitude, 0);
            assertEquals(30.275, l.position.point.latitude, 0);
            assertEquals(102, l.place.category.id);
            NearbyPlace np = l.nearbyPlaces.get(0);
            assertEquals("Coffee", np.categories.get(0).name);
            // The distance is read from the nested distance.line value.
            assertEquals(42.5, np.distance, 0);
            assertEquals("commuter", x.tags.get(0).name);
            assertEquals("enter", x.events.get(0).type);
            assertEquals(9, x.events.get(0).endTime);
        }
    }

    @Test
    public void malformedNearbyEntriesDroppedAndModeOnePlaceWithoutParentIsMain() throws Exception {
        LocationResult l = parse(1, "{'location':{'place':{'id':'p-9'},'nearbyPlaces':"
                + "[5,{'name':'A'},{'name':'B','categories':[1]},{'name':'C'}]}}", "req").location;
        // In mode 1 a place without a parent becomes main, and sub and place stay null.
        assertEquals("p-9", l.main.id);
        assertNull(l.sub);
        assertNull(l.place);
        // Of four entries, the bare number 5 and B, whose categories hold a number instead of
        // objects, are dropped, leaving A and C in order.
        assertEquals(2, l.nearbyPlaces.size());
        assertEquals("A", l.nearbyPlaces.get(0).name);
        assertEquals("C", l.nearbyPlaces.get(1).name);
    }
}
