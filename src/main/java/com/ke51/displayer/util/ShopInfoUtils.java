/*
 * Process-wide holder for merchant and host-device information, each cached in memory and
 * persisted through SPUtils. Getters load from stored JSON on first use, and setters ignore null
 * and write through to storage. setEmpty drops the instance, so the next get() starts with empty
 * caches that reload from storage.
 */
package com.ke51.displayer.util;

import com.ke51.displayer.Global;
import com.ke51.displayer.bean.Device;
import com.ke51.displayer.bean.MerchantInfo;

import java.util.ArrayList;

/**
 * 商家信息工具
 */
public class ShopInfoUtils {
    private static ShopInfoUtils instance;
    private ArrayList<String> undiscount_pro = new ArrayList<>();//不可打折的商品id

    private MerchantInfo mMerchantInfo;
    private Device mHostDevice;

    private boolean mSunmiPayScan = false; // 商米免密支付，扫一扫
    private boolean mSunmiPayFace = false; // 商米免密支付，刷脸

    private ShopInfoUtils() {
    }

    public static ShopInfoUtils get() {
        if (instance == null) {
            instance = new ShopInfoUtils();
            SPUtils.getString("SP_SHOP_INFO");
        }
        return instance;
    }

    public void setMerchantInfo(MerchantInfo shop) {
        if (shop != null) {
            mMerchantInfo = shop;
            SPUtils.put(Global.SP_MERCHANT_INFO, shop);
        }
    }

    /**
     * When fromJson returns null, the field stays null, so every later call reads storage again.
     */
    public MerchantInfo getMerchantInfo() {
        if (mMerchantInfo == null) {
            mMerchantInfo = JsonUtil.fromJson(SPUtils.getString(Global.SP_MERCHANT_INFO), MerchantInfo.class);
        }
        return mMerchantInfo;
    }

    public Device getHostDevice() {
        if (mHostDevice == null) {
            mHostDevice = JsonUtil.fromJson(SPUtils.getString(Global.SP_HOST_DEVICE_INFO), Device.class);
        }
        return mHostDevice;
    }

    public void saveHostDevice(Device device) {
        if (device != null) {
            mHostDevice = device;
            SPUtils.put(Global.SP_HOST_DEVICE_INFO, device);
        }
    }

    public static void setEmpty() {
        instance = null;
    }
}
