/*
 * Response reporting whether a customer is a VIP.
 */
package com.ke51.displayer.bean.result;

public class CheckVipResult extends BaseResult {
    /**
     * "errmsg": "",
     * "errcode": 0,
     * "result": {
     * "isVip": true
     * }
     */
    public Result result;

    public boolean isVip(){
        // A missing result counts as not a VIP.
        return result != null && result.isVip;
    }

    public class Result {
        public boolean isVip;
    }
}
