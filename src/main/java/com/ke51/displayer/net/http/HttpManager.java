/*
 * One Retrofit API is cached in static fields, together with the base URL it was built for.
 * getServerApi rebuilds the API when the stored setting no longer matches that URL, so a changed
 * server address takes effect on the next call without a restart. reportLePassAd chains two rounds
 * of calls on that API: first one call for a report, then one GET for each impression URL the
 * report lists.
 */
package com.ke51.displayer.net.http;

import android.content.Context;

import com.ke51.displayer.App;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.bean.result.GetLePassReportResult;
import com.ke51.displayer.net.http.ServerApi.JavaServerApi;
import com.ke51.displayer.util.SPUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server API on the base URL of the setting SP_SERVER_URL (JavaServerApi.SERVER_URL by
 * default). Every request carries the device code as the query parameter sn.
 */
public class HttpManager {

    public static final String SP_SERVER_URL = "SP_SERVER_URL";

    private static JavaServerApi mServerApi;
    private static String mBaseUrl;

    /**
     * The context is not used; calling init only builds the API ahead of the first request.
     */
    public static void init(Context context) {
        getServerApi();
    }

    public static JavaServerApi getServerApi() {
        String baseUrl = SPUtils.getString(SP_SERVER_URL, JavaServerApi.SERVER_URL);
        // Rebuilds on first use or when SP_SERVER_URL was edited since the last build; when the
        // URL is unchanged, the cached instance is returned untouched. Both timeouts are 10
        // seconds.
        if (mServerApi == null || !baseUrl.equals(mBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The device code is read on every request rather than once at build
                            // time, so a code that becomes known later still reaches the server;
                            // addQueryParameter appends, so a URL that already has sn gets a
                            // second one.
                            return chain.proceed(request.newBuilder()
                                    .url(request.url().newBuilder().addQueryParameter("sn", App.getDeviceCode()).build())
                                    .build());
                        }
                    })
                    .build();
            mServerApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(JavaServerApi.class);
            // Recorded only after Retrofit accepted the URL, so if baseUrl throws on a malformed
            // address, the next call tries the build again.
            mBaseUrl = baseUrl;
        }
        return mServerApi;
    }

    /**
     * Fetches the banner's report, then requests each of its impression URLs.
     */
    public static void reportLePassAd(BannerResult_V2.Banner banner) {
        getServerApi().getLePassReportUrl(banner.ad_url).enqueue(new CallbackPro<GetLePassReportResult>() {
            @Override
            public void success(GetLePassReportResult result) {
                // A report without ads, or an ad without impression URLs, is skipped without any
                // request.
                if (result.ads == null) return;
                for (GetLePassReportResult.Ad ad : result.ads) {
                    if (ad.impression_url == null) continue;
                    for (String url : ad.impression_url) {
                        // These calls go through the same client, so they also carry sn; a
                        // successful response body is ignored.
                        getServerApi().get(url).enqueue(new CallbackPro<BaseResult>() {
                            @Override
                            public void success(BaseResult result) {
                            }
                        });
                    }
                }
            }
        });
    }
}
