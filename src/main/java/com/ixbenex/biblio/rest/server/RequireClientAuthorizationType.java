/*
 * Maps the XML text Yes or No in requireClientAuthorization onto a constant when JAXB reads it.
 */
package com.ixbenex.biblio.rest.server;

import jakarta.xml.bind.annotation.XmlEnumValue;

public enum RequireClientAuthorizationType {
    @XmlEnumValue("Yes") YES,
    @XmlEnumValue("No") NO
}
