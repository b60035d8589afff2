/*
 * ORMLite table row that stores an order as text with its market id and number; the database
 * generates the id.
 */
package com.ke51.displayer.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OfflineOrder {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String market_id;

    @DatabaseField
    public String no;

    @DatabaseField
    public String order;
}
