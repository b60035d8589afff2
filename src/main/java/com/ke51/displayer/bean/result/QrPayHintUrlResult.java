/*
 * Response holding two hint strings, bottom and left.
 */
package com.ke51.displayer.bean.result;

public class QrPayHintUrlResult extends BaseResult {

    public Result result;

    public class Result{
        public String bottom;
        public String left;
    }
}
