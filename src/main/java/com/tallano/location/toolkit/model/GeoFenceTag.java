/*
 * Two sources for a fence event: OFFLINE first, then ONLINE.
 */
package com.tallano.location.toolkit.model;

/**
 * 围栏事件来源：离线或在线。
 */
public enum GeoFenceTag {
    OFFLINE, ONLINE
}
