/*
 * Groups the key store, the trust store and the client certificate switch read from the
 * sslProperties element; each of the three is null when its element is absent.
 */
package com.ixbenex.biblio.rest.server;

public class SslProperties {

    private Store keyStore;
    private Store trustStore;
    private RequireClientAuthorizationType requireClientAuthorization;

    public Store getKeyStore() {
        return keyStore;
    }

    public Store getTrustStore() {
        return trustStore;
    }

    public RequireClientAuthorizationType getRequireClientAuthorization() {
        return requireClientAuthorization;
    }
}
