/*
 * Singleton that owns one OkHttp WebSocket and its reconnect cycle. connect builds the URL from a
 * stored setting or BASE_URL plus sn and mch_id query pairs and opens the socket with a single
 * shared listener. That listener writes status and login flags back here and, on failure, calls
 * tryReconnect, which posts a runnable to the main-thread Handler that calls connect and then
 * login. send and ping act only while the static status is CONNECTED. A bounded list also records
 * message ids and rejects duplicates.
 */
package com.ke51.displayer.net.websocket;

import android.os.Handler;
import android.os.Looper;

import com.ke51.displayer.App;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.util.ShopInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class EchoWebSocketManager {


    /**
     * When false, tryReconnect schedules nothing, so failures stop triggering new connects.
     */
    public boolean needReconnect = true;

    /**
     * Backoff is reconnectCount times 10 seconds, capped at 40: the first call waits 10 s, then 20
     * s, 30 s, 40 s, and every later call stays at 40 s until cancelReconnect resets the count.
     */
    public void tryReconnect() {
        if (needReconnect) {
            long delay = reconnectCount * RECONNECT_INTERVAL;
            mHandler.postDelayed(mReconnectRunnable, delay > RECONNECT_MAX_TIME ? RECONNECT_MAX_TIME : delay);
            reconnectCount += 1;
        }
    }

    /**
     * 重练（重登、重刷页面）次数
     */
    private int reconnectCount = 1;

    /**
     * Called from the listener's onOpen; removeCallbacks drops every pending post of
     * mReconnectRunnable, however many tryReconnect calls queued.
     */
    public void cancelReconnect() {
        mHandler.removeCallbacks(mReconnectRunnable);
        reconnectCount = 1;
    }

    /**
     * 重连间隔（毫秒）
     */
    private static final int RECONNECT_INTERVAL = 10 * 1000;

    public static final String BASE_URL = "ws://displayer.example:18308/websocket";

    /**
     * The setting that points the socket at another server; BASE_URL when unset.
     */
    public static final String SP_WEBSOCKET_URL = "SP_WEBSOCKET_URL";

    //最大重连间隔时间
    private static final long RECONNECT_MAX_TIME = 40 * 1000;

    public static final int STATUS_CONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_RECONNECT = 2;
    public static final int STATUS_DISCONNECTED = 3;
    /**
     * Static, so it is shared by all callers; the listener sets CONNECTED on open and DISCONNECTED
     * on close or failure, and disconnect also sets DISCONNECTED.
     */
    public static int mCurrentStatus = STATUS_DISCONNECTED;

    /**
     * Bound to the main looper, so reconnect attempts and postLogin runs execute on the main
     * thread.
     */
    private Handler mHandler;

    private static final int MAX_MSG_LIMIT = 80;
    /**
     * Rejects ids already present; when the list exceeds 80 entries it drops the 40 oldest before
     * adding. Example: at 81 entries a new id removes 40, leaving 41, then appends to reach 42.
     * contains scans the whole list on each add.
     */
    public ArrayList<String> mListMsgId = new ArrayList<String>() {
        @Override
        public boolean add(String object) {
            if (mListMsgId.contains(object)) {
                return false;
            }

            if (size() > MAX_MSG_LIMIT) {
                //先把前面的丢掉一半，避免频繁处理
                for (int i = 0; i < (MAX_MSG_LIMIT / 2); i++) {
                    mListMsgId.remove(0);
                }
            }
            return super.add(object);
        }
    };

    /**
     * If connect finds no merchant info it opens nothing, so no failure callback arrives and no
     * further reconnect is scheduled from this attempt.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
            EchoWebSocketManager.get().login();
        }
    };

    private Request mRequest;

    private WebSocket mWebSocket;
    private OkHttpClient mClient;
    private boolean wsLogined = false;
    private boolean logined = false;

    private EchoWebSocketListener mListener;

    private final String CLIENT_KEY_PASSWORD = "";

    private static EchoWebSocketManager instance;

    /**
     * One listener is created here and reused by every connect, so an Airfone set once stays
     * attached across reconnects.
     */
    private EchoWebSocketManager() {
        mListener = new EchoWebSocketListener();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static EchoWebSocketManager get() {
        if (instance == null) instance = new EchoWebSocketManager();
        return instance;
    }

    public boolean connected() {
        return mCurrentStatus == STATUS_CONNECTED;
    }

    /**
     * Returns false with no side effects when no socket exists or the status is not CONNECTED.
     * When connected, only String and ByteString are sent; any other type, or a send OkHttp
     * refuses, leaves success false, which clears the ws login flag and schedules a reconnect.
     */
    public boolean send(Object obj) {
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            boolean success = false;
            if (obj instanceof String)
                success = mWebSocket.send((String) obj);
            else if (obj instanceof ByteString)
                success = mWebSocket.send((ByteString) obj);
            if(!success){
                setWsLogined(false);
                tryReconnect();
            }
            return success;
        }
        return false;
    }

    /**
     * Sends the text "ping" as an ordinary message, separate from the protocol-level pings that
     * connect configures every minute.
     */
    public void ping() {
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            send("ping");
        }
    }

    /**
     * Does nothing without merchant info. Otherwise it replaces mRequest, mClient and mWebSocket
     * on every call. Example URL: BASE_URL + "?sn=X&mch_id=Y", with the pair order following
     * HashMap iteration.
     */
    public  void connect() {
        MerchantInfo merchantInfo = ShopInfoUtils.get().getMerchantInfo();
        if (merchantInfo != null) {

            HashMap<String, String> params = new HashMap<>();
            params.put("sn", App.getDeviceCode());
            params.put("mch_id",merchantInfo.id);

            // A value stored under SP_WEBSOCKET_URL replaces BASE_URL as the address.
            String baseUrl = SPUtils.getString(SP_WEBSOCKET_URL, BASE_URL);
            if (params.size() > 0) {
                baseUrl += "?";
                String url = "";
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url += "&" + param.getKey() + "=" + param.getValue();
                }
                // Each pair was prefixed with "&", so the first character is cut to avoid "?&".
                url = url.substring(1);
                baseUrl += url;
            }
            System.out.println(baseUrl);
            mRequest = new Request.Builder().url(baseUrl).build();
            // Read and write time out after 10 seconds, and OkHttp sends a protocol ping each
            // minute, so a dead link surfaces through the listener's onFailure.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .pingInterval(1, TimeUnit.MINUTES);
            try {
                mClient = builder.build();
                // Connecting happens asynchronously; the outcome arrives through the listener's
                // onOpen or onFailure.
                mWebSocket = mClient.newWebSocket(mRequest, mListener);
                // Shutting down the dispatcher's executor makes it refuse new calls while the
                // already queued connection proceeds; the next connect builds a fresh client, and
                // with it a new executor.
                mClient.dispatcher().executorService().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void login() {
    }

    public void login(boolean wslogin) {
    }

    /**
     * Builds a TLS socket factory that trusts only the given X.509 certificates, stored under
     * aliases "0", "1" and so on. Each stream is closed after it is read. Any exception is logged
     * and makes the method return null.
     */
    private static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        SSLSocketFactory ssfFactory = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(certificate));

                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    public void init() {
    }

    /**
     * Writes the static status, so the change is visible to every caller of connected, send and
     * ping.
     */
    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    public boolean isWsLogined() {
        return wsLogined;
    }

    /**
     * Cleared by the listener on closing, closed and failure, and by a failed send.
     */
    public void setWsLogined(boolean wsLogined) {
        this.wsLogined = wsLogined;
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * Gates postLogin: while false, postLogin schedules nothing.
     */
    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    /**
     * Passes the Airfone to the shared listener, so it also applies to later connects.
     */
    public void setAirfone(Airfone airfone) {
        mListener.setAirfone(airfone);
    }

    /**
     * Starts a graceful close with status 1001 ("going away" in RFC 6455); status changes only
     * when the listener's onClosed arrives, and exceptions are only logged.
     */
    public void close() {
        try {
            if (mWebSocket != null) mWebSocket.close(1001, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules login after the given delay in milliseconds on the main thread. cancelReconnect
     * does not remove these posts, because it removes only mReconnectRunnable.
     */
    public void postLogin(int delayed) {
        if (!logined) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, delayed);
    }

    /**
     * Returns false for an id already in the list, so callers can use it to skip repeated
     * messages.
     */
    public boolean add(String object) {
        return mListMsgId.add(object);
    }

    public void remove(String object) {
        mListMsgId.remove(object);
    }

    /**
     * Drops the socket at once without a close handshake and sets the status directly;
     * needReconnect is left as it was.
     */
    public void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
            mCurrentStatus = STATUS_DISCONNECTED;
        }
    }
}
