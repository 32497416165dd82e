package com.tallano.location.toolkit.model;

/**
 * Client settings shared by the controllers: access key, user agent, device asset and verify URL.
 */
public class ClientConfig {
    /**
     * All fields start null, and nothing in this class fills them.
     */
    public String apiKey;
    public String userAgent;
    public DeviceInfo asset;
    /**
     * 验证地址，为空时使用默认地址
     */
    public String verifyUrl;
}
