/*
 * Creates, looks up and deletes directory entries through an LdapTemplate that each caller passes
 * in, using DNs relative to the template's base. There are two kinds of entry: user entries under
 * cn=Users, and a per-user tree of resource access descriptors keyed by the user's orclguid.
 * bindRAD builds that tree parent first, and unbindRAD and unbindAllRAD remove it child first
 * after resolving the guid through getGUID. Entries that already exist or are already gone are
 * logged at debug and skipped, so each operation can be repeated. The logger is the only state the
 * class holds.
 */
package fr.melveto.fwa.repositories;

import com.ibm.icu.text.Transliterator;

import fr.melveto.fwa.entities.FwaApp;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ldap.NameAlreadyBoundException;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.stereotype.Repository;

@Repository
public class OidRepository {
	
	private final Log logger = LogFactory.getLog(getClass());

	
	/**
	 * Looks up cn=<login>,cn=Users, reading only orclguid, and returns its first value. The unbind
	 * methods test the result against "" to decide whether there is anything to remove.
	 */
	public String getGUID(String login, LdapTemplate oidTemplate) {
		DistinguishedName dn = new DistinguishedName();
		dn.add("cn", "Users");
		dn.add("cn", login);
		String res = "";
		
		try {
			String[] guid = (String[])oidTemplate.lookup(dn, new String[]{"orclguid"}, new ContextMapper() {
			    public Object mapFromContext(Object ctx) {
			    	DirContextAdapter context = (DirContextAdapter)ctx;
			    	
			       return context.getStringAttributes("orclguid");
			    }
			});
	
			// A missing attribute gives a null or empty array, so in both cases the result stays
			// "".
			if (guid != null && guid.length > 0 ) {
				res = guid[0];
			}
		
		} catch(NameNotFoundException e) {
			// Only a missing entry is absorbed here; any other directory error propagates to the
			// caller.
			logger.error("getGUID : orcguid non trouvé => " + e);
		}
		return res;
	}
	
	/**
	 * Creates the user entry. If it already exists, the bind is skipped and the stored attributes
	 * are left unchanged.
	 */
	public void bindUser(String login, String nom, String prenom, String mail, LdapTemplate oidTemplate) {
		DistinguishedName dn = new DistinguishedName();
		dn.add("cn", "Users");
		dn.add("cn", login);
		
		Attributes attrs = new BasicAttributes();
		BasicAttribute ocattr = new BasicAttribute("objectclass");
		ocattr.add("person");
		ocattr.add("organizationalPerson");
		ocattr.add("inetOrgPerson");
		ocattr.add("top");
		ocattr.add("orcluser");
		ocattr.add("orcluserv2");
		attrs.put(ocattr);
		// mail is optional, but sn and givenname are always written.
		if (mail != null) {
			attrs.put("mail", mail);
		}
		attrs.put("cn", login);
		attrs.put("sn", nom);
		// Decomposes to NFD, drops combining marks, then recomposes: "Hélène" becomes "Helene".
		// Only the given name is stripped; sn keeps its accents.
		Transliterator accentsconverter =  Transliterator.getInstance("NFD;  [:M:] Remove; NFC");
		prenom = accentsconverter.transliterate(prenom);
		attrs.put("givenname", prenom);
		attrs.put("uid", login);
				
		try {
			oidTemplate.bind(dn, null, attrs);
		} catch ( NameAlreadyBoundException  e) {
			logger.debug("bindRAD : L'objet " + dn.toUrl() + " existe déjà\u00a0");
		} 
	}

	
	/**
	 * Removes only the user entry; the descriptor tree under cn=OracleContext is left for
	 * unbindAllRAD.
	 */
	public void unbindUser(String login, LdapTemplate oidTemplate) {
		DistinguishedName dn = new DistinguishedName();
		dn.add("cn", "Users");
		dn.add("cn", login);

		try {
			oidTemplate.unbind(dn);

		} catch(NameNotFoundException  e) {
			logger.debug("unbindUser : L'objet " + dn.toUrl() + " n'existe pas");
		}

	}
	
