/*
 * Checks LocationDatabase on the Robolectric application context. The report queue reads oldest
 * first, deletes the points that were read, and empties on reset. Each recorded timeout raises a
 * point's count, and the point is dropped on the fourth. Geofences are unique per id. An existing
 * database file with a different version is rebuilt without its old rows.
 */
package com.tallano.location.toolkit.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallano.location.toolkit.model.GeoFenceInfo;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.TrackPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sleeps 3 ms before each write so writes are spread out in time; the tests below expect reads
     * to come back in write order.
     */
    private static void write(LocationDatabase db, String... ids) throws Exception {
        for (String id : ids) {
            LocationReport report = new LocationReport();
            report.id = id;
            Thread.sleep(3);
            assertTrue(db.writeToDB(report));
        }
    }

    private static String id(TrackPoint point) throws Exception {
        // A stored point's content is the report as JSON, and its id field tells the points apart.
        return new JSONObject(point.content).getString("id");
    }

    @Test
    public void reportQueueReadsOldestFirstDeletesAndResets() throws Exception {
        LocationDatabase db = new LocationDatabase(app);
        // A null report is refused and nothing is written.
        assertFalse(db.writeToDB(null));
        write(db, "a", "b", "c");
        assertEquals(3, db.getRowCount());
        List<TrackPoint> points = db.readFromDb(2);
        assertEquals(2, points.size());
        assertEquals("a", id(points.get(0)));
        assertEquals("b", id(points.get(1)));
        // The delete returns the number of rows it removed.
        assertEquals(2, db.deleteTrackFromDb(points));
        assertEquals("c", id(db.readFromDb(5).get(0)));
        db.resetDb();
        assertEquals(0, db.getRowCount());
        write(db, "d");
        // Writing still works after a reset.
        assertEquals(1, db.getRowCount());
        db.close();
    }

    @Test
    public void pointIsKeptAtThirdTimeoutAndDroppedAtFourth() throws Exception {
        LocationDatabase db = new LocationDatabase(app);
        write(db, "a", "b");
        for (int i = 0; i < 3; i++) {
            // Each call records one timeout on the oldest point, a.
            db.updateTimeoutCount(db.readFromDb(1));
        }
        TrackPoint oldest = db.readFromDb(1).get(0);
        assertEquals("a", id(oldest));
        assertEquals(3, oldest.count);
        // The fourth timeout removes a, and b keeps a count of zero because it was never read
        // here.
        db.updateTimeoutCount(db.readFromDb(1));
        List<TrackPoint> left = db.readFromDb(5);
        assertEquals(1, left.size());
        assertEquals("b", id(left.get(0)));
        assertEquals(0, left.get(0).count);
        db.close();
    }

    private static GeoFenceInfo fence(String id, String name) {
        GeoFenceInfo info = new GeoFenceInfo();
        info.id = id;
        info.name = name;
        return info;
    }

    @Test
    public void geofencesAreStoredOncePerIdAndDeleted() {
        LocationDatabase db = new LocationDatabase(app);
        assertTrue(db.addGeoFence(fence("1", "home")));
        assertTrue(db.addGeoFence(fence("2", "work")));
        // The same id with another name is refused, and the first name is kept, as the loop below
        // confirms.
        assertFalse(db.addGeoFence(fence("1", "other")));
        assertEquals(2, db.getGeoFenceCount());
        List<GeoFenceInfo> all = db.getAllGeoFence();
        assertEquals(2, all.size());
        for (GeoFenceInfo info : all) {
            assertEquals(info.id.equals("1") ? "home" : "work", info.name);
        }
        assertTrue(db.deleteGeoFence("1"));
        assertEquals("2", db.getAllGeoFence().get(0).id);
        assertEquals(1, db.getGeoFenceCount());
        assertTrue(db.deleteAllGeoFence());
        assertEquals(0, db.getGeoFenceCount());
        db.close();
    }

    @Test
    public void openingAnOtherVersionRebuildsLocations() throws Exception {
        // Creates the database file by hand first, with an old locations table, one row and
        // version 3.
        app.getDatabasePath("location.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("location.db"), null);
        old.execSQL("create table locations (timestamp INTEGER PRIMARY KEY, location BLOB)");
        old.execSQL("insert into locations values (1, 'old')");
        old.setVersion(3);
        old.close();
        LocationDatabase db = new LocationDatabase(app);
        // Opening it through LocationDatabase leaves none of the old rows.
        assertEquals(0, db.getRowCount());
        write(db, "new");
        assertEquals("new", id(db.readFromDb(5).get(0)));
        db.close();
    }
}
