/*
 * Carries one database connection as JAXB reads it: the JNDI name, a driver element that holds the
 * JDBC driver class name, the URL and the credentials.
 */
package com.ixbenex.biblio.utils.database;

public class DatabaseConnectionDefinition {

    private String dbName;
    private Driver driver;
    private String url;
    private String username;
    private String password;

    public String getDbName() {
        return dbName;
    }

    public Driver getDriver() {
        return driver;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Wraps the driver class name in its own element, so in the XML a className element sits
     * inside driver.
     */
    public static class Driver {

        private String className;

        public String getClassName() {
            return className;
        }
    }
}
