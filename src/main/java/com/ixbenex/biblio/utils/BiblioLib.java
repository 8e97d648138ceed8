/*
 * Builds a pooled data source from one connection definition and binds it in JNDI under the
 * definition's dbName, so other code can fetch it with an InitialContext lookup, as the example
 * application does.
 */
package com.ixbenex.biblio.utils;

import com.ixbenex.biblio.utils.database.DatabaseConnectionDefinition;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.dbcp2.BasicDataSource;

public class BiblioLib {

    public static void bindDataPool(DatabaseConnectionDefinition definition) throws NamingException {
        BasicDataSource pool = new BasicDataSource();
        // A definition without a driver element leaves getDriver() null, and this line then throws
        // NullPointerException.
        pool.setDriverClassName(definition.getDriver().getClassName());
        pool.setUrl(definition.getUrl());
        pool.setUsername(definition.getUsername());
        pool.setPassword(definition.getPassword());
        // A JNDI provider must be configured for InitialContext to bind at all, and binding a name
        // that is already bound throws NameAlreadyBoundException.
        new InitialContext().bind(definition.getDbName(), pool);
    }
}
