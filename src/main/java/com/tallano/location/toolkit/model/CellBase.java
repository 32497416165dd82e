/*
 * Base type for cell data, holding only a public signal strength.
 */
package com.tallano.location.toolkit.model;

/**
 * 基站信息基类：信号强度。
 */
public class CellBase {
    public int signalStrength;
}
