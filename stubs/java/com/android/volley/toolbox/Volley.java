/*
 * Stand-in for the modified Volley that the app was built with (not served): the stock
 * newRequestQueue(Context) plus the fork's six-argument form, which pins the CA certificate in a
 * raw resource. Everything else is the served com.android.volley:volley 1.2.1; that jar's own
 * Volley class is left out of the build so that this one is loaded.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";
    private static final int DEFAULT_DISK_CACHE_BYTES = 5 * 1024 * 1024;

    public static RequestQueue newRequestQueue(Context context) {
        return start(context, new BasicNetwork(new HurlStack()), DEFAULT_DISK_CACHE_BYTES);
    }

    /**
     * A queue whose HTTPS connections trust only the CA certificate in the raw resource
     * caCertResId. With weakVerify the host name is not checked against the certificate. A null
     * stack builds the stock one; maxDiskCacheBytes below 0 means the default cache size.
     */
    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, int maxDiskCacheBytes,
                                               boolean pinCertificate, int caCertResId, final boolean weakVerify) {
        if (stack == null) {
            final SSLSocketFactory socketFactory = pinCertificate ? pinnedSocketFactory(context, caCertResId) : null;
            stack = new HurlStack(null, socketFactory) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (weakVerify && connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
                    }
                    return connection;
                }
            };
        }
        return start(context, new BasicNetwork(stack), maxDiskCacheBytes < 0 ? DEFAULT_DISK_CACHE_BYTES : maxDiskCacheBytes);
    }

    private static SSLSocketFactory pinnedSocketFactory(Context context, int caCertResId) {
        try (InputStream in = context.getResources().openRawResource(caCertResId)) {
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca_root", ca);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trust.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("CA certificate cannot be loaded", e);
        }
    }

    private static RequestQueue start(Context context, Network network, int cacheBytes) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, cacheBytes), network);
        queue.start();
        return queue;
    }
}
