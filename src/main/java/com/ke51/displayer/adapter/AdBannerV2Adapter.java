/*
 * ViewPager adapter that builds one fit-centred ImageView per banner and has Glide load that
 * banner's ad_img into it. Each view is added to the container when created and removed when
 * destroyed.
 */
package com.ke51.displayer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ke51.displayer.bean.result.BannerResult_V2;

import java.util.List;

/**
 * One picture per banner, loaded from its ad_img.
 */
public class AdBannerV2Adapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Held by reference and read through its size, so changes to the list show only after
     * notifyDataSetChanged.
     */
    private final List<BannerResult_V2.Banner> mListBanner;

    public AdBannerV2Adapter(Context context, List<BannerResult_V2.Banner> listBanner) {
        mContext = context;
        mListBanner = listBanner;
    }

    @Override
    public int getCount() {
        return mListBanner.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(mListBanner.get(position).ad_img).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a replaced
        // banner list is loaded again instead of showing stale images.
        return POSITION_NONE;
    }
}
