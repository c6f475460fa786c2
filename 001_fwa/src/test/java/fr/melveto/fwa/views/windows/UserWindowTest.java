/*
 * Tests the window for adding a user: a search box with a criteria select that looks people up in
 * the directory, a result table, and a form for typing a person by hand. The tests type into the
 * search, pick a result by loginUti, and then check the stored fwa_uti row or the window opened
 * next.
 */
package fr.melveto.fwa.views.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.views.UserView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UserWindowTest extends FwaTestContext {

	private UserView view;
	private UserWindow window;

	@Before
	public void openWindow() {
		view = openView(UserView.class);
		find(view.getFirstComponent(), Button.class, "Ajouter").click();
		window = window(UserWindow.class);
	}

	private Table found() {
		return find(window, Table.class, null);
	}

	private Integer users(String login) {
		return query(Integer.class, "SELECT COUNT(*) FROM fwa_uti WHERE LOGIN_UTI = ?", login);
	}

	@Test
	public void personFoundInTheDirectoryByLoginOrNameIsAdded() {
		TextField search = find(window, TextField.class, null);
		// Search by login: an unknown text gives no result and an exact login gives one.
		type(search, "inconnu");
		assertEquals(0, found().size());
		type(search, "pdurand");
		assertEquals(1, found().size());

		NativeSelect criteria = find(window, NativeSelect.class, null);
		// By name, two letters find nothing and three find two people; the logins are compared
		// sorted, so table order does not matter.
		criteria.setValue("Par nom");
		type(search, "ma");
		assertEquals(0, found().size());
		type(search, "mar");
		assertEquals(List.of("cmartinez", "jmartin"), found().getItemIds().stream().map(id -> found().getContainerProperty(id, "loginUti").getValue()).sorted().toList());
		type(search, "lef");
		found().setValue(item(found(), "loginUti", "hlefevre"));
		// Adding stores the name from the directory, accents kept, and closes the window.
		find(window, Button.class, "Ajouter l’utilisateur").click();
		assertEquals("Lefèvre", query(String.class, "SELECT NOM_UTI FROM fwa_uti WHERE LOGIN_UTI = 'hlefevre'"));
		assertNull(window(UserWindow.class));
	}

	@Test
	public void personAlreadyInTheBaseGetsAnAccountFromTheWindow() {
		type(find(window, TextField.class, null), "jmartin");
		found().setValue(item(found(), "loginUti", "jmartin"));
		// A person already in fwa_uti cannot be added again, but an account can be opened for
		// them, and the account window's caption names the login.
		assertFalse(find(window, Button.class, "Ajouter l’utilisateur").isEnabled());
		find(window, Button.class, "Ajouter un compte").click();
		assertTrue(window(CptWindow.class).getCaption().contains("jmartin"));
	}

	@Test
	public void personTypedByHandNeedsTheRequiredFieldsAndAValidMail() {
		// This Ajouter button switches the window to typing a person by hand.
		find(window, Button.class, "Ajouter").click();
		Button save = find(window, Button.class, "Ajouter l’utilisateur");
		find(window, TextField.class, "Identifiant").setValue("tbernard");
		find(window, TextField.class, "Nom").setValue("Bernard");
		// A save without first name and mail, then one with a malformed mail, must both leave the
		// row unwritten.
		save.click();
		find(window, TextField.class, "Prénom").setValue("Thomas");
		find(window, TextField.class, "Courriel").setValue("pas-un-courriel");
		save.click();
		assertEquals(Integer.valueOf(0), users("tbernard"));

		find(window, TextField.class, "Courriel").setValue("thomas.bernard@fwa.fr");
		// The user is stored only once all fields are filled and the address is valid.
		save.click();
		assertEquals(Integer.valueOf(1), users("tbernard"));
	}
}
