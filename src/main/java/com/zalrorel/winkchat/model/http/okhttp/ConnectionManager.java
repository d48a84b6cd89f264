/*
 * Builds one shared OkHttp client and sends asynchronous GET requests to a fixed HTTPS host,
 * signing each request. getInstance lazily creates the single ConnectionManager under a lock. Its
 * constructor sets timeouts, a connection pool and a TLS setup that delegates to the platform's
 * default trust manager and hostname verifier. get sends a relative path through createBuilder,
 * which adds key, timestamp and SHA-1 signature headers and prefixes the host, then enqueues the
 * call with the caller's callback. The signing values live in one array that every request
 * rewrites.
 */
package com.zalrorel.winkchat.model.http.okhttp;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ConnectionManager {
    private static final String HOST = "https://192.168.3.60:4360";

    private static ConnectionManager sInstance;
    /**
     * Any object can serve as the monitor; it guards only the lazy creation in getInstance.
     */
    private static final Object sLock = new int[0];
    private final OkHttpClient mOkHttpClient;
    /**
     * Slot 0 holds the key and slot 1 the secret, both set once in the constructor; slots 2 and 3
     * are rewritten on each request with the timestamp and the concatenated signing string.
     */
    private final String[] mSignArray;

    public static ConnectionManager getInstance() {
        // Locking on every call, not only the first, keeps the null check and the assignment under
        // the same monitor, so two threads cannot each build a client.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ConnectionManager();
            }

            return sInstance;
        }
    }

    public static String sha1(String str) {
        // Null or empty input returns null instead of a digest, as does any exception thrown while
        // hashing.
        if (str == null || str.length() < 1) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so non-ASCII input hashes as that
            // charset encodes it.
            digest.update(str.getBytes());
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                hexString.append(Integer.toHexString(0xF0 & aMessageDigest));
                hexString.append(Integer.toHexString(0x0F & aMessageDigest));
            }
            return hexString.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private ConnectionManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The call timeout bounds the whole request, including connecting, at 16 seconds;
        // connecting alone gets 8.
        builder.callTimeout(16, TimeUnit.SECONDS);
        builder.connectTimeout(8, TimeUnit.SECONDS);
        // Keeps up to 5 idle connections, each closed after 300 seconds unused.
        builder.connectionPool(new ConnectionPool(5, 300, TimeUnit.SECONDS));
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            final X509TrustManager platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            // Each check is passed through unchanged, so certificate validation matches the
            // platform default.
            X509TrustManager xtm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTrustManager.checkClientTrusted(chain, authType);
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTrustManager.checkServerTrusted(chain, authType);
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }
            };
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{xtm}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), xtm);
            builder.hostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOkHttpClient = builder.build();
        mSignArray = new String[5];
        mSignArray[0] = "YOUR_APP_KEY";
        mSignArray[1] = "YOUR_APP_SECRET";
    }

    /**
     * 为okHttp创建Builder对象，并添加请求头
     */
    private Request.Builder createBuilder(String url) {
        // Example: at timestamp 1000 with path "/a", the sign header is sha1("/a" + key + "1000" +
        // secret).
        mSignArray[2] = String.valueOf(System.currentTimeMillis());
        mSignArray[3] = mSignArray[0] + mSignArray[2] + mSignArray[1];

        Request.Builder builder = new Request.Builder();
        builder.addHeader("appke", mSignArray[0]);
        builder.addHeader("timstamp", mSignArray[2]);
        builder.addHeader("sign", sha1(url + mSignArray[3]));
        // url must be the part after the host, since it is appended to HOST directly and is also
        // the exact text signed above.
        String httpUrl = HOST + url;
        builder.url(httpUrl);
        return builder;
    }

    /**
     * get请求
     */
    public void get(String url, Callback callback) {
        Request request = createBuilder(url).get().build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; the response or failure arrives later on the callback, on an
        // OkHttp worker thread.
        call.enqueue(callback);
    }
}
