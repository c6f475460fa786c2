/*
 * Wires CAS single sign-on with LDAP user lookup into Spring Security, alongside the beans
 * declared in the imported XML. The entry point sends unauthenticated users to the CAS login page,
 * with this application's check URL as the service. The CAS filter catches the return on that URL
 * and passes the ticket to the authentication manager. The CAS provider validates the ticket
 * against the CAS server and loads the user from LDAP by name, and role and authentication voters
 * then decide access. Two directory connections are built, one for users and one for the Oracle
 * directory, and configuration chooses the password generator class.
 */
package fr.melveto.fwa.config;

import fr.melveto.fwa.utils.FWAFilterBasedLdapUserSearch;
import fr.melveto.fwa.utils.FwaPasswordGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.env.Environment;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.cas.web.CasAuthenticationEntryPoint;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.core.userdetails.UserDetailsByNameServiceWrapper;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.ldap.search.LdapUserSearch;
import org.springframework.security.ldap.userdetails.LdapUserDetailsService;

@Configuration
@ImportResource("/WEB-INF/spring-security-config.xml")
public class SecurityConfig {

    @Resource
    private Environment environment;

    /**
     * Injected from the context; the CAS filter hands the ticket it extracts to this manager.
     */
    @Resource
    public AuthenticationManager authenticationManager;

    @Bean
    public AccessDecisionManager accessDecisionManager() {

        final List<AccessDecisionVoter<?>> decisionVoters = new ArrayList<AccessDecisionVoter<?>>();

        final RoleVoter roleVoter = new RoleVoter();
        // With an empty prefix every access attribute is read as an authority name, so a rule such
        // as ADMIN matches a user holding exactly ADMIN.
        roleVoter.setRolePrefix("");
        decisionVoters.add(roleVoter);

        decisionVoters.add(new AuthenticatedVoter());

        // Grants access as soon as any one voter grants it.
        return new AffirmativeBased(decisionVoters);
    }

    @Bean
    public ServiceProperties casServiceProperties() {

        final ServiceProperties casServiceProperties = new ServiceProperties();
        // Must end with the same path that the CAS filter processes, since CAS redirects back to
        // this URL with the ticket.
        casServiceProperties.setService(environment.getProperty("app.url") + "/j_spring_cas_security_check");
        // CAS does not force a new login when a single sign-on session already exists.
        casServiceProperties.setSendRenew(false);

        return casServiceProperties;
    }

    @Bean
    public CasAuthenticationFilter casAuthenticationFilter() {

        final CasAuthenticationFilter casAuthenticationFilter = new CasAuthenticationFilter();
        casAuthenticationFilter.setAuthenticationManager(authenticationManager);
        casAuthenticationFilter.setFilterProcessesUrl("/j_spring_cas_security_check");

        return casAuthenticationFilter;
    }

    @Bean
    public CasAuthenticationEntryPoint casEntryPoint() {

        final CasAuthenticationEntryPoint casEntryPoint = new CasAuthenticationEntryPoint();
        casEntryPoint.setLoginUrl(environment.getProperty("cas.url") + "/login");
        casEntryPoint.setServiceProperties(casServiceProperties());

        return casEntryPoint;
    }

    @Bean
    public CasAuthenticationProvider casAuthenticationProvider() {

        final CasAuthenticationProvider casAuthenticationProvider = new CasAuthenticationProvider();

        // A new random key on each start, used to mark the authentication tokens this provider
        // issues.
        casAuthenticationProvider.setKey(UUID.randomUUID().toString());
        // The wrapper lets the provider load user details from the name carried by the validated
        // ticket.
        casAuthenticationProvider.setAuthenticationUserDetailsService(new UserDetailsByNameServiceWrapper(userDetailsService()));
        casAuthenticationProvider.setServiceProperties(casServiceProperties());
        // Validates service tickets against the CAS server with the CAS 2.0 protocol.
        casAuthenticationProvider.setTicketValidator(new Cas20ServiceTicketValidator(environment.getProperty("cas.url")));

        return casAuthenticationProvider;
    }

    @Bean
    public SingleSignOutFilter singleSignOutFilter() {

        return new SingleSignOutFilter();
    }

    /**
     * @return the userDetailsService
     */
    @Bean
    public UserDetailsService userDetailsService() {

        return new LdapUserDetailsService(ldapUserSearch());
    }

    /**
     * @return the ldapServer
     */
    @Bean
    public LdapContextSource ldapServer() {

        final LdapContextSource ldapContextSource = new LdapContextSource();
        // No base is set here, unlike oidServer.
        ldapContextSource.setUrl(environment.getProperty("ldap.url"));
        ldapContextSource.setUserDn(environment.getProperty("ldap.root"));
        ldapContextSource.setPassword(environment.getProperty("ldap.password"));

        return ldapContextSource;
    }

    /**
     * @return the ldapUserSearch
     */
    @Bean
    public LdapUserSearch ldapUserSearch() {

        // The uid property names the login attribute: with uid set to uid the filter is
        // (&(uid={0})), where {0} is replaced by the login being searched.
        return new FWAFilterBasedLdapUserSearch(environment.getProperty("ldap.dc"), environment.getProperty("ldap.ou"), "(&("
                + environment.getProperty("ldap.uid") + "={0}))", ldapServer());

    }

    @Bean
    public LdapTemplate ldapTemplate() {

        // Calls to ldapServer() return the same singleton context source that the user search
        // uses.
        return new LdapTemplate(ldapServer());
    }

    /**
     * @return the oidServer, context source of the Oracle directory (Forms single sign-on)
     */
    @Bean
    public LdapContextSource oidServer() {

        final LdapContextSource oidContextSource = new LdapContextSource();
        oidContextSource.setUrl(environment.getProperty("oid.url"));
        oidContextSource.setBase(environment.getProperty("oid.base"));
        oidContextSource.setUserDn(environment.getProperty("oid.root"));
        oidContextSource.setPassword(environment.getProperty("oid.password"));

        return oidContextSource;
    }

    @Bean
    public LdapTemplate oidTemplate() {

        return new LdapTemplate(oidServer());
    }

    /**
     * @return the fwaPasswordGenerator
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    @Bean
    public FwaPasswordGenerator fwaPasswordGenerator() throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        // Falls back to the default generator class when the property is unset.
        final String className = environment.getProperty("fwa.pwdgenerator.class") != null ? environment.getProperty("fwa.pwdgenerator.class")
                : "fr.melveto.fwa.utils.FwaPasswordGeneratorDefImpl";
        final Class<?> c = Class.forName(className);
        // The class needs a public no-argument constructor and must implement
        // FwaPasswordGenerator; otherwise bean creation fails with the thrown exception.
        return (FwaPasswordGenerator) c.newInstance();
    }

}
