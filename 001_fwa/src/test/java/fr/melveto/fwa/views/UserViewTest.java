/*
 * Tests the user administration view. Its first component holds the user table, filter box and
 * user buttons; its second holds the selected user's accounts with an application select. Users
 * are chosen by their loginUti column, and results are read back from the tables and from fwa_uti
 * and fwa_cpt.
 */
package fr.melveto.fwa.views;

import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Button;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.views.windows.ConfirmWindow;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class UserViewTest extends FwaTestContext {

	private UserView view;

	@Before
	public void openView() {
		view = openView(UserView.class);
	}

	private Table users() {
		return find(view.getFirstComponent(), Table.class, null);
	}

	private Table accounts() {
		return find(view.getSecondComponent(), Table.class, null);
	}

	private void chooseUser(String login) {
		users().setValue(item(users(), "loginUti", login));
	}

	/**
	 * Reads one column in the table's item order. String.valueOf turns a null cell into the text
	 * null instead of failing.
	 */
	private static List<String> column(Table table, String propertyId) {
		return table.getItemIds().stream().map(id -> String.valueOf(table.getContainerProperty(id, propertyId).getValue()))
				.collect(Collectors.toList());
	}

	@Test
	public void usersAreSortedByLoginAndFilteredLiveOnLoginNameOrFirstName() {
		assertEquals(List.of("admin", "cmartinez", "jmartin"), column(users(), "loginUti"));
		// Typing filters at once, with no button. The upper-case text still matches lower-case
		// logins, so the filter ignores case.
		type(find(view, TextField.class, null), "MART");
		assertEquals(List.of("cmartinez", "jmartin"), column(users(), "loginUti"));
		// This text matches only admin although that login does not contain it, so the match comes
		// from a name or first name.
		type(find(view, TextField.class, null), "alic");
		assertEquals(List.of("admin"), column(users(), "loginUti"));
	}

	@Test
	public void userIsDeletedWithTheirAccountsOnlyWhenConfirmed() {
		chooseUser("jmartin");
		find(view.getFirstComponent(), Button.class, "Supprimer").click();
		// Answering No leaves the user row in place.
		find(window(ConfirmWindow.class), Button.class, "Non").click();
		assertEquals(Integer.valueOf(1), query(Integer.class, "SELECT COUNT(*) FROM fwa_uti WHERE LOGIN_UTI = 'jmartin'"));

		chooseUser("jmartin");
		find(view.getFirstComponent(), Button.class, "Supprimer").click();
		find(window(ConfirmWindow.class), Button.class, "Oui").click();
		assertEquals(Integer.valueOf(0), query(Integer.class, "SELECT COUNT(*) FROM fwa_uti WHERE LOGIN_UTI = 'jmartin'"));
		// ID_UTI 2 is the deleted user's key, so none of that user's accounts may remain either.
		assertEquals(Integer.valueOf(0), query(Integer.class, "SELECT COUNT(*) FROM fwa_cpt WHERE ID_UTI = 2"));
		assertEquals(List.of("admin", "cmartinez"), column(users(), "loginUti"));
	}

	@Test
	public void userIsDisabledThenEnabledAndTheButtonFollows() {
		chooseUser("cmartinez");
		// Disabling stores N and turns the button into Activer, which the next find relies on.
		find(view, Button.class, "Désactiver").click();
		assertEquals("N", query(String.class, "SELECT TES_UTI FROM fwa_uti WHERE LOGIN_UTI = 'cmartinez'"));
		find(view, Button.class, "Activer").click();
		assertEquals("O", query(String.class, "SELECT TES_UTI FROM fwa_uti WHERE LOGIN_UTI = 'cmartinez'"));
	}

	@Test
	public void accountsAreShownPerApplication() {
		chooseUser("jmartin");
		NativeSelect apps = find(view.getSecondComponent(), NativeSelect.class, "Application");
		// The accounts table opens on the application first in the select and shows three accounts
		// there; choosing another application shows one.
		assertEquals(List.of("apo_jmartin", "apo_jmartin_2019", "apo_jmartin_old"), column(accounts(), "id.loginCpt"));
		apps.setValue(item(apps, null, "Harpège"));
		assertEquals(List.of("harp_jmartin"), column(accounts(), "id.loginCpt"));
	}
}
