/*
 * Turns one directory entry's attributes into a FwaUti. Login and last name come from attribute
 * names given at construction, and first name and mail come from fixed names.
 */
package fr.melveto.fwa.controllers;

import fr.melveto.fwa.entities.FwaUti;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.springframework.ldap.core.AttributesMapper;
import org.springframework.stereotype.Component;

@Component
public class FwaUtiAttributeMapper implements AttributesMapper {

    private String uid;
    private String sn;

    public FwaUtiAttributeMapper() {
    }

    public FwaUtiAttributeMapper(String uid, String sn) {
        this.uid = uid;
        this.sn = sn;
    }

    /**
     * Each field is set only when its attribute is present, and it takes only the first value;
     * fields whose attribute is absent stay unset on the returned user.
     */
    public Object mapFromAttributes(Attributes attributes) throws NamingException {
        final FwaUti uti = new FwaUti();

        if (attributes.get(uid) != null) {
            uti.setLoginUti(attributes.get(uid).get().toString());
        }

        if (attributes.get(sn) != null) {
            uti.setNomUti(attributes.get(sn).get().toString());
        }

        if (attributes.get("givenName") != null) { // prenom dans l'AD
            uti.setPrenomUti(attributes.get("givenName").get().toString());
        }

        if (attributes.get("mail") != null) {
            uti.setMailUti(attributes.get("mail").get().toString());
        }

        return uti;
    }

}
