/**
 * The configuration read by GrizzlyServer: JAXB fills the fields, elements named as the properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ixbenex.biblio.rest.server;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
