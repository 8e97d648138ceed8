/**
 * The database connection definitions read by GrizzlyServer: JAXB fills the fields, elements named as the properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ixbenex.biblio.utils.database;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
