/*
 * A JAX-RS application made of two resource classes. One returns a fixed greeting. The other looks
 * up a data source by its path segment and returns the catalog name that the database reports.
 */
package com.ixbenex.biblio.rest.example;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Application;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The example application that GrizzlyServer hosts: a hello resource, and one that queries a bound pool.
 */
public class ExampleApplication extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        // The runtime creates resource instances from these classes; no singletons are registered.
        return Set.of(HelloResource.class, DatabaseResource.class);
    }

    @Path("hello")
    public static class HelloResource {

        @GET
        public String hello() {
            return "Hello";
        }
    }

    @Path("database/{dbName}")
    public static class DatabaseResource {

        @GET
        public String query(@PathParam("dbName") String dbName) throws Exception {
            // The path segment is used directly as the JNDI name, so it must match a dbName bound
            // by BiblioLib.bindDataPool; an unknown name makes lookup throw NameNotFoundException.
            DataSource pool = (DataSource) new InitialContext().lookup(dbName);
            try (Connection connection = pool.getConnection();
                    ResultSet result = connection.createStatement().executeQuery("SELECT CURRENT_CATALOG")) {
                // The query returns one row with one column, so next() is called once and its
                // result is not checked; the test expects BOOKS and LOANS from the two example
                // pools.
                result.next();
                return result.getString(1);
            }
        }
    }
}
