/*
 * Plain holder for op, data and merchant_id strings; toString prints only op and data.
 */
package com.ke51.displayer;

public class DataModel {
    public String op;
    public String data;
    public String merchant_id;
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("op='").append(op).append('\'');
        sb.append(", data='").append(data).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
