/*
 * Paged product list response: page numbers, page size, total and the products on this page.
 */
package com.ke51.displayer.bean.result;

import com.ke51.displayer.bean.Product;

import java.util.ArrayList;

public class ProListResult extends BaseResult {

    public Result result;

    public class Result{
        public int current_page;
        public int per_page;
        public int total;
        public int last_page;

        public ArrayList<Product> data = new ArrayList<>();
    }
}
