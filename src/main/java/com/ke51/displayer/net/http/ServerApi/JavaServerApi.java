/*
 * Retrofit interface for the display's HTTP server. Two GET methods take the whole relative path
 * from the caller; each POST method sends its HashMap entries as form-encoded fields and returns a
 * typed result model. Callers usually fill that map through ParamsMap, and the response is handled
 * by a Callback such as CallbackPro.
 */
package com.ke51.displayer.net.http.ServerApi;

import com.ke51.displayer.bean.result.BannerResult;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.bean.result.CheckVipResult;
import com.ke51.displayer.bean.result.GetLePassReportResult;
import com.ke51.displayer.bean.result.MerchantInfoResult;
import com.ke51.displayer.bean.result.ProListResult;
import com.ke51.displayer.bean.result.QrPayHintUrlResult;
import com.ke51.displayer.bean.result.QrPayUrlResult;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface JavaServerApi {

    /**
     * When this is the Retrofit base URL, paths without a leading slash append to it
     * ("Merchant/getMerchantByDeviceCode" becomes .../api/Merchant/getMerchantByDeviceCode), while
     * paths starting with "/" replace the base path from the host root, so
     * "/api/Market/productList" also ends up under /api/.
     */
    String SERVER_URL = "https://displayer.example/api/";



    /**
     * encoded = true inserts the caller's string as is, so slashes and query text in it stay part
     * of the request path instead of being escaped.
     */
    @GET("{url}")
    Call<BaseResult> get(@Path(value = "url", encoded = true) String barcodeApi);

    @GET("{url}")
    Call<GetLePassReportResult> getLePassReportUrl(@Path(value = "url", encoded = true) String partUrl);


    //从服务端获取商家信息
    @FormUrlEncoded
    @POST("Merchant/getMerchantByDeviceCode")
    Call<MerchantInfoResult> getMerchantInfoByDeviceCode(
            @FieldMap HashMap<String, String> params
            );

    //设备(pos)从java服务获取商品列表
    @FormUrlEncoded
    @POST("/api/Market/productList")
    Call<ProListResult> getProList(
            @FieldMap HashMap<String, String> params
    );


    //服务端推送(pos)的信号
    @FormUrlEncoded
    @POST("/api/Device/getDeviceInfo")
    Call<BaseResult> getDeviceInfo(
            @FieldMap HashMap<String, String> params
    );

    //会员登录
    @FormUrlEncoded
    @POST("/api/Vip/checkMerchantVip")
    Call<CheckVipResult> checkMerchantVip(
            @FieldMap HashMap<String, String> params
    );

    //欢迎语 旧版
    @FormUrlEncoded
    @POST("/api/Merchant/getScrollShow")
    Call<BannerResult> getBanner(
            @FieldMap HashMap<String, String> params
    );

    //欢迎语 新版
    @FormUrlEncoded
    @POST("/api/Merchant/getScrollShowV2")
    Call<BannerResult_V2> getBannerV2(
            @FieldMap HashMap<String, String> params
    );

    //二维码
    @FormUrlEncoded
    @POST("/api/Merchant/getQrcode2")
    Call<QrPayUrlResult> getQrCodeUrl(
            @FieldMap HashMap<String, String> params
    );

    //二维码下面的提示条
    @FormUrlEncoded
    @POST("/api/Market/getQrcodeBottom")
    Call<QrPayHintUrlResult> getQrCodeHintUrl(
            @FieldMap HashMap<String, String> params
    );

    //点单
    @FormUrlEncoded
    @POST("Order/createFromDeviceCode")
    Call<BaseResult> syncOrder(
            @FieldMap HashMap<String, String> params
    );
}
