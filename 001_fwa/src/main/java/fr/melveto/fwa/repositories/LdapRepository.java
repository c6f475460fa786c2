/*
 * Finds directory people matching an optional surname fragment, an exact login and a set of
 * business categories, and returns them as FwaUti objects. getUtiFrom builds one AND filter from
 * the non-null criteria. It then lists every entry under the base dc that matches the ou filter,
 * runs the people filter inside each entry found, and maps the hits with FwaUtiAttributeMapper.
 * Connections and attribute names come from Spring injection or from the setters.
 */
package fr.melveto.fwa.repositories;

import fr.melveto.fwa.controllers.FwaUtiAttributeMapper;
import fr.melveto.fwa.entities.FwaUti;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.filter.WhitespaceWildcardsFilter;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.stereotype.Repository;

/**
 * Repository permettant de faire les opérations standards de manipulation
 * des données sur un LDAP
 *
 */
@Repository
public class LdapRepository{

	@Resource private transient ApplicationContext applicationContext;
	@Resource private transient LdapTemplate ldapTemplate;
	@Resource private LdapContextSource ldapServer;
	
	private final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * dc is the search base name and ou the filter that selects organisational entries; uid and sn
	 * are attribute names used both in the filter and by the mapper.
	 */
	@Value("${ldap.dc}") private transient String dc;
	@Value("${ldap.ou}") private transient String ou;
	@Value("${ldap.uid}") private transient String uid;
	@Value("${ldap.sn}") private transient String sn;
	
	/**
	 * Renvoie une liste avec le nom ou/ou le id et correspondant à une catégorie
	 * @param nom
	 */

	public List<FwaUti> getUtiFrom(String nom, String login, String bCategories) {
		boolean trouve = false;
		
		AndFilter andFilter = new AndFilter();
		if (nom != null) {
			// WhitespaceWildcardsFilter turns "le roy" into *le*roy*, so the surname matches as a
			// fragment.
			andFilter.and(new WhitespaceWildcardsFilter(sn,nom));
		}
		if (login != null) {
			andFilter.and(new EqualsFilter(uid, login));
		}
		
		
		if (bCategories != null) {
			OrFilter orfilter = new OrFilter();
			// A comma-separated list becomes one trimmed alternative per category, so "A, B"
			// yields (|(businessCategory=A)(businessCategory=B)); a single value gives a one-term
			// OR.
			if (!bCategories.contains(",")) {
				orfilter.or(new EqualsFilter("businessCategory", bCategories.trim()));	
			} else {				
				for (String bc : bCategories.split(",")) {
					orfilter.or(new EqualsFilter("businessCategory", bc.trim()));
				}
			}			
			andFilter.and(orfilter);
		}

		logger.debug("__LDAP query "+andFilter.encode());
		
		List<String> listOu = new ArrayList<String>();
		// The read-only context is opened by hand for the ou scan and closed in finally; a
		// NamingException is only logged, leaving the list with whatever was collected before it.
		DirContext ctx = ldapServer.getReadOnlyContext();
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        try {
			// Subtree search under dc with ou as the filter; the full DN of each hit becomes a
			// base for the people search.
			NamingEnumeration<?> results = ctx.search(dc, this.ou, constraints);
			// On stocke les différentes ou dans une liste
	        while (results != null && results.hasMore()) {
	           SearchResult sr = (SearchResult) results.next();
	           listOu.add(sr.getNameInNamespace());
	        }
		} catch (NamingException e) {
			logger.error("Erreur dans la recherche des 'ou' "+e.getMessage());
		} finally {
			LdapUtils.closeContext(ctx);
		}
       try {
    	   // Results from every ou are concatenated in the order found; finding no ou gives an
    	   // empty list, while a DN that LdapName rejects ends in null.
    	   List<FwaUti> result= new ArrayList<FwaUti>();
    	   // On fait une recherche la ou du user
    	   for (String ou: listOu){
    		   LdapName ldapName = new LdapName(ou);
    		   // The mapper receives the uid and sn attribute names so it reads the same
    		   // attributes the filter used.
    		   result.addAll(ldapTemplate.search(ldapName, andFilter.encode(), new FwaUtiAttributeMapper(uid,sn)));	
    	   }
    	   return result;
    	   
		} catch (InvalidNameException e) {
			logger.debug(" --- InvalidNameException --");			
		}
       return null;
	}


	/**
	 * @param pApplicationContext
	 */
	public void setApplicationContext(ApplicationContext pApplicationContext) {
		this.applicationContext = pApplicationContext;
	}

	/**
	 * @param pLdapTemplate
	 */
	public void setLdapTemplate(LdapTemplate pLdapTemplate) {
		this.ldapTemplate = pLdapTemplate;
	}
	
	/**
	 * @param pLdapServer
	 */
	public void setLdapServer(LdapContextSource pLdapServer) {
		this.ldapServer = pLdapServer;
	}

	/**
	 * @param pDc the dc to set
	 */
	public void setDc(String pDc) {
		// Replaces the injected base name; the new value is used from the next getUtiFrom call.
		this.dc = pDc;
	}

	/**
	 * @param pOu the ou to set
	 */
	public void setOu(String pOu) {
		this.ou = pOu;
	}

	/**
	 * @param pUid the uid to set
	 */
	public void setUid(String pUid) {
		this.uid = pUid;
	}

	/**
	 * @param pSn the sn to set
	 */
	public void setSn(String pSn) {
		this.sn = pSn;
	}




}
