/*
 * Response carrying a banner rotation interval and a list of banner strings under result.
 */
package com.ke51.displayer.bean.result;

import java.util.ArrayList;

public class BannerResult extends BaseResult {
    /**
     * "result": {
     * "interval": "",
     * "list": [""]
     * }
     */

    public Result result;

    public static class Result {
        public String interval;
        public ArrayList<String> list;
    }
}
