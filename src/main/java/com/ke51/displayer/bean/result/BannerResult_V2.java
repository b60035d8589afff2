/*
 * Response carrying a banner rotation interval and a list of banner entries, each with an image, a
 * type, a link and an index.
 */
package com.ke51.displayer.bean.result;

import java.util.ArrayList;

public class BannerResult_V2 extends BaseResult {
    /**
     *  "result": {
     *        "interval": "",
     *        "list": [
     *             {
     *                  "ad_img": "",
     *                  "ad_type": "",
     *                  "ad_url": "",
     *                  "index": 0
     *             }
     *         ]
     *  }
     */

    public Result result;

    public static class Result {
        public String interval;
        public ArrayList<Banner> list;
    }

    /**
     * index is an int, unlike the string fields, and comes straight from the JSON.
     */
    public static class Banner {
        public String ad_img;
        public String ad_type;
        public String ad_url;
        public int index;
    }
}
