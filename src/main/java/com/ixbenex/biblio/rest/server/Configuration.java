/*
 * Holds the server settings that JAXB reads from the configuration XML, filling each field from
 * the element of the same name. The getters only return those fields. Any field stays null when
 * its element is absent, so a missing port or thread pool size shows up as null, not as zero.
 */
package com.ixbenex.biblio.rest.server;

public class Configuration {

    private String protocol;
    private String hostname;
    private Integer port;
    private String stopFile;
    private String applicationClass;
    private String databaseConnectionsFile;
    /**
     * Null when the configuration has no sslProperties element; an empty sslProperties element
     * yields an instance whose members are all null.
     */
    private SslProperties sslProperties;
    private Integer threadPoolSize;
    private Integer threadPoolSizeMax;

    public String getProtocol() {
        return protocol;
    }

    public String getHostname() {
        return hostname;
    }

    public Integer getPort() {
        return port;
    }

    public String getStopFile() {
        return stopFile;
    }

    public String getApplicationClass() {
        return applicationClass;
    }

    public String getDatabaseConnectionsFile() {
        return databaseConnectionsFile;
    }

    public SslProperties getSslProperties() {
        return sslProperties;
    }

    public Integer getThreadPoolSize() {
        return threadPoolSize;
    }

    public Integer getThreadPoolSizeMax() {
        return threadPoolSizeMax;
    }
}
