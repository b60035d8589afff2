/*
 * Response bundling the booth, merchant details and theme name under result.
 */
package com.ke51.displayer.bean.result;

import com.ke51.displayer.bean.Booth;
import com.ke51.displayer.bean.MerchantInfo;

public class MerchantInfoResult extends BaseResult {

    public Result result;

    public class Result {
        public Booth booth;
        public MerchantInfo merchant;
        public String theme;
    }
}
