/*
 * Captures one moment of sensing data: a GNSS fix taken from an Android Location, nearby Wi-Fi
 * networks, visible cells or Bluetooth observations, tagged with the creation time and a random
 * id. The main constructor converts platform and scan objects into observation models. It caps the
 * Wi-Fi list but still keeps the connected access point. makeJSONObject writes the parts under
 * their JSON keys.
 */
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
    /**
     * Set from the clock at construction and written as timestamp.
     */
    private long timeStamp;

    /**
     * Leaves locationId empty, while the other two constructors assign a random UUID.
     */
    public LocationSnapshot() {
        this.timeStamp = System.currentTimeMillis();
    }

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    public LocationSnapshot(Location location, Vector<WifiNetwork> wifiNetworks, List<CellInfo2> cells, int maxSize, String connectedMac, boolean isMocking) {
        this.timeStamp = System.currentTimeMillis();
        if (location != null) {
            this.gnss = new LocationFix();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // isFromMockProvider exists from API 18; on older versions mock stays false.
                this.gnss.mock = location.isFromMockProvider();
            }
            this.gnss.accuracy = location.getAccuracy();
            // The float bearing is truncated, so 359.9 becomes 359.
            this.gnss.heading = (int)location.getBearing();
            this.gnss.lngLat.altitude = location.getAltitude();
            this.gnss.lngLat.latitude = location.getLatitude();
            this.gnss.lngLat.longitude = location.getLongitude();
            this.gnss.valid = true;
            this.gnss.timestamp = location.getTime();
            this.gnss.velocity = location.getSpeed();
        }
        if (wifiNetworks != null && wifiNetworks.size() > 0) {
            this.wifiObservations = new ArrayList<>();
            // The sort order decides which networks fit under maxSize. It sorts the caller's
            // wifiNetworks in place.
            Collections.sort(wifiNetworks, DeviceUtils.COMPARATOR);
            // Worked case: maxSize 3 with the connected network fifth after sorting. Entries 1 to
            // 3 are added; entry 4 is skipped because no connected network has been seen yet;
            // entry 5 is added as the connected one, giving 4 in total. If the connected network
            // is among the first 3, or connectedMac is empty, the loop stops at entry 4. A
            // connectedMac missing from the list makes the loop scan to the end without adding
            // more.
            boolean isConnected = false;
            int count = 0;
            boolean hasConnectedAPInList = !TextUtils.isEmpty(connectedMac);
            for (WifiNetwork network : wifiNetworks) {
                count++;
                WifiObservation wifiObservation = new WifiObservation();
                // Signal strength is stored as a positive magnitude, so -65 becomes 65.
                wifiObservation.signalStrength = Math.abs(network.getSignalStrength());
                wifiObservation.freq = network.getFrequency();
                wifiObservation.timeStamp = network.getTimestamp();
                wifiObservation.macAddress = network.getMACAddress();
                wifiObservation.ssid = network.getSSID();
                if (wifiObservation.macAddress != null && hasConnectedAPInList && wifiObservation.macAddress.equals(connectedMac)) {
                    wifiObservation.isConnected = true;
                    isConnected = true;
                }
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
        if (cells != null && cells.size() > 0) {
            this.cellObservations = new ArrayList<>();
            for (int i = 0; i < cells.size(); i++) {
                CellObservation cellObservation = new CellObservation();
                // Only the first cell is marked connected, so its position in cells decides which
                // cell gets the flag.
                if (i == 0) {
                    cellObservation.connected = true;
                }
                cellObservation.cid = cells.get(i).cid;
                cellObservation.lac = cells.get(i).lac;
                cellObservation.mcc = cells.get(i).mcc;
                cellObservation.mnc = cells.get(i).mnc;
                // signalStrength comes from CellBase and is stored as its absolute value, as with
                // Wi-Fi.
                cellObservation.signalStrength = Math.abs(cells.get(i).signalStrength);
                cellObservation.radioType = cells.get(i).radioType;
                // Each cell is stamped with the current clock, not with a scan time.
                cellObservation.timeStamp = System.currentTimeMillis();
                this.cellObservations.add(cellObservation);
            }
        }
        this.locationId = UUID.randomUUID().toString();
    }

    public LocationSnapshot(List<BlueToothObservation> blueToothObservations) {
        this.timeStamp = System.currentTimeMillis();
        this.blueToothObservations = blueToothObservations;
        this.locationId = UUID.randomUUID().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("timestamp", this.timeStamp);
            json.putOpt("gnss", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.gnss));
            json.putOpt("address", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.address));
            // The observation lists go under cellulars, wifis and bluetooths; estimates, passive
            // and locationId are not written.
            json.putOpt("cellulars", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.cellObservations));
            json.putOpt("wifis", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.wifiObservations));
            json.putOpt("connection", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.connection));
            json.putOpt("bluetooths", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.blueToothObservations));
            json.putOpt("position", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.position));
        } catch (JSONException e) {
        }
        return json;
    }
}
