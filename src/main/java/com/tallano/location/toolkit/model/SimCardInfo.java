package com.tallano.location.toolkit.model;

/**
 * SIM卡信息；nothing fills or writes it yet.
 */
public class SimCardInfo {
}
