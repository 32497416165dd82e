package com.tallano.location.toolkit.model;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.util.DeviceUtils;
import com.tallano.location.toolkit.util.JsonUtils;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scan of gnss, wifi, cell and bluetooth data, tagged with a random locationId per snapshot.
 */
public class LocationSnapshot implements MakeJSONObject {

    public Address address;
    public List<BlueToothObservation> blueToothObservations;
    public List<CellObservation> cellObservations;
    public ConnectionInfo connection;
    public LocationEstimate position;
    public List<LocationEstimate> estimates;
    public LocationEstimate passive;
    public LocationFix gnss;
    public String locationId = "";
    public List<WifiObservation> wifiObservations;
    private long timeStamp;

    public LocationSnapshot() {
        this.timeStamp = System.currentTimeMillis();
    }

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    /**
     * maxSize caps the wifi list, but a connected access point that sorts beyond the cap is still
     * added.
     */
    public LocationSnapshot(Location location, Vector<WifiNetwork> vector, List<CellInfo2> list, int maxSize, String connectedMac, boolean isWifi) {
        this.timeStamp = System.currentTimeMillis();
        if (location != null) {
            this.gnss = new LocationFix();
            // isFromMockProvider exists from API 18, so mock stays false on older devices.
            if (Build.VERSION.SDK_INT >= 18) {
                this.gnss.mock = location.isFromMockProvider();
            }
            this.gnss.accuracy = location.getAccuracy();
            // The bearing is truncated to whole degrees.
            this.gnss.heading = (int)location.getBearing();
            this.gnss.lngLat.altitude = location.getAltitude();
            this.gnss.lngLat.latitude = location.getLatitude();
            this.gnss.lngLat.longitude = location.getLongitude();
            this.gnss.valid = true;
            this.gnss.timestamp = location.getTime();
            this.gnss.velocity = location.getSpeed();
        }
        if (vector != null && vector.size() > 0) {
            this.wifiObservations = new ArrayList();
            // The sort order decides which networks fit under maxSize. It sorts the caller's
            // vector in place.
            Collections.sort(vector, DeviceUtils.COMPARATOR);
            boolean isConnected = false;
            int count = 0;
            boolean hasConnectedAPInList = !TextUtils.isEmpty(connectedMac);
            for (WifiNetwork next : vector) {
                count++;
                WifiObservation wifiObservation = new WifiObservation();
                // Stored as a magnitude, e.g. -65 becomes 65.
                wifiObservation.signalStrength = Math.abs(next.getSignalStrength());
                wifiObservation.freq = next.getFrequency();
                wifiObservation.timeStamp = next.getTimestamp();
                wifiObservation.macAddress = next.getMACAddress();
                wifiObservation.ssid = next.getSSID();
                if (wifiObservation.macAddress != null && hasConnectedAPInList && wifiObservation.macAddress.equals(connectedMac)) {
                    wifiObservation.isConnected = true;
                    isConnected = true;
                }
                // Example with maxSize 3 and the connected AP at position 5: items 1-3 are kept,
                // item 4 is skipped, item 5 is added and item 6 ends the loop. With no connected
                // mac, the loop ends at item 4.
                if (count <= maxSize) {
                    this.wifiObservations.add(wifiObservation);
                } else if (!hasConnectedAPInList || (isConnected && !wifiObservation.isConnected)) {
                    break;
                } else if (wifiObservation.isConnected) {
                    // beyond the size limit, only the connected access point is still added
                    this.wifiObservations.add(wifiObservation);
                }
            }
        }
        if (list != null && list.size() > 0) {
            this.cellObservations = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                CellObservation cellObservation = new CellObservation();
                // The first cell in the list is marked as the connected one.
                if (i == 0) {
                    cellObservation.connected = true;
                }
                cellObservation.cid = list.get(i).cid;
                cellObservation.lac = list.get(i).lac;
                cellObservation.mcc = list.get(i).mcc;
                cellObservation.mnc = list.get(i).mnc;
                cellObservation.signalStrength = Math.abs(list.get(i).signalStrength);
                cellObservation.radioType = list.get(i).radioType;
                // The cell time is when the snapshot was built, not a time reported for the cell.
                cellObservation.timeStamp = System.currentTimeMillis();
                this.cellObservations.add(cellObservation);
            }
        }
        this.locationId = UUID.randomUUID().toString();
    }

    public LocationSnapshot(List<BlueToothObservation> list) {
        this.timeStamp = System.currentTimeMillis();
        this.blueToothObservations = list;
        this.locationId = UUID.randomUUID().toString();
    }

    /**
     * estimates and passive are not written; position and address appear only if a caller has set
     * them.
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("timestamp", Long.valueOf(this.timeStamp));
            jSONObject.putOpt("gnss", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.gnss));
            jSONObject.putOpt("address", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.address));
            jSONObject.putOpt("cellulars", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.cellObservations));
            jSONObject.putOpt("wifis", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.wifiObservations));
            jSONObject.putOpt("connection", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.connection));
            jSONObject.putOpt("bluetooths", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.blueToothObservations));
            jSONObject.putOpt("position", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.position));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
