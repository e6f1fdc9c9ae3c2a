/*
 * Holds only a request name, set by the constructor and read by getReqName.
 */
package com.lormetro.bear.res;

public class NullResponse {

    private String reqName;

    public NullResponse(String reqName){
        this.reqName = reqName;
    }

    public String getReqName() {
        return reqName;
    }
}
