/*
 * Keeps location reports waiting for upload in one SQLite table and geofences in another, all
 * through one writable database held in the db field. The constructor opens the database at once.
 * writeToDB inserts each report as JSON keyed by the insert time in milliseconds, and readFromDb
 * returns the oldest rows up to a limit. The caller then either deletes those rows with
 * deleteTrackFromDb or records a failed attempt with updateTimeoutCount, which drops a row on its
 * fourth failure. Geofences are saved as serialized bytes under their id, and any schema version
 * change drops and recreates only the locations table.
 */
package com.tallano.location.toolkit.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tallano.location.toolkit.model.GeoFenceInfo;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.TrackPoint;
import com.tallano.location.toolkit.util.Logger;
import com.tallano.location.toolkit.util.PackageSignatureHelper;
import com.tallano.location.toolkit.util.SerializationUtil;
import com.tallano.location.toolkit.util.ThreadExceptionHandlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocationDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase db = null;
    /**
     * Counts resetDb calls across all instances. It is static and never reset here.
     */
    public static int resetCount=0;
    private Context context = null;

    public LocationDatabase(Context context) {
        // 数据库名，版本号，CursorFactory是用于创建游标的工厂，通常传null
        super(context, "location.db", null, 4);
        this.context = context;
        openDatabase();
    }

    private void openDatabase() {
        try {
            // Reopens only when no database is held or it was closed. A failure is logged and
            // leaves db null or closed, which the methods below treat as unavailable.
            if (db == null || !db.isOpen()) {
                db = this.getWritableDatabase();
                // Past 10 MB SQLite refuses to grow the file, so further inserts fail and
                // writeToDB returns false.
                db.setMaximumSize(10 * 1024 * 1024);//10M

                // Tables are created here as well because onCreate runs only for a new file; both
                // statements use if not exists, so repeating them is harmless.
                createTables(db);
            }
        } catch (Throwable e) {
            Logger.e("TAG_SQL", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                // Each table has its own try, so a failure on one does not stop the other from
                // being created.
                db.execSQL("create table if not exists locations (timestamp INTEGER PRIMARY KEY,location BLOB,sensor BLOB,TYPE TEXT,timeoutcount INTEGER)");//定位表
            }
        } catch (Throwable e) {
            ThreadExceptionHandlers.writeException2File(e);
        }

        //如果不存在就建表
        try {
            if (db != null && db.isOpen()) {
                db.execSQL("create table if not exists geofence (id TEXT PRIMARY KEY,json TEXT)");//围栏表
            }
        } catch (Throwable e) {
            ThreadExceptionHandlers.writeException2File(e);
        }

    }


    @Override
    public void close() {
        super.close();
        // super.close closes the database the helper opened; the held field is also closed if it
        // is still open.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e("TAG_SQL", "sqlite onDowngrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // resetDb works on the held db field, so point it at the database being opened.
        this.db = db;
        resetDb();
    }

    /**
     * As with a downgrade, any upgrade discards every stored location. The geofence table survives
     * because createTables only creates it if it is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e("TAG_SQL", "sqlite onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        this.db = db;
        resetDb();
    }

    private void dropLocationTable(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                // Without if exists this throws when the table is missing; the error is written to
                // file and createTables still runs afterwards.
                db.execSQL("DROP TABLE locations");
            }
        } catch (Throwable e) {
            ThreadExceptionHandlers.writeException2File(e);
        }
    }


    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            // 设置程序生成的temp文件存放位置
            String packageId = PackageSignatureHelper.getPackageId(context);
            String tempPath = context.getFilesDir().getPath() + "/" + packageId + "/databases/main";
            File file = new File(tempPath);
            file.mkdirs();
            if (file.exists()) {
                SQLiteDatabase db = super.getWritableDatabase();
                db.execSQL("PRAGMA temp_store_directory='" + tempPath + "'");
            }
        } catch (Throwable e) {
            // Errors here are only recorded to file; the database is still opened by the return
            // below.
            ThreadExceptionHandlers.writeException2File(e);
        }

        return super.getWritableDatabase();
    }

    /**
     * 每当有位置信息时保存到数据库
     */
    public boolean writeToDB(LocationReport report) {
        if (report == null) {
            return false;
        }
        try {
            // Reopens on demand and returns false if the database is still unavailable.
            if (null == db || !db.isOpen()) {
                openDatabase();
            }

            if (null == db || !db.isOpen()) {
                return false;
            }

            ContentValues values = new ContentValues();
            // The insert time is the primary key, so two reports in the same millisecond collide;
            // the second insert returns -1 and the method returns false.
            values.put("timestamp", System.currentTimeMillis());//用时间来记录
            // The report is stored as JSON text, TYPE marks that format, and the sensor column
            // stays null.
            values.put("location", report.toJsonString());
            values.put("TYPE", "json");

            // New rows start with no failed upload attempts.
            values.put("timeoutcount", 0);

            return -1 != db.insert("locations", "timestamp", values);
        } catch (Throwable e) {
            return false;
        }
    }

    public long getRowCount() {
        Cursor cursor = null;
        try {
            if (null != db && db.isOpen()) {
                // Counts by querying every row; an unavailable database or any failure gives 0.
                cursor = db.query("locations", new String[]{"timestamp", "location"}, null, null, null, null, null, null);
            }
        } catch (Throwable e) {

        }

        if (null != cursor) {
            try {
                return cursor.getCount();
            } catch (Throwable e) {
                return 0;
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {

                }
            }
        } else {
            return 0;
        }
    }


    /**
     * 读取，从数据库中
     *
     * @return 数据集合
     */
    public List<TrackPoint> readFromDb(int limit) {
        List<TrackPoint> reports = new ArrayList<TrackPoint>();
        Cursor cursor = null;
        try {
            if (null != db && db.isOpen()) {
                // Sorted by timestamp ascending, so the oldest rows come first: with limit 50, up
                // to the 50 oldest are returned. SQLite treats a negative limit as no limit.
                cursor = db.query("locations", new String[]{"timestamp",
                                "location", "sensor", "timeoutcount"},
                        null, null, null, null, "timestamp", String.valueOf(limit));
            }
        } catch (Throwable e) {
        }

        // If reading fails partway, the rows read so far are still returned. An unavailable
        // database gives an empty list.
        if (null != cursor) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        String content = cursor.getString(cursor.getColumnIndex("location"));

                        String sensor = cursor.getString(cursor.getColumnIndex("sensor"));

                        int count = cursor.getInt(cursor.getColumnIndex("timeoutcount"));

                        reports.add(new TrackPoint(timestamp, content,sensor, count));
                    }
                }
            } catch (Throwable e) {
                ThreadExceptionHandlers.writeException2File(e);
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {

                }
            }
        }

        return reports;
    }

    /**
     * 把给定的记录从数据库删除
     */
    public int deleteTrackFromDb(List<TrackPoint> points) {
        int count = 0;
        // points must not be null. All deletes share one transaction, so the count covers either
        // every delete or none, and a null db also ends in 0.
        if (points.size() > 0) {
            try {
                db.beginTransaction();
                for (TrackPoint point : points) {
                    // Rows are matched on the primary-key timestamp, so each point removes at most
                    // one row.
                    count += db.delete("locations", "timestamp =? ", new String[]{String.valueOf(point.timeStamp)});
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                // The transaction rolls back, so nothing was deleted.
                count = 0;
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable e) {

                }
            }
        }

        return count;
    }

    /**
     * 重新建表
     */
    public void resetDb() {
        // Drops and recreates the locations table of the held database only; geofences are kept.
        resetCount++;
        Logger.e("TAG_SQL", "resetDb");
        dropLocationTable(db);
        createTables(db);
    }

    /**
     * 销毁数据库
     */
    public void destroy() {
        this.close();
    }


    /**
     * 更新timeout次数
     */
    public void updateTimeoutCount(List<TrackPoint> points) {
        if (null == points || points.size() == 0) {
            return;
        }

        // All changes share one transaction, so any failure rolls back the whole batch and leaves
        // every counter and row as it was.
        try {
            db.beginTransaction();
            for (TrackPoint point : points) {
                //超过3次就丢弃
                if (point.count + 1 >= 4) {
                    db.delete("locations", "timestamp =? ", new String[]{String.valueOf(point.timeStamp)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("timeoutcount", point.count + 1);
                    db.update("locations", values, "timestamp =? ", new String[]{String.valueOf(point.timeStamp)});
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable e) {

            }
        }
    }

    public boolean addGeoFence(GeoFenceInfo info) {
        // Geofences are stored as serialized bytes in the json column; empty or failed
        // serialization returns false.
        byte[] data = SerializationUtil.toSerializable(info);
        if (null != data && data.length > 0) {
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("id", info.id);
                values.put("json", data);
                // id is the primary key, so adding an existing id makes the insert fail and return
                // false; the stored geofence is not replaced.
                if(db.insert("geofence",null,values)!=-1){
                    Logger.e("TAG_SQL","生成geofence成功");
                    return true;
                }else{
                    Logger.e("TAG_SQL","生成geofence失败");
                    return false;
                }

            }
        }
        return false;
    }

    public boolean deleteGeoFence(String id) {
        if (db != null && db.isOpen()) {
            // Returns true whenever the database is open, even if no row had that id.
            db.delete("geofence", "id=?", new String[]{id});
            Logger.e("TAG_SQL","删除fence成功");
            return true;
        }

        return false;
    }

    public boolean deleteAllGeoFence() {
        if (db != null && db.isOpen()) {
            db.delete("geofence", null, null);
            return true;
        }

        return false;
    }

    public long getGeoFenceCount() {
        Cursor cursor = null;
        try {
            if (null != db && db.isOpen()) {
                cursor = db.query("geofence", new String[]{"id"}, null, null, null, null, null, null);
            }
        } catch (Throwable e) {

        }

        if (null != cursor) {
            try {
                return cursor.getCount();
            } catch (Throwable e) {
                return 0;
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {

                }
            }
        } else {
            return 0;
        }
    }

    /**
     * 读取，从数据库中
     *
     * @return 数据集合
     */
    public List<GeoFenceInfo> getAllGeoFence() {
        List<GeoFenceInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (null != db && db.isOpen()) {
                // Reads at most 100 rows in no set order; rows whose bytes do not deserialize are
                // skipped.
                cursor = db.query("geofence", new String[]{"json"}, null, null, null, null, null, String.valueOf(100));
            }
        } catch (Throwable e) {
            Logger.e("TAG_SQL", Log.getStackTraceString(e));
        }

        if (null != cursor) {
            try {
                if (cursor.getCount() > 0) {

                    GeoFenceInfo temp;
                    while (cursor.moveToNext()) {
                        temp = SerializationUtil.getFromSerializableBytes(cursor.getBlob(0), GeoFenceInfo.class);
                        if (null != temp) {
                            infos.add(temp);
                        }
                    }
                }
            } catch (Throwable e) {
                ThreadExceptionHandlers.writeException2File(e);
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {

                }
            }
        }

        return infos;
    }
}
