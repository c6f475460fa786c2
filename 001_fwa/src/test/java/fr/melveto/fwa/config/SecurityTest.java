/*
 * Tests sign-in and admin rights against the in-process CAS and directory stubs.
 */
package fr.melveto.fwa.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.controllers.FwaAdmController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.LdapUserDetails;

public class SecurityTest extends FwaTestContext {

	@Resource private AuthenticationProvider casAuthenticationProvider;
	@Resource private ServiceProperties casServiceProperties;
	@Resource private FwaAdmController admController;

	/**
	 * Obtains a ticket from the CAS stub for the given name, then has the CAS provider validate
	 * it, as the CAS filter would.
	 */
	private Authentication signInThroughCas(String name) throws Exception {
		URL login = new URL(System.getProperty("cas.url") + "/login?service="
				+ URLEncoder.encode(casServiceProperties.getService(), "UTF-8") + "&username=" + name);
		HttpURLConnection connection = (HttpURLConnection) login.openConnection();
		// The ticket is carried in the redirect's Location header, so the redirect must not be
		// followed.
		connection.setInstanceFollowRedirects(false);
		// Everything up to the last "ticket=" is removed. For example, a Location of
		// svc?ticket=ST-1 yields ST-1.
		String ticket = connection.getHeaderField("Location").replaceAll(".*ticket=", "");
		// The stateful identifier as principal marks the credentials as a service ticket to
		// validate.
		return casAuthenticationProvider.authenticate(new UsernamePasswordAuthenticationToken(CasAuthenticationFilter.CAS_STATEFUL_IDENTIFIER, ticket));
	}

	@Test
	public void casTicketSignsInAUserFoundInTheDirectoryUnderItsOu() throws Exception {
		Authentication authentication = signInThroughCas("jmartin");
		assertTrue(authentication.isAuthenticated());
		// The DN shows that the user was found beneath the ou entry, not directly under the root.
		assertEquals("uid=jmartin,ou=people,dc=fwa,dc=fr", ((LdapUserDetails) authentication.getPrincipal()).getDn());
	}

	@Test(expected = UsernameNotFoundException.class)
	public void aNameNotInTheDirectoryIsRefused() throws Exception {
		// The provider must let the UsernameNotFoundException through rather than return an
		// unauthenticated result.
		signInThroughCas("inconnu");
	}

	@Test
	public void adminRightsNeedAnAdminRowInService() {
		assertFalse(admController.isAdmin("cmartinez"));
	}
}
