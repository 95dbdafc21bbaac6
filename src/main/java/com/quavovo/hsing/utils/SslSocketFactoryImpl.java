/*
 * Socket factory for the Apache HTTP client that performs TLS against a key store built from one
 * bundled X.509 certificate. fromAssetCertificate loads the certificate, places it in an in-memory
 * key store and builds the factory. The constructor derives an SSLContext from that store, and
 * both createSocket overrides take their sockets from it.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SslSocketFactoryImpl extends SSLSocketFactory {
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    private SSLContext sslContext;

    public SslSocketFactoryImpl(KeyStore trustStore, final String cerAlias) throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        // The parent is configured with the same store, but sockets come from the separate
        // sslContext built below.
        super(trustStore);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);

        sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; the default random
        // source is used.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Writes the peer host name into the socket's address before the TLS layer wraps it.
        forceHostName(socket, host);
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Uses reflection to set InetAddress's private hostName field on the socket's address. Any
     * failure, such as a missing field or an unconnected socket with no address, is swallowed and
     * the socket is used unchanged.
     */
    private void forceHostName(Socket ssl, String host) {
        try {
            int version2 = Integer.valueOf(Build.VERSION.SDK).intValue();
            if (version2 >= 4) {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                field.set(ssl.getInetAddress(), host);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the asset cers/server.crt, with the separator taken from the file.separator property.
     * Returns null if reading, parsing or setup fails, so callers must handle null.
     */
    public static SSLSocketFactory fromAssetCertificate(Context context){
        InputStream caInput = null;
        SslSocketFactoryImpl sslSocketFactoryImpl = null;
        try {
            caInput = context.getAssets().open("cers" + FILE_SEPARATOR + "server.crt");
            Certificate ca;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("cer", ca);

            sslSocketFactoryImpl = new SslSocketFactoryImpl(keyStore, "cer");
        }catch (Exception e){
            Log.e("SecureSocketFactory", "Unable to initialize key store", e);
            return null;
        }finally {
            try {
                // Wrapped in its own try, so a stream that never opened does not throw from
                // finally.
                caInput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sslSocketFactoryImpl;
    }
}
