package fr.melveto.fwa.views.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.controllers.SessionController;
import fr.melveto.fwa.views.UserView;

import java.util.Date;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;

public class CptWindowTest extends FwaTestContext {

	@Resource private SessionController sessionController;

	private UserView view;

	@Before
	public void openJmartin() {
		view = openUserView("jmartin");
	}

	private Table accounts() {
		return find(view.getSecondComponent(), Table.class, null);
	}

	private Integer count(String login) {
		return query(Integer.class, "SELECT COUNT(*) FROM fwa_cpt WHERE LOGIN_CPT = ?", login);
	}

	@Test
	public void newAccountIsStoredEncryptedThenEditedThenDeleted() {
		find(view.getSecondComponent(), Button.class, "Ajouter").click();
		CptWindow window = window(CptWindow.class);
		find(window, TextField.class, null).setValue("harp_jm2");
		find(window, Button.class, "Enregistrer").click();
		assertEquals(Integer.valueOf(0), count("harp_jm2"));

		find(window, PasswordField.class, null).setValue("S3cret!");
		NativeSelect apps = find(window, NativeSelect.class, null);
		apps.setValue(item(apps, null, "HARPEGE"));
		all(window, CheckBox.class, null).get(1).setValue(false);
		Date end = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		find(window, DateField.class, null).setValue(end);
		find(window, Button.class, "Enregistrer").click();
		assertEquals("S3cret!", password("harp_jm2"));
		assertNotNull(query(Date.class, "SELECT DAT_FIN_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2'"));

		NativeSelect shown = find(view.getSecondComponent(), NativeSelect.class, "Application");
		shown.setValue(item(shown, null, "Harpège"));
		accounts().setValue(item(accounts(), "id.loginCpt", "harp_jm2"));
		find(view.getSecondComponent(), Button.class, "Modifier").click();
		window = window(CptWindow.class);
		find(window, PasswordField.class, null).setValue("Nouveau1");
		all(window, CheckBox.class, null).get(1).setValue(true);
		all(window, CheckBox.class, null).get(2).setValue(false);
		find(window, Button.class, "Enregistrer").click();
		assertEquals("Nouveau1", password("harp_jm2"));
		assertNull(query(Date.class, "SELECT DAT_FIN_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2'"));
		assertEquals("N", query(String.class, "SELECT TES_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2'"));

		accounts().setValue(item(accounts(), "id.loginCpt", "harp_jm2"));
		find(view.getSecondComponent(), Button.class, "Supprimer").click();
		find(window(ConfirmWindow.class), Button.class, "Oui").click();
		assertEquals(Integer.valueOf(0), count("harp_jm2"));
		assertEquals(1, accounts().size());
	}

	@Test
	public void aSecondUiIsRefusedWhileOneEditsTheUsersAccounts() {
		sessionController.registerSession(ui.getSession());
		accounts().setValue(item(accounts(), "id.loginCpt", "apo_jmartin"));
		find(view.getSecondComponent(), Button.class, "Modifier").click();
		CptWindow window = window(CptWindow.class);
		UI first = ui;

		UI second = newUi();
		UserView other = openUserView("jmartin");
		find(other.getSecondComponent(), Button.class, "Modification massive").click();
		assertNull(window(MassiveEditUserWindow.class));

		UI.setCurrent(first);
		find(window, Button.class, "Annuler").click();
		UI.setCurrent(second);
		find(other.getSecondComponent(), Button.class, "Modification massive").click();
		assertNotNull(window(MassiveEditUserWindow.class));
	}
}
