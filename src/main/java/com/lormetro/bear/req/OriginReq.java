/*
 * Mutable holder for shared request settings: base URL, default platform host, version code,
 * token, authorization and a per-platform host map. Every field starts empty, and every string
 * setter turns null into an empty string. As a result, the getters never return null for values
 * set through the setters.
 */
package com.lormetro.bear.req;

import android.util.SparseArray;

/**
 * 公共请求配置：域名、版本、token 与各平台域名（platform 的 key 即平台标识）
 */
public class OriginReq {

    private String baseUrl = "";
    private String defaultPlatFormHost = "";
    private String versionCode = "";
    private String token = "";
    private String authorization = "";
    /**
     * Keyed by int platform id. getPlatform returns this live array, so callers add or remove
     * platforms on it directly; no setter replaces it.
     */
    private SparseArray<Platform> platform = new SparseArray<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getDefaultPlatFormHost() {
        return defaultPlatFormHost;
    }

    public void setDefaultPlatFormHost(String defaultPlatFormHost) {
        this.defaultPlatFormHost = defaultPlatFormHost == null ? "" : defaultPlatFormHost;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode == null ? "" : versionCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization == null ? "" : authorization;
    }

    public SparseArray<Platform> getPlatform() {
        return platform;
    }

    /** 平台域名 */
    public static class Platform {
        /**
         * This field is public and mutable, so assigning it directly skips the null-to-empty rule
         * that the constructor applies.
         */
        public String platformHost = "";

        public Platform() {
        }

        public Platform(String platformHost) {
            this.platformHost = platformHost == null ? "" : platformHost;
        }
    }
}
