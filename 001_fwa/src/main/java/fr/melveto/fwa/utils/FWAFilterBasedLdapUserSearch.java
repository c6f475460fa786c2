/*
 * Finds a user's directory entry in two stages. A search under dc with the ou filter lists
 * candidate entries, then each one in turn becomes the base of a standard filter search for the
 * username. The first entry under which the user is found wins, so when a name exists under
 * several entries, the order in which the directory returns them decides the result.
 */
package fr.melveto.fwa.utils;

import java.util.List;

import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.ldap.search.LdapUserSearch;

/**
 * Recherche l'utilisateur comme LdapRepository : les entrees trouvees par le filtre ou sous dc,
 * puis l'utilisateur par le filtre sous chacune d'elles. La premiere trouvee est renvoyee.
 */
public class FWAFilterBasedLdapUserSearch implements LdapUserSearch {

	private final String dc;
	private final String ou;
	private final String filter;
	private final BaseLdapPathContextSource contextSource;

	public FWAFilterBasedLdapUserSearch(String dc, String ou, String filter, BaseLdapPathContextSource contextSource) {
		this.dc = dc;
		this.ou = ou;
		this.filter = filter;
		this.contextSource = contextSource;
	}

	@Override
	public DirContextOperations searchForUser(String username) {
		// Here ou is passed as the search filter, not as a base, and the mapper keeps only each
		// matching entry's full DN.
		List<String> listOu = new LdapTemplate(contextSource).search(dc, ou, new ContextMapper<String>() {
			public String mapFromContext(Object ctx) {
				return ((DirContextAdapter) ctx).getNameInNamespace();
			}
		});
		for (String ouDn : listOu) {
			// Only UsernameNotFoundException moves on to the next entry; any other LDAP error
			// leaves the loop at once.
			try {
				return new FilterBasedLdapUserSearch(ouDn, filter, contextSource).searchForUser(username);
			} catch (UsernameNotFoundException e) {
				// on cherche dans l'ou suivante
			}
		}
		// Also reached when the first search finds nothing, since the loop then never runs.
		throw new UsernameNotFoundException("Utilisateur " + username + " non trouvé dans l'annuaire");
	}
}
