/*
 * Builds JAX-RS clients from JKS key and trust stores whose passwords arrive encrypted and are
 * turned into plain text through Encryption.decrypt before each store is loaded. The two-argument
 * and four-argument forms use the one-argument decrypt, while the forms that take byte arrays pass
 * those arrays as the second argument of the two-argument decrypt. Every builder creates a fresh
 * store through the shared JKS helper, loads it from the caller's stream and hands it to
 * ClientBuilder. Keystore-type and algorithm failures are rethrown as RuntimeException, while
 * certificate, I/O and cipher exceptions reach the caller unchanged.
 */
package com.ixbenex.biblio.rest.client;

import com.ixbenex.biblio.utils.Encryption;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RestClientLib {

    /**
     * Each call returns a new, empty JKS store that must be loaded before use; a KeyStoreException
     * from a missing JKS type is caught by the callers and rethrown unchecked.
     */
    private static KeyStore getJksKeystoreInstance() throws KeyStoreException {
        return KeyStore.getInstance("JKS");
    }

    /**
     * Trust-only client: the loaded store decides which server certificates are accepted, and no
     * client certificate is presented.
     */
    public static Client buildSecuredClient(InputStream trustStoreStream, String trustStorePassword) throws CertificateException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException {
        try {
            KeyStore ts = getJksKeystoreInstance();
            // KeyStore.load throws IOException when the decrypted password is wrong or the stream
            // is not valid JKS data, so a bad password surfaces as an I/O failure.
            ts.load(trustStoreStream, Encryption.decrypt(trustStorePassword).toCharArray());
            return ClientBuilder.newBuilder()
                    .trustStore(ts)
                    .build();
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {
            // Wrapping these two checked exceptions keeps them out of the throws clause, which
            // then lists only certificate, I/O and cipher failures.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Mutual-TLS client: ks supplies the certificate and private key this client presents, and ts
     * holds the certificates it accepts from the server.
     */
    public static Client buildSecuredClient(InputStream keyStoreStream, String keyStorePassword, InputStream trustStoreStream, String trustStorePassword) throws CertificateException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException {
        try {
            KeyStore ks = getJksKeystoreInstance();
            ks.load(keyStoreStream, Encryption.decrypt(keyStorePassword).toCharArray());
            KeyStore ts = getJksKeystoreInstance();
            ts.load(trustStoreStream, Encryption.decrypt(trustStorePassword).toCharArray());
            // The key store password is decrypted a second time because keyStore also needs it as
            // the private-key password, so the keys inside ks must use the same password as the
            // store itself.
            return ClientBuilder.newBuilder()
                    .keyStore(ks, Encryption.decrypt(keyStorePassword))
                    .trustStore(ts)
                    .build();
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same as the two-argument trust-only form, except that trustStoreSecret is passed to the
     * two-argument decrypt instead of using the one-argument decrypt.
     */
    public static Client buildSecuredClient(InputStream trustStoreStream, String trustStorePassword, byte[] trustStoreSecret) throws CertificateException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException {
        try {
            KeyStore ts = getJksKeystoreInstance();
            ts.load(trustStoreStream, Encryption.decrypt(trustStorePassword, trustStoreSecret).toCharArray());
            return ClientBuilder.newBuilder()
                    .trustStore(ts)
                    .build();
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Mutual-TLS form with a separate secret for each password, so the key and trust store
     * passwords may have been encrypted with different secrets.
     */
    public static Client buildSecuredClient(InputStream keyStoreStream, String keyStorePassword, byte[] keyStoreSecret, InputStream trustStoreStream, String trustStorePassword, byte[] trustStoreSecret) throws CertificateException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException {
        try {
            KeyStore ks = getJksKeystoreInstance();
            ks.load(keyStoreStream, Encryption.decrypt(keyStorePassword, keyStoreSecret).toCharArray());
            KeyStore ts = getJksKeystoreInstance();
            ts.load(trustStoreStream, Encryption.decrypt(trustStorePassword, trustStoreSecret).toCharArray());
            // As in the four-argument form, the decrypted store password is reused as the
            // private-key password.
            return ClientBuilder.newBuilder()
                    .keyStore(ks, Encryption.decrypt(keyStorePassword, keyStoreSecret))
                    .trustStore(ts)
                    .build();
        } catch (KeyStoreException | NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static Client buildClientIgnoreCerts() {
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        // no-op
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                        // no-op
                    }
                }
        };

        HostnameVerifier allHostsValid = (hostname, session) -> true;

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException("Failed to create SSLContext", e);
        }

        return ClientBuilder.newBuilder()
                .sslContext(sslContext)
                .hostnameVerifier(allHostsValid)
                .build();
    }

    /**
     * Plain client with the JAX-RS runtime's default TLS settings, for callers that have no stores
     * to load.
     */
    public static Client buildClient() {
        return ClientBuilder.newBuilder().build();
    }
}
