/*
 * Three fence event kinds, in the order ENTER, STAY, OUT.
 */
package com.tallano.location.toolkit.model;

/**
 * 围栏事件类型：进入、停留、离开。
 */
public enum GeoFenceEventType {
    ENTER, STAY, OUT
}
