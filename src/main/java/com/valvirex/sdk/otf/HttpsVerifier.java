package com.valvirex.sdk.otf;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Contract for supplying a custom hostname verifier, SSL socket factory and X.509 trust manager,
 * one getter each.
 */
public interface HttpsVerifier {

    HostnameVerifier getCustomHostNameVerifier();

    SSLSocketFactory getCustomSslSocketFactory();

    X509TrustManager getCustomTrustManager();

}
