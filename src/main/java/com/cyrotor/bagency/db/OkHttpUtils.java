/*
 * Builds OkHttp clients and unexecuted calls for the web service, so the caller still has to
 * execute or enqueue each returned Call. Every call helper makes a fresh client through
 * getOkHttpClient, which wires in SSLSocketClient for TLS and ApiDns for address lookup and picks
 * timeouts from two flags. getOkHttpClientBuild applies the same settings but hands back the
 * builder unbuilt. A client is never shared between calls.
 */
package com.cyrotor.bagency.db;

import com.alvafen.utils.MyUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {

    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Used only by callForDefault, and only when it posts a non-empty body.
     */
    private static final MediaType default_Content_Type = MediaType.parse("application/soap+xml; charset=UTF-8");

    /**
     * The connect timeout is 5 s, or 30 s when longConnect is set; the read and write timeouts are
     * 30 s, or 120 s when longTransfer is set. For example, (true, false) gives a 30 s connect and
     * 30 s read/write.
     */
    public static okhttp3.OkHttpClient getOkHttpClient(boolean longConnect, boolean longTransfer) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        // OkHttp needs the socket factory and the trust manager together, and both come from the
        // same platform default trust store here. ApiDns puts IPv4 addresses first in the list it
        // returns.
        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager()).hostnameVerifier(SSLSocketClient.getHostnameVerifier()).retryOnConnectionFailure(true)
                .dns(new ApiDns());
        if (longConnect) builder.connectTimeout(30, TimeUnit.SECONDS);
        else builder.connectTimeout(5, TimeUnit.SECONDS);
        if (longTransfer) builder.readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS);
        else builder.readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * The two-argument form uses a 30 s connect and 30 s read/write.
     */
    public final static okhttp3.Call callForDefault(String url, String body) throws Exception {
        return callForDefault(url, body, true, false);
    }

    public final static okhttp3.Call callForDefault(String url, String body
            , boolean longConnect, boolean longTransfer) throws Exception {
        okhttp3.OkHttpClient okhttp = getOkHttpClient(longConnect, longTransfer);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url);
        // With a null or empty body no post() is set, so the request goes out as OkHttp's default
        // GET.
        if (!MyUtils.isEmpty(body))
            builder.post(RequestBody.create(default_Content_Type, body));
        return okhttp.newCall(builder.build());
    }

    public final static okhttp3.Call callForRequestBody(String url, RequestBody requestBody
            , boolean longConnect, boolean longTransfer) throws Exception {
        return getOkHttpClient(longConnect, longTransfer).newCall(new okhttp3.Request.Builder().url(url).post(requestBody).build());
    }

    /**
     * The prepared request is sent as it is; the two flags only shape the client's timeouts.
     */
    public final static okhttp3.Call callForRequest(String url, okhttp3.Request request, boolean longConnect, boolean longTransfer) throws Exception {
        return getOkHttpClient(longConnect, longTransfer).newCall(request);
    }

    public final static okhttp3.Call callForUpload(String url, RequestBody body) throws Exception {
        // Uploads get both long settings: 30 s connect and 120 s read/write.
        return getOkHttpClient(true, true).newCall(new okhttp3.Request.Builder().url(url).post(body).build());
    }

    /**
     * Keep these settings in step with getOkHttpClient. The caller can add more options before
     * calling build().
     */
    public static okhttp3.OkHttpClient.Builder getOkHttpClientBuild(boolean longConnect, boolean longTransfer) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager()).hostnameVerifier(SSLSocketClient.getHostnameVerifier()).retryOnConnectionFailure(true)
                .dns(new ApiDns());
        if (longConnect) builder.connectTimeout(30, TimeUnit.SECONDS);
        else builder.connectTimeout(5, TimeUnit.SECONDS);
        if (longTransfer) builder.readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS);
        else builder.readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        return builder;
    }

    public static class SSLSocketClient {  //https 连接配置，使用系统默认的证书和主机名校验

        //获取这个SSLSocketFactory
        public static SSLSocketFactory getSSLSocketFactory() {
            try {
                // The context trusts exactly what the platform default X509 trust manager trusts,
                // so certificate checks match the manager passed alongside it to OkHttp.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{getX509TrustManager()}, new SecureRandom());
                return sslContext.getSocketFactory();
            } catch (Exception e) {
                // Checked exceptions are wrapped so this can be called inline in the builder
                // chain.
                throw new RuntimeException(e);
            }
        }

        //获取TrustManager
        private static TrustManager[] getTrustManager() {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trust store.
                trustManagerFactory.init((KeyStore) null);
                return trustManagerFactory.getTrustManagers();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static X509TrustManager getX509TrustManager() {
            // Returns the first X509 manager the factory offers and throws IllegalStateException
            // if there is none.
            for (TrustManager trustManager : getTrustManager())
                if (trustManager instanceof X509TrustManager) return (X509TrustManager) trustManager;
            throw new IllegalStateException("No X509TrustManager");
        }

        //获取HostnameVerifier
        public static HostnameVerifier getHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }
    }

    /**
     * Resolves every address for a host and moves each IPv4 address to the front. For example,
     * [v6a, v4a, v4b] becomes [v4b, v4a, v6a]: the IPv4 entries end up in reverse order and the
     * others keep their order.
     */
    public static class ApiDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (hostname == null) throw new UnknownHostException("hostname == null");
            try {
                List<InetAddress> ipAddresses = new ArrayList<>();
                for (InetAddress address : InetAddress.getAllByName(hostname)) {
                    if (address instanceof Inet4Address) ipAddresses.add(0, address);
                    else ipAddresses.add(address);
                }
                return ipAddresses;
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour");
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }

    }

}
