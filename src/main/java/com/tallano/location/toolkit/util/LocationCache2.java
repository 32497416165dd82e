package com.tallano.location.toolkit.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.task.HttpRequestTask;

/**
 * In-memory singleton holding the last location; sends locations and error codes to the handler
 * set by the SDK's caller and posts the last location to a report URL.
 */
public class LocationCache2 {

    public static final int MSG_LOCATION = 1;
    public static final int MSG_ERROR = 2;

    private static final LocationCache2 instance = new LocationCache2();

    private volatile LocationRecord lastLocation;
    private volatile Handler clientHandler;

    private LocationCache2() {
    }

    public static LocationCache2 getInstance() {
        return instance;
    }

    public void setClientHandler(Handler handler) {
        this.clientHandler = handler;
    }

    public LocationRecord getLastLocation() {
        return lastLocation;
    }

    public boolean isCacheExisted() {
        return lastLocation != null;
    }

    /**
     * Keeps the record as the last location and sends it, serialized under
     * "BUNDLE_TRACK_BYTE_ARRAY", as an MSG_LOCATION message.
     */
    public void sendLocationToClient(LocationRecord record) {
        // The record is kept even when no handler is set, so sendLastLocation can deliver it once
        // one is set.
        lastLocation = record;
        // The volatile field is read once, so a concurrent setClientHandler(null) cannot clear it
        // between the check and the send.
        Handler handler = clientHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_LOCATION);
        Bundle bundle = new Bundle();
        // toSerializable gives null on failure, and the bundle then holds null under this key.
        bundle.putByteArray("BUNDLE_TRACK_BYTE_ARRAY", SerializationUtil.toSerializable(record));
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public void sendLastLocation() {
        LocationRecord record = lastLocation;
        if (record != null) {
            sendLocationToClient(record);
        }
    }

    /**
     * Sends an MSG_ERROR message with the code in arg1.
     */
    public void sendErrorToClient(int code) {
        Handler handler = clientHandler;
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_ERROR, code, 0));
    }

    public void sendLocationToServer(ClientConfig config, String url) {
        // getLastLocation() must not be null here; call this only after isCacheExisted() returns
        // true.
        new HttpRequestTask(LocationOptionHolder.getInstance().getOption().httpTimeout
                , config.userAgent
                , "POST", url + "?access_key=" + config.apiKey
                , getLastLocation().toJsonString()
                , true, null).execute();
    }
}
