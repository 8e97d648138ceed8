/*
 * Describes one key or trust store: its file location, its password, and the encrypted and secret
 * elements that tell how that password is written.
 */
package com.ixbenex.biblio.rest.server;

public class Store {

    private String location;
    private String password;
    private String encrypted;
    private String secret;

    public String getLocation() {
        return location;
    }

    public String getPassword() {
        return password;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public String getSecret() {
        return secret;
    }
}
