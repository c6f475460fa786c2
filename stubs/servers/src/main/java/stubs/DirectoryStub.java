package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the outside directories: the LDAP directory of people (ldap.*) and the Oracle
 * directory used for the Forms single sign-on (oid.*), both served by UnboundID's in-memory
 * server on the port of ldap.url, loaded from an LDIF, with no schema check. Like the Oracle
 * directory, it gives each added entry that has none a fresh orclguid.
 *
 * Usage: DirectoryStub settings.properties data.ldif
 */
public class DirectoryStub {

	public static InMemoryDirectoryServer start(Properties settings, String ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(
				settings.getProperty("ldap.base"), settings.getProperty("oid.base"));
		config.addAdditionalBindCredentials(settings.getProperty("ldap.root"), settings.getProperty("ldap.password"));
		config.addAdditionalBindCredentials(settings.getProperty("oid.root"), settings.getProperty("oid.password"));
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				URI.create(settings.getProperty("ldap.url")).getPort()));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processAddRequest(InMemoryInterceptedAddRequest request) {
				if (!request.getRequest().hasAttribute("orclguid")) {
					AddRequest add = request.getRequest().duplicate();
					add.addAttribute("orclguid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
					request.setRequest(add);
				}
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldif);
		server.startListening();
		return server;
	}

	public static Properties load(String path) throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			settings.load(in);
		}
		return settings;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = load(args[0]);
		start(settings, args[1]);
		System.out.println("Annuaire de remplacement sur " + settings.getProperty("ldap.url"));
	}
}
