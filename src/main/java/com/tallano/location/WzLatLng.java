/*
 * Holds a latitude/longitude pair tagged with the coordinate system it came in, and turns it into
 * a GCJ02 LatLng through CoordTransform when that system is bd09 or wgs84. Points with no type
 * set, or with gcj02, pass through unchanged.
 */
package com.tallano.location;

import android.text.TextUtils;

import com.tallano.location.toolkit.model.LatLng;
import com.tallano.location.toolkit.util.CoordTransform;

/**
 * 经纬度类，用来做为某些输入、返回参数的封装，标识自定义的一个经纬度。
 */
public class WzLatLng {
    private double longitude = 0.0;// 经度
    private double latitude = 0.0;// 纬度
    /**
     * Stays null until setCoordinateType succeeds, and toGcj02 treats null as "no conversion".
     */
    private String coordinateType;  //bd09:百度坐标系  gcj02:高德坐标系  wgs84：国际标准/gps坐标系  无:不做转换

    /**
     * 构造函数
     */
    public WzLatLng() {
        super();
    }

    /**
     * 构造函数
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public WzLatLng(double latitude, double longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public WzLatLng(LatLng latLng) {
        latitude = (float) latLng.latitude;
        longitude = (float) latLng.longitude;
    }


    /**
     * 设置上传的原始坐标系
     *
     * @param type bd09:百度坐标系  gcj02:高德坐标系  wgs84：国际标准/gps坐标系
     */
    public void setCoordinateType(String type) {
        // Only the three exact lowercase names are accepted, so "BD09" throws; a null type throws
        // NullPointerException from equals rather than IllegalArgumentException.
        if (type.equals("bd09") || type.equals("gcj02") || type.equals("wgs84")) {
            coordinateType = type;
        } else {
            throw new IllegalArgumentException("不支持的坐标系" + type + ",目前仅支持bd09,gcj02,wgs84");
        }
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    /**
     * 获取经度
     *
     * @return 经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 设置经度
     *
     * @param longitude 经度
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * 获取纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 设置纬度
     *
     * @param latitude 纬度
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * 转换为GCJ02坐标
     */
    LatLng toGcj02() {

        // No type set means the stored values are taken as already GCJ02.
        if (coordinateType == null || TextUtils.isEmpty(coordinateType)) {
            return new LatLng(longitude, latitude);
        }

        if (coordinateType.equals("bd09")) {
            // Index 0 of the CoordTransform result is passed first and index 1 second, the same
            // order as the unconverted longitude, latitude branch.
            Double[] lonLat = CoordTransform.bd09ToGcj02(longitude, latitude);
            return new LatLng(lonLat[0].floatValue(), lonLat[1].floatValue());
        } else if (coordinateType.equals("wgs84")) {
            Double[] lonLat = CoordTransform.wgs84ToGcj02(longitude, latitude);
            return new LatLng(lonLat[0].floatValue(), lonLat[1].floatValue());
        }
        // Reached for "gcj02", which needs no transform.
        return new LatLng(longitude, latitude);
    }


    @Override
    public String toString() {
        // No separator is placed between the parts, so latitude 30.5 and longitude 120.25 give
        // "lat:30.5lon:120.25".
        StringBuilder b = new StringBuilder();
        b.append("lat:");
        b.append(latitude);
        b.append("lon:");
        b.append(longitude);

        return b.toString();
    }

}
