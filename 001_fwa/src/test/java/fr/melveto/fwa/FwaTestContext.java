package fr.melveto.fwa;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.View;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import fr.melveto.fwa.config.RootConfig;
import fr.melveto.fwa.views.UserView;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.mock.jndi.SimpleNamingContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import stubs.CasStub;
import stubs.DirectoryStub;

/**
 * The program's own Spring configuration on the MariaDB base fwa_test (JNDI jdbc/db, as the
 * container serves it) and the directory stand-in in-process; each test starts from the demo data,
 * with a Vaadin session and UI set as current.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = RootConfig.class)
public abstract class FwaTestContext {

	protected static Properties settings;
	protected static DataSource dataSource;
	protected static JdbcTemplate jdbc;
	protected static InMemoryDirectoryServer directory;

	@Resource
	protected ApplicationContext applicationContext;
	@Resource
	private UserDetailsService userDetailsService;

	protected UI ui;

	@BeforeClass
	public static void startServers() throws Exception {
		if (settings != null) {
			return;
		}
		settings = DirectoryStub.load("src/main/resources/fwa.properties");
		String ldapUrl = "ldap://localhost:10399";
		System.setProperty("ldap.url", ldapUrl);
		System.setProperty("oid.url", ldapUrl);
		settings.setProperty("ldap.url", ldapUrl);
		directory = DirectoryStub.start(settings, "../stubs/directory.ldif");
		System.setProperty("cas.url", "http://localhost:8199/cas");
		new CasStub().start(URI.create(System.getProperty("cas.url")));

		MariaDbDataSource mariaDb = new MariaDbDataSource("jdbc:mariadb://" + settings.getProperty("db.host") + ":"
				+ settings.getProperty("db.port") + "/fwa_test");
		mariaDb.setUser(settings.getProperty("db.user"));
		mariaDb.setPassword(settings.getProperty("db.password"));
		dataSource = mariaDb;
		jdbc = new JdbcTemplate(dataSource);
		JNDI.put("java:/comp/env/jdbc/db", dataSource);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
	}

	private static final Hashtable<String, Object> JNDI = new Hashtable<>();

	/**
	 * The container's JNDI tree; the LDAP contexts name their own factory and are not served here.
	 */
	public static class Jndi implements InitialContextFactory {
		@Override
		@SuppressWarnings("unchecked")
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return new SimpleNamingContext("", JNDI, (Hashtable<String, Object>) environment);
		}
	}

	@Before
	public void resetBaseAndUi() throws Exception {
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("SET FOREIGN_KEY_CHECKS = 0");
			for (String table : new String[] { "fwa_not_msg", "fwa_msg", "fwa_cpt", "fwa_app_dom", "fwa_dom", "fwa_app", "fwa_uti", "fwa_adm" }) {
				statement.execute("TRUNCATE TABLE " + table);
			}
			statement.execute("SET FOREIGN_KEY_CHECKS = 1");
			PreparedStatement key = connection.prepareStatement("SET @encryptionkey = ?");
			key.setString(1, settings.getProperty("encryptionkey"));
			key.execute();
			ScriptUtils.executeSqlScript(connection, new FileSystemResource("../stubs/demo.sql"));
		}
		// Several test contexts may be cached: the @Configurable windows use this one.
		AnnotationBeanConfigurerAspect.aspectOf().setBeanFactory(
				(ConfigurableListableBeanFactory) applicationContext.getAutowireCapableBeanFactory());
		signIn("admin");
		VaadinServletService service = new VaadinServletService(new VaadinServlet(),
				new DefaultDeploymentConfiguration(getClass(), new Properties()));
		VaadinSession session = new VaadinSession(service) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean hasLock() {
				return true;
			}
		};
		VaadinSession.setCurrent(session);
		ui = newUi();
	}

	protected UI newUi() {
		UI newUi = new UI() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void init(VaadinRequest request) {
			}
		};
		newUi.setSession(VaadinSession.getCurrent());
		UI.setCurrent(newUi);
		return newUi;
	}

	protected void signIn(String login) {
		UserDetails user = userDetailsService.loadUserByUsername(login);
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
	}

	/** The view as the navigator shows it: put in the current UI, then entered. */
	protected <T extends Component & View> T openView(Class<T> type) {
		T view = applicationContext.getBean(type);
		UI.getCurrent().setContent(view);
		view.enter(null);
		return view;
	}

	/** The admin's user screen with the given user chosen. */
	protected UserView openUserView(String login) {
		UserView userView = openView(UserView.class);
		Table users = find(userView.getFirstComponent(), Table.class, null);
		users.setValue(item(users, "loginUti", login));
		return userView;
	}

	/** An account's password, read back through AES with the configured key. */
	protected String password(String login) {
		return query(String.class, "SELECT CAST(AES_DECRYPT(PWD_CPT, ?) AS CHAR) FROM fwa_cpt WHERE LOGIN_CPT = ?",
				settings.getProperty("encryptionkey"), login);
	}

	protected <T> T query(Class<T> type, String sql, Object... args) {
		return jdbc.queryForObject(sql, type, args);
	}

	/**
	 * The components of the given type under root whose caption is the given one (any when null),
	 * in screen order, as a user finds them.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> all(Component root, Class<T> type, String caption) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root) && (caption == null || caption.equals(root.getCaption()))) {
			found.add((T) root);
		}
		if (root instanceof HasComponents) {
			for (Component child : (HasComponents) root) {
				found.addAll(all(child, type, caption));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Component root, Class<T> type, String caption) {
		List<T> found = all(root, type, caption);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The open window of the given type in the current UI. */
	public static <T extends Window> T window(Class<T> type) {
		return UI.getCurrent().getWindows().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	/** Types the text in the field as the browser does: its value and a text change event. */
	public static void type(final AbstractTextField field, final String text) {
		field.setValue(text);
		for (Object listener : field.getListeners(FieldEvents.TextChangeEvent.class)) {
			((FieldEvents.TextChangeListener) listener).textChange(new FieldEvents.TextChangeEvent(field) {
				private static final long serialVersionUID = 1L;

				public String getText() {
					return text;
				}

				public int getCursorPosition() {
					return text.length();
				}
			});
		}
	}

	/** The item of a select or table whose property or caption is the given text. */
	public static Object item(AbstractSelect select, Object propertyId, String text) {
		for (Object id : select.getItemIds()) {
			Object value = propertyId == null ? select.getItemCaption(id) : select.getContainerProperty(id, propertyId).getValue();
			if (text.equals(String.valueOf(value))) {
				return id;
			}
		}
		throw new AssertionError(text + " absent");
	}
}
