/*
 * Checks the Oracle-directory writes made through OidRepository against the in-process directory,
 * from creating a user entry to removing it and its resource descriptors.
 */
package fr.melveto.fwa.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.controllers.FwaAppController;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.ldap.core.LdapTemplate;

public class OidRepositoryTest extends FwaTestContext {

	@Resource private OidRepository oidRepository;
	@Resource private LdapTemplate oidTemplate;
	@Resource private FwaAppController appController;

	@Test
	public void whatBindRadWritesUnbindAllRadRemoves() throws Exception {
		// For a login with no entry yet, the GUID comes back as an empty string rather than an
		// error.
		assertEquals("", oidRepository.getGUID("hlefevre", oidTemplate));
		oidRepository.bindUser("hlefevre", "Lefèvre", "Hélène", null, oidTemplate);
		// The accented first name is stored with its accents removed.
		assertEquals("Helene", directory.getEntry("cn=hlefevre,cn=Users,dc=oid,dc=fr").getAttributeValue("givenname"));
		String guid = oidRepository.getGUID("hlefevre", oidTemplate);
		// Each user's descriptors are grouped under an entry named after its GUID.
		String owner = "orclownerguid=" + guid + ",cn=Extended Properties,cn=OracleContext,dc=oid,dc=fr";
		oidRepository.bindRAD("hlefevre", guid, "apo_hl", "pwd1", "apogee_prod", "APOPROD", "APOPROD", "false", oidTemplate);
		oidRepository.bindRAD("hlefevre", guid, "harp_hl", "pwd2", "harpege_prod", "HARPPROD", "HARPPROD", "false", oidTemplate);
		// A SUB search counts the owner entry itself along with every entry below it.
		assertEquals(4, directory.search(owner, com.unboundid.ldap.sdk.SearchScope.SUB, "(objectClass=*)").getEntryCount());

		// Called with the applications of another login, it still removes the whole owner entry of
		// this user.
		oidRepository.unbindAllRAD("hlefevre", appController.getAppForUser("jmartin"), oidTemplate);
		assertNull(directory.getEntry(owner));
		oidRepository.unbindUser("hlefevre", oidTemplate);
		assertNull(directory.getEntry("cn=hlefevre,cn=Users,dc=oid,dc=fr"));
		// Removing the user leaves the parent container in place.
		assertNotNull(directory.getEntry("cn=Users,dc=oid,dc=fr"));
	}
}
