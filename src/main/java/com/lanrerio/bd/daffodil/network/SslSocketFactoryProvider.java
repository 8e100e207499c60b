/*
 * Builds a Volley HurlStack whose HTTPS connections take their trust anchors from one certificate
 * bundled as a raw resource. The connection hook in createSslHttpStack calls
 * createSslSocketFactory for each connection. That method loads the certificate into an in-memory
 * keystore and derives trust managers from it. It wraps them so the leaf certificate's validity
 * dates are also checked and failures are logged, then initialises a TLS context. Hostname checks
 * are handed to the platform's default verifier.
 */
package com.lanrerio.bd.daffodil.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.HurlStack;

import com.lanrerio.bd.daffodil.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketFactoryProvider {

    /**
     * Every call is delegated to HttpsURLConnection's default verifier, so hostname matching is
     * the same as the platform default.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }

        };
    }

    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Only the first trust manager is used, and the cast throws ClassCastException if it is
        // not an X509TrustManager.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // checkValidity throws CertificateExpiredException or
                    // CertificateNotYetValidException, both CertificateExceptions, when the
                    // current time is outside the leaf certificate's dates. A null or empty chain
                    // skips this check and goes straight to the delegate.
                    if (chain != null && chain.length > 0){
                        chain[0].checkValidity();
                    }
                    originalTrustManager.checkClientTrusted(chain, authType);
                } catch (CertificateException e){
                    // The exception is logged at verbose level and then rethrown, so the rejection
                    // still aborts the handshake.
                    Log.v("checkClientTrusted", e.toString());
                    throw e;
                }
            }
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    if (chain != null && chain.length > 0){
                        chain[0].checkValidity();
                    }
                    originalTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e){
                    Log.v("checkServerTrusted", e.toString());
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // The accepted issuers are the delegate's, which come from the keystore built
                // around the bundled certificate.
                return originalTrustManager.getAcceptedIssuers();
            }
        }
        };
    }

    private SSLSocketFactory createSslSocketFactory(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // generateCertificate reads one X.509 certificate from the stream, and the stream is
        // closed right after.
        final InputStream caInput = context.getResources().openRawResource(R.raw.certificate);
        final Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        final KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null arguments creates an empty keystore; this must happen before
        // setCertificateEntry, which fails on an unloaded store.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        final TrustManager[] trustManagers = wrapTrustManagers(trustManagerFactory.getTrustManagers());
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered, and a null
        // SecureRandom makes the context use its default source.
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    public HurlStack createSslHttpStack(final Context context) {

        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The URL must be https; a plain http URL yields an HttpURLConnection that is not
                // an HttpsURLConnection, and the cast throws.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // A new socket factory is built for every connection, so the raw certificate
                    // resource is read again each time.
                    connection.setSSLSocketFactory(createSslSocketFactory(context));
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return connection;
            }
        };
    }

}
