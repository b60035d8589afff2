/*
 * Ad report response that does not extend BaseResult. It holds an ad count and per-ad impression
 * URL lists.
 */
package com.ke51.displayer.bean.result;

import java.util.List;

public class GetLePassReportResult {

    /**
     *      {
     *     "adnum": 1,
     *     "ads": [
     *         {
     *             "impression_url": [
     *                 ""
     *             ]
     *         }
     *     ]
     *}
     */

    public int adnum;

    public List<Ad> ads;

    public static class Ad {
        public List<String> impression_url;
    }
}
