/*
 * Exercises the connection view as a plain, non-admin user: the application, domain and account
 * selects, the window of current messages shown on entry, and the connect button. Choices go
 * through the NativeSelects by caption. Outcomes are read from the database tables and, for a
 * successful connection, from the entries of the directory the test context exposes.
 */
package fr.melveto.fwa.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.unboundid.ldap.sdk.Entry;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.views.windows.UserMsgWindow;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class ConnexionViewTest extends FwaTestContext {

	private ConnexionView view;

	@Before
	public void openView() {
		// Signing in before the view opens makes it load lists and messages for that user instead
		// of the context's default user.
		signIn("jmartin");
		view = openView(ConnexionView.class);
	}

	private NativeSelect select(String caption) {
		return find(view, NativeSelect.class, caption);
	}

	private void choose(String caption, String label) {
		select(caption).setValue(item(select(caption), null, label));
	}

	private List<String> captions(String caption) {
		// Captions are sorted so the assertions hold whatever order the select's container keeps
		// its items in.
		return select(caption).getItemIds().stream().map(id -> select(caption).getItemCaption(id)).sorted().collect(Collectors.toList());
	}

	@Test
	public void openListsLeaveOutClosedApplicationsDomainsAndAccounts() {
		assertEquals(List.of("Apogée", "Harpège"), captions("Application"));
		choose("Application", "Apogée");
		assertEquals(List.of("Inscriptions", "Scolarité"), captions("Domaine"));
		assertEquals(List.of("apo_jmartin"), captions("Compte"));
	}

	@Test
	public void currentMessagesAreShownAndATickedOneIsNotShownAgain() {
		// The view opens the message window on entry, so the UI's first window is taken to be it.
		Window window = ui.getWindows().iterator().next();
		Table table = find(window, Table.class, null);
		assertEquals(2, table.size());
		((CheckBox) table.getContainerProperty(1, "Ne plus afficher").getValue()).setValue(true);
		// After the first row's dismiss box, held as the cell value of that column, is ticked, OK
		// must store one fwa_not_msg row for user id 2 and message 1.
		find(window, Button.class, "OK").click();
		assertEquals(Integer.valueOf(1), query(Integer.class, "SELECT COUNT(*) FROM fwa_not_msg WHERE ID_UTI = 2 AND NUM_MSG = 1"));

		// A fresh UI for the same signed-in user re-enters the view, and the window now lists only
		// message 2, so the dismissed message stays hidden.
		ui = newUi();
		applicationContext.getBean(ConnexionView.class).enter(null);
		UserMsgWindow next = (UserMsgWindow) ui.getWindows().iterator().next();
		assertEquals(List.of(2), List.copyOf(find(next, Table.class, null).getItemIds()));
	}

	@Test
	public void connectingRegistersTheAccountInTheOracleDirectoryAndStampsIt() throws Exception {
		choose("Application", "Apogée");
		choose("Compte", "apo_jmartin");
		// With no domain chosen, the click must not stamp the account's last connection date.
		find(view, Button.class, "Se connecter").click();
		assertNull(query(Date.class, "SELECT DAT_DER_CON_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'apo_jmartin'"));

		// Refused while Apogée's closure period runs, then, the period over, while jmartin is out of service.
		choose("Domaine", "Scolarité");
		// A closure period from one hour ago to one hour ahead makes the application closed now,
		// so the next click must be refused.
		jdbc.update("UPDATE fwa_app SET DAT_DEB_CLO_APP = NOW() - INTERVAL 1 HOUR, DAT_FIN_CLO_APP = NOW() + INTERVAL 1 HOUR WHERE COD_APP = 'APOGEE'");
		find(view, Button.class, "Se connecter").click();
		assertNull(query(Date.class, "SELECT DAT_DER_CON_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'apo_jmartin'"));
		// Moving the end one minute into the past reopens the application, which leaves the user's
		// out-of-service flag as the only cause of refusal.
		jdbc.update("UPDATE fwa_app SET DAT_FIN_CLO_APP = NOW() - INTERVAL 1 MINUTE WHERE COD_APP = 'APOGEE'");
		jdbc.update("UPDATE fwa_uti SET TES_UTI = 'N' WHERE LOGIN_UTI = 'jmartin'");
		find(view, Button.class, "Se connecter").click();
		assertNull(query(Date.class, "SELECT DAT_DER_CON_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'apo_jmartin'"));

		jdbc.update("UPDATE fwa_uti SET TES_UTI = 'O' WHERE LOGIN_UTI = 'jmartin'");
		// With every condition met, the click stamps DAT_DER_CON_CPT and writes the directory
		// entries checked below.
		find(view, Button.class, "Se connecter").click();
		assertNotNull(query(Date.class, "SELECT DAT_DER_CON_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'apo_jmartin'"));
		// The user entry must carry a generated orclguid, which names the owner in the
		// distinguished name of the resource descriptor built next.
		String guid = directory.getEntry("cn=jmartin,cn=Users,dc=oid,dc=fr").getAttributeValue("orclguid");
		assertNotNull(guid);
		Entry descriptor = directory.getEntry("orclresourcename=APOPROD+orclresourcetypename=oracleDB,cn=Resource Access Descriptor,orclownerguid="
				+ guid + ",cn=Extended Properties,cn=OracleContext,dc=oid,dc=fr");
		// The descriptor stores the account login and the password set for that account.
		assertEquals("apo_jmartin", descriptor.getAttributeValue("orcluseridattribute"));
		assertEquals("apo2026", descriptor.getAttributeValue("orclpasswordattribute"));
	}
}
