/*
 * Product carousel for the right-hand pane. A product list is split into pages held in a map keyed
 * by page number, and a ViewPager shows them through ProductAdapter. A row of indicator views
 * under the pager widens and highlights the current page. A repeating timer advances the pager
 * every ten seconds and wraps to the first page. Showing the static QR pay code shrinks each page
 * from 15 to 7 products and re-splits the last list, and switchTheme recolours the header, divider
 * lines and indicators.
 */
package com.ke51.displayer.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.ke51.displayer.Constant;
import com.ke51.displayer.Global;
import com.ke51.displayer.R;
import com.ke51.displayer.adapter.ProductAdapter;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.task.SafeTimerTask;
import com.ke51.displayer.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class RightFragment extends BaseFragment {
    @BindView(R.id.tv_guide_price)
    TextView tvGuidePrice;
    @BindView(R.id.vp_pro)
    ViewPager vpPro;
    @BindView(R.id.ll_nav)
    LinearLayout llNav;
    @BindView(R.id.iv_static_qr_pay_code)
    ImageView ivStaticQrPayCode;
    @BindView(R.id.ll_static_qr_pay_code)
    LinearLayout llStaticQrPayCode;
    Unbinder unbinder;
    @BindView(R.id.rl_header)
    RelativeLayout rlHeader;
    @BindView(R.id.rl_line)
    LinearLayout rlLine;

    private Handler mHandler;
    private ArrayList<Product> mListPro;
    private PagerAdapter mAdapterPro;
    private int mCurProIndex;
    /**
     * Maps each page number to the products on that page. The adapter receives this same map, so
     * it is cleared and refilled in place, never replaced.
     */
    private HashMap<Integer, List<Product>> mMapPro = new HashMap<>();
    private String mStaticQrPayDownloadUrl;
    private Timer mTimer;
    /**
     * Delay before the first advance and period between advances, in milliseconds.
     */
    private int mProPagerInterval = 10 * 1000;
    private boolean mCustomQrPayPic;

    /**
     * Products per page: 15 normally, 7 while the static QR code is shown.
     */
    private int PRO_SIZE = 15;
    private String mTheme = Constant.THEME_GREEN;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initData must run first, because it creates the handler that the timer task is built
        // with.
        initData();
        initView();
        return view;
    }

    private void initData() {
        mHandler = new Handler();
        setupTimer();
    }

    private void initView() {
        setupAdapter();
        switchTheme(Global.mTheme);
    }

    private void setupAdapter() {
        // Creates only one adapter and one page listener per view. onDestroyView resets the
        // adapter, so a recreated view gets fresh ones.
        if (mAdapterPro == null) {
            mAdapterPro = new ProductAdapter(getContext(), mMapPro);
            vpPro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a drag this position is the page at the left edge, so the indicator
                    // follows the scroll before the pager settles.
                    mCurProIndex = position;
                    refreshBottomNav();
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            vpPro.setAdapter(mAdapterPro);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The adapter belongs to the old ViewPager; a new view sets up its own.
        mAdapterPro = null;
        if (mTimer != null) {
            // Stops the auto-advance; initData schedules a new timer when the view is created
            // again.
            mTimer.cancel();
        }
    }

    public void onLoadProSucceed(ArrayList<Product> list) {
        if (!isDestroyed()) {
            // Null is treated as no products, which hides every indicator.
            if (list == null) {
                list = new ArrayList<>();
            }
            mListPro = list;

            // split into at most four pages of PRO_SIZE products each
            mMapPro.clear();
            // Example with 40 products and PRO_SIZE 15: indexes 0-14 go to page 0, 15-29 to page 1
            // and 30-39 to page 2. Products beyond PRO_SIZE * 4 (60 here, 28 with size 7) are not
            // shown.
            for (int i = 0; i < list.size() && i < PRO_SIZE * 4; i++) {
                Integer key = i / PRO_SIZE;
                if (!mMapPro.containsKey(key)) {
                    mMapPro.put(key, new ArrayList<Product>());
                }
                mMapPro.get(key).add(list.get(i));
            }

            for (int i = 0; i < llNav.getChildCount(); i++) {
                // Indicators beyond the page count are hidden, so one indicator stays visible per
                // page.
                llNav.getChildAt(i).setVisibility(i < mMapPro.size() ? View.VISIBLE : View.GONE);
            }
            mCurProIndex = 0;
            if (mMapPro.size() > 0) {
                refreshBottomNav();
            }

            // The adapter reads mMapPro directly, so this call refreshes the pager with the new
            // pages.
            mAdapterPro.notifyDataSetChanged();
        }
    }

    private void refreshBottomNav() {
        if (!isDestroyed()) {
            int widthUnSelected = DensityUtils.dp2px(16);
            int widthSelected = DensityUtils.dp2px(44);

            for (int i = 0; i < llNav.getChildCount(); i++) {
                View view = llNav.getChildAt(i);
                // The current page's indicator is 44dp wide and the others are 16dp.
                view.getLayoutParams().width = i == mCurProIndex ? widthSelected : widthUnSelected;
                String sel_color = "#469C0D";
                String un_sel_color = "#98D172";
                // The red theme swaps both indicator colours; every other theme keeps the
                // defaults.
                if (mTheme.equals(Constant.THEME_RED)) {
                    sel_color = "#D31925";
                    un_sel_color =  "#E77E85";
                }

                view.setBackgroundColor(Color.parseColor(i == mCurProIndex ? sel_color : un_sel_color));
            }
            llNav.requestLayout();
        }
    }

    public void onGetQrPayUrl(String qrPayUrl, boolean custom) {
        mCustomQrPayPic = custom;
        mStaticQrPayDownloadUrl = qrPayUrl;
        mStaticQrPayDownloadUrl = qrPayUrl;
        // Loads the QR image from the URL into the image view and shows img_empty until it
        // arrives.
        Glide.with(getContext()).load(mStaticQrPayDownloadUrl).asBitmap().placeholder(R.mipmap.img_empty).fitCenter().into(ivStaticQrPayCode);
    }

    private void setupTimer() {
       mTimer = new Timer();
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                if (mAdapterPro != null) {
                    // Wraps after the last page. With 3 pages, index 2 gives 2 >= 2, so the pager
                    // goes back to 0; otherwise it moves to index + 1.
                    vpPro.setCurrentItem(mCurProIndex >= mAdapterPro.getCount() - 1 ? 0 : mCurProIndex + 1);
                }
            }
        }, mProPagerInterval, mProPagerInterval);
    }

    public void setStaticQrCodeVisibility(int visibility) {
        if (!isDestroyed()) {
            llStaticQrPayCode.setVisibility(visibility);
            // Changing the page size re-runs the split on the last loaded list, so the page count
            // and indicators follow it.
            PRO_SIZE = visibility == View.VISIBLE ? 7 : 15;
            onLoadProSucceed(mListPro);
        }
    }

    public void switchTheme(String theme) {
        // Nothing happens for an empty theme or for one already applied. mTheme starts as the
        // green theme, so a green request at startup changes nothing.
        if (isDestroyed() || TextUtils.isEmpty(theme) || mTheme.equals(theme)) {
            return;
        }
        mTheme = theme;
        int headDrawableId = R.drawable.shape_bg_text_today_hot_green;
        int lineColor = Color.parseColor("#84BF2B");
        // Green keeps the defaults set above, and an unknown theme also falls through to them.
        if (mTheme.equals(Constant.THEME_GREEN)) {

        } else if (mTheme.equals(Constant.THEME_RED)) {
            headDrawableId = R.drawable.shape_bg_text_today_hot_red;
            lineColor = Color.parseColor("#AA1510");
        }
        rlHeader.setBackgroundResource(headDrawableId);
        for (int i = 0, size = rlLine.getChildCount(); i < size; i++) {
            rlLine.getChildAt(i).setBackgroundColor(lineColor);
        }
        // Recolours the indicators, whose colours depend on mTheme.
        refreshBottomNav();
    }
}
