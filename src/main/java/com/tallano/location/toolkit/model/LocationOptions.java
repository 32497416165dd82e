/*
 * Holds the settings for a location session as public mutable fields with defaults, plus paired
 * MAX_ and MIN_ constants that give the allowed range for several of them. getValidValue clamps a
 * value into such a range, so a caller can pass a field and its two bounds to keep the field
 * legal. The class is Serializable, so an instance can be passed whole wherever Java serialization
 * is used.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

public class LocationOptions implements Serializable {

    public static final int MAX_HTTP_TIMOUT = 30000;
    public static final int MIN_HTTP_TIMOUT = 5000;

    /**
     * DEFAULT_COUNT_PER_SYNC, which is 16, lies inside this range, and syncMark starts at 64,
     * which is the upper bound.
     */
    public static final int MAX_COUNT_PER_SYNC = 64;
    public static final int MIN_COUNT_PER_SYNC = 1;

    /**
     * The upper bound is Integer.MAX_VALUE, so clamping against this pair only raises intervals
     * below 2000 ms and never lowers any int.
     */
    public static final int MAX_SCAN_INTERVAL = Integer.MAX_VALUE;
    public static final int MIN_SCAN_INTERVAL = 2000;

    public static final int MAX_WIFI_LIST_COUNT = 100;
    public static final int MIN_WIFI_LIST_COUNT = 10;

    public static final int MAX_FREQUENCY = 100;
    public static final int MIN_FREQUENCY = 1;

    public static final int MAX_DEVICEID = 72;
    public static final int MIN_DEVICEID = 0;

    /**
     * The sensorMaxLength default of 120000 lies inside [20000, 300000].
     */
    public static final int MAX_SENSORLENGTH = 300000;
    public static final int MIN_SENSORLENGTH = 20000;

    //是否允许后台上报数据
    public static final boolean DEFAULT_IS_ALLOW_BACK = false;

    //是否开启信任模式
    public static final boolean DEFAULT_IS_TRUST_MODE = false;

    //是否允许本地缓存数据自动同步
    public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC = true;

    //是否允许wifi扫描
    public static final boolean DEFAULT_IS_ALLOW_WIFI_SCAN = true;
    //是否仅在wifi状态下自动同步上报数据
    public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI = false;

    public static final boolean DEFAULT_IS_NEED_POSITION = false;
    public static final boolean DEFAULT_IS_NEED_SCENARIO = false;
    public static final boolean DEFAULT_IS_NEED_ADDRESS = false;
    public static final boolean DEFAULT_IS_NEED_TAG = false;

    //上报缓存数据每次上报的条数
    public static final int DEFAULT_COUNT_PER_SYNC = 16;

    public String traceUrl;
    public String reportUrls;
    public String userId;

    //传感器数据最大时长
    public int sensorMaxLength = 120000;

    // 设备ID,用户自定义,可为空
    public String deviceId = "";

    // 触发传感器阀值
    public int frequency = 20;

    // 设置扫描间隔，单位毫秒
    public int interval = 5000;

    // 设置HTTP请求超时时间，单位为毫秒
    public int httpTimeout = 15000;

    // 设置WIFI扫描超时时间，单位为毫秒
    public int wifiScanTimeout = 10000;

    // 控制是否进行WIFI信息扫描，默认扫描
    public boolean allowWifiScan = true;

    // 属性变量：运动模式
    public TransportMode transportMode = TransportMode.AUTO;

    // 属性变量：WIFI列表大小
    public int wifiListMaxCount = 50;

    // 属性变量：是否只定位一次
    public boolean isLocateOnce = false;

    // 批量上传条数
    public int countPerSync = DEFAULT_COUNT_PER_SYNC;

    // 批量上传条数标记
    public int syncMark = 64;

    // 是否自动同步
    public boolean isCacheAutoSync = true;

    // 是否在wifi状态下同步上报数据
    public boolean isCacheAutoSyncUnderWifi = false;

    // 是否允许后台请求
    public boolean isAllowBack = false;

    public boolean isNeedScenario = false;

    public boolean isNeedAddress = false;

    public boolean isNeedPosition = false;

    /**
     * 是否需要额外信息
     */
    public boolean isNeedTag = false;

    /**
     * 是否需要位置ID
     */
    public boolean isNeedLocationid = false;

    /**
     * 是否要求wifi
     */
    public boolean isRequiredWifi = false;


    /**
     * 是否快速定位
     */
    public boolean isFastLocation = false;


    /**
     * 是否锁定位置
     */
    public boolean isCanLockLocation = false;

    /**
     * 是否使用传感器
     */
    public boolean isUsingSensor = false;


    /**
     * 制定目标地图的坐标系
     */
    public String coordinateType = "";
    /**
     * 服务模式
     */
    public int serviceMode = 0;

    //将value限制在[minValue, maxValue]范围内
    public static int getValidValue(int value, int minValue, int maxValue) {
        // Returns maxValue for anything above it, minValue for anything below it, and value
        // unchanged otherwise. For example, getValidValue(80, 1, 64) gives 64, getValidValue(0, 1,
        // 64) gives 1 and getValidValue(30, 1, 64) gives 30. The two bounds are not checked
        // against each other, so callers must pass a minValue no greater than maxValue.
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        return value;
    }
}