	/**
	 * Binds three nested entries in order: owner, descriptor container, resource entry. Each child
	 * needs its parent to exist first, so this order must be kept.
	 */
	public void bindRAD(String login, String guid, String dbuser, String dbpwd, String formsId, String tnsname, String resourcename,  String usermodifiable, LdapTemplate oidTemplate) throws InvalidNameException {

		DistinguishedName entryDn = new DistinguishedName();
		entryDn.add("cn", "OracleContext");
		entryDn.add("cn", "Extended Properties");
		entryDn.add("orclownerguid", guid);
		Attributes attrs = new BasicAttributes();
		BasicAttribute ocattr = new BasicAttribute("objectclass");
		ocattr.add("top");
		ocattr.add("orclReferenceObject");
		attrs.put(ocattr);
		attrs.put("orclownerguid", guid);
		LdapContextSource cs = (LdapContextSource)oidTemplate.getContextSource();
		// seealso must hold a full DN, so the context source's base path is appended. Escaping
		// keeps a login like "a,b" as "a\,b" within one RDN.
		String seealso = "cn=" + Rdn.escapeValue(login) + ",cn=Users," + cs.getBaseLdapPath();
		attrs.put("seealso", seealso);

		try {
			oidTemplate.bind(entryDn, null, attrs);
			logger.debug("bindRAD 1: Création de l'objet " + entryDn.toUrl());
		} catch ( NameAlreadyBoundException  e) {
			logger.debug("bindRAD 1: L'objet " + entryDn.toUrl() + " existe déjà\u00a0");
		}


		// The same entryDn is extended by one level, so this entry lands under the owner entry
		// bound just above.
		entryDn.add("cn", "Resource Access Descriptor");
		attrs = new BasicAttributes();
		ocattr = new BasicAttribute("objectclass");
		ocattr.add("top");
		ocattr.add("orclcontainer");
		ocattr.add("orclauxiliaryguid");
		attrs.put(ocattr);
		attrs.put("orclownerguid", guid);
		attrs.put("cn", "Resource Access Descriptor");
		try {
			oidTemplate.bind(entryDn, null, attrs);
			logger.debug("bindRAD 2: Création de l'objet " + entryDn.toUrl());
		} catch ( NameAlreadyBoundException  e) {
			logger.debug("bindRAD 2: L'objet " + entryDn.toUrl() + " existe déjà\u00a0");
		}

		// Switches to LdapName so the last RDN can be appended as one multi-valued string.
		// resourcename is escaped so a "+" or "," inside it cannot add components.
		LdapName ldapname = new LdapName(entryDn.toString());
		ldapname.add("orclresourcename="+Rdn.escapeValue(resourcename)+"+orclresourcetypename=oracleDB");
		attrs = new BasicAttributes();
		attrs.put("orclresourcetypename", "OracleDb");
		attrs.put("orclflexattribute1", tnsname);
		attrs.put("orcluseridattribute", dbuser);
		attrs.put("orclresourceviewers", "orclApplicationCommonName="+formsId+", cn=forms, cn=Products, cn=OracleContext");
		attrs.put("orclownerguid", guid);
		attrs.put("orclusermodifiable", usermodifiable);
		attrs.put("orclpasswordattribute", dbpwd);
		attrs.put("orclresourcename", resourcename);
		ocattr = new BasicAttribute("objectclass");
		ocattr.add("top");
		ocattr.add("orclresourcedescriptor");
		attrs.put(ocattr);

		try {

			oidTemplate.bind(ldapname, null, attrs);
			logger.debug("bindRAD 3: création de: L'objet " + ldapname.toString());
		} catch ( NameAlreadyBoundException  e) {
			logger.debug("bindRAD 3: L'objet " + ldapname.toString() + " existe déjà\u00a0");
		}
	}
	
	/**
	 * Deletes the resource entry for each app's getBdApp name, then the container, then the owner
	 * entry, working from the bottom up. getGUID runs here and again inside each unbindRAD call.
	 */
	public void unbindAllRAD(String login, List<FwaApp> listAppUti, LdapTemplate oidTemplate) throws InvalidNameException {

		String guid = getGUID(login, oidTemplate);

		// Without a guid no descriptor DN can be built, so nothing is removed.
		if (guid.equals("")) {
			logger.debug("unbindAllRAD : Aucun guid associé au login " + login);
			return;
		}

		for (FwaApp app : listAppUti) {
			unbindRAD(login, app.getBdApp(), oidTemplate);
		}

		DistinguishedName entryDn = new DistinguishedName();
		entryDn.add("cn", "OracleContext");
		entryDn.add("cn", "Extended Properties");
		entryDn.add("orclownerguid", guid);
		entryDn.add("cn", "Resource Access Descriptor");

		// Only NameNotFoundException is caught; other failures of these deletes propagate.
		try {
			oidTemplate.unbind(entryDn);

		} catch(NameNotFoundException  e) {
			logger.debug("unbindAllRAD : L'objet " + entryDn.toUrl() + " n'existe pas");
		}
				
		entryDn = new DistinguishedName();
		entryDn.add("cn", "OracleContext");
		entryDn.add("cn", "Extended Properties");
		entryDn.add("orclownerguid", guid);
		
		try {
			oidTemplate.unbind(entryDn);
			
		} catch(NameNotFoundException  e) {
			logger.debug("unbindAllRAD : L'objet " + entryDn.toUrl() + " n'existe pas");
		}
	}

	/**
	 * Rebuilds the exact name bindRAD gives the resource entry, including the fixed oracleDB type
	 * value in its RDN, then deletes that entry. A name that differs in any part is not found and
	 * is only logged.
	 */
	public void unbindRAD(String login, String resourcename, LdapTemplate oidTemplate) throws InvalidNameException {

		String guid = getGUID(login, oidTemplate);

		if (guid.equals("")) {
			logger.debug("unbindRAD : Aucun guid associé au login " + login);
			return;
		}

		DistinguishedName entryDn = new DistinguishedName();
		entryDn.add("cn", "OracleContext");
		entryDn.add("cn", "Extended Properties");
		entryDn.add("orclownerguid", guid);
		entryDn.add("cn", "Resource Access Descriptor");

		LdapName ldapname = new LdapName(entryDn.toString());
		ldapname.add("orclresourcename="+Rdn.escapeValue(resourcename)+"+orclresourcetypename=oracleDB");

		try {
			oidTemplate.unbind(ldapname);
			logger.debug("unbindRAD : suppression de l'objet " + ldapname.toString());
		} catch(NameNotFoundException  e) {
			logger.debug("unbindRAD : L'objet " + ldapname.toString() + " n'existe pas");
		}


	}

}
