/*
 * Resolves the host a request should use: an explicitly set host wins, otherwise the platform
 * index picks a host from the OriginReq stored in SPUtils under KConstants.req_key_obj. The
 * default index -1 selects its base URL, 0 its default platform host, and any other value the
 * entry found with get(platform).
 */
package com.lormetro.bear.https;

import android.text.TextUtils;

import com.lormetro.bear.KConstants;
import com.lormetro.bear.req.OriginReq;
import com.lormetro.bear.utils.SPUtils;

public class BaseRequest {
    /**
     * 入参平台标识
     */
    private int platform = -1;

    /**
     * 平台请求地址
     */
    private String platformHost;

    public int getPlatform() {
        return platform;
    }

    public void setDefaultPlatform(){
        setPlatform(0);
    }
    public void setPlatform(int platform) {
        this.platform = platform;
    }


    /**
     * Returns an empty string when no host was set and no OriginReq is stored.
     */
    public String getPlatformHost() {
        if (!TextUtils.isEmpty(platformHost)){
            return platformHost;
        }
        OriginReq originReq = SPUtils.getInstance().getObject(KConstants.req_key_obj);
        if (originReq!=null){
            if (platform==-1) {
                return originReq.getBaseUrl();
            }else if (platform==0){
                return originReq.getDefaultPlatFormHost();
            }else {
                return originReq.getPlatform().get(platform).platformHost;
            }
        }
        return "";
    }

    public void setPlatformHost(String platformHost) {
        this.platformHost = platformHost;
    }
}
