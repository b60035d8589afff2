/*
 * ViewPager adapter that builds each page from the products stored under that page's position in
 * the map. Each product becomes one inflated item_product row inside a vertical LinearLayout.
 */
package com.ke51.displayer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ke51.displayer.R;
import com.ke51.displayer.bean.Product;

import java.util.HashMap;
import java.util.List;

/**
 * One page per key of the map, a row per product with its name, price and unit.
 */
public class ProductAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Keys must run from 0 to size minus 1, because page i reads the list under key i. Example:
     * keys 0 and 1 give two pages, and the second page shows the list stored under key 1.
     */
    private final HashMap<Integer, List<Product>> mMapPro;

    public ProductAdapter(Context context, HashMap<Integer, List<Product>> mapPro) {
        mContext = context;
        mMapPro = mapPro;
    }

    @Override
    public int getCount() {
        return mMapPro.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(mContext);
        page.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (Product product : mMapPro.get(position)) {
            // Rows are inflated with the page as parent but not attached, so they get the page's
            // layout params; addView below attaches them in product order.
            View row = inflater.inflate(R.layout.item_product, page, false);
            ((TextView) row.findViewById(R.id.tv_pro_name)).setText(product.name);
            ((TextView) row.findViewById(R.id.tv_pro_price)).setText("¥" + product.price);
            ((TextView) row.findViewById(R.id.tv_pro_unit)).setText("/" + product.unit);
            page.addView(row);
        }
        // The page is attached before it is returned, as PagerAdapter expects; destroyItem removes
        // the same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a reload shows the new products.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
