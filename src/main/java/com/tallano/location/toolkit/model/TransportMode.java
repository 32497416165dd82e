/*
 * Motion mode; AUTO is the only value defined.
 */
package com.tallano.location.toolkit.model;

/**
 * 运动模式。
 */
public enum TransportMode {
    AUTO
}
