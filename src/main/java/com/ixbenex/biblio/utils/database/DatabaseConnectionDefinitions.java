/*
 * Root holder for the connection definitions; JAXB adds one entry for each repeated
 * databaseConnectionDefinition element.
 */
package com.ixbenex.biblio.utils.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseConnectionDefinitions {

    /**
     * Starts as an empty list, so a file with no definitions gives an empty list, not null.
     */
    private List<DatabaseConnectionDefinition> databaseConnectionDefinition = new ArrayList<>();

    public List<DatabaseConnectionDefinition> getDatabaseConnectionDefinition() {
        return databaseConnectionDefinition;
    }
}
