/*
 * Tests the window that changes the end date and status of many accounts of one user at once,
 * opened from the user view on user id 2. accounts() renders each of that user's accounts in one
 * application as its status and end date, ordered by login, so a whole application can be compared
 * as one list.
 */
package fr.melveto.fwa.views.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.OptionGroup;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.views.UserView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MassiveEditUserWindowTest extends FwaTestContext {

	private MassiveEditUserWindow window;

	@Before
	public void openWindow() {
		UserView view = openUserView("jmartin");
		find(view.getSecondComponent(), Button.class, "Modification massive").click();
		window = window(MassiveEditUserWindow.class);
	}

	private CheckBox box(String caption) {
		return find(window, CheckBox.class, caption);
	}

	private List<String> accounts(String codApp) {
		// Each row becomes the status, a space, and the end date, or a dash when there is none.
		// LocalDate.toString gives the same year-month-day form as DATE, so expected rows can be
		// built from it.
		return jdbc.queryForList(
				"SELECT CONCAT(TES_CPT, ' ', COALESCE(DATE(DAT_FIN_CPT), '-')) FROM fwa_cpt WHERE ID_UTI = 2 AND COD_APP = ? ORDER BY LOGIN_CPT",
				String.class, codApp);
	}

	@Test
	public void oneApplicationGetsAnEndDateAndAStatus() {
		List<String> before = accounts("HARPEGE");
		// Unticking all applications lets the select pick the single application the change
		// applies to.
		box("Toutes les applications").setValue(false);
		NativeSelect apps = find(window, NativeSelect.class, null);
		apps.setValue(item(apps, null, "HARPEGE"));
		box("Modifier la date de fin").setValue(true);
		box("Illimité").setValue(false);
		// Asking to change the end date with unlimited off and no date leaves the accounts as they
		// were.
		find(window, Button.class, "Enregistrer").click();
		assertEquals(before, accounts("HARPEGE"));

		LocalDate end = LocalDate.now().plusMonths(6);
		find(window, DateField.class, null).setValue(java.sql.Date.valueOf(end));
		// The browser sends the box at once, so the status choice opens as it is ticked.
		assertTrue(box("Actif").isImmediate());
		box("Actif").setValue(true);
		find(window, OptionGroup.class, null).setValue("Désactiver");
		find(window, Button.class, "Enregistrer").click();
		// Only the chosen application changes: its one account gets the date and status N, while
		// the other application's rows stay as they were.
		assertEquals(List.of("N " + end), accounts("HARPEGE"));
		assertEquals(List.of("O -", "O 2019-12-31", "N -"), accounts("APOGEE"));
	}

	@Test
	public void allApplicationsGetUnlimitedWithoutTouchingTheStatus() {
		box("Modifier la date de fin").setValue(true);
		// With all applications and only the end date change ticked, every end date is cleared and
		// the statuses are untouched.
		find(window, Button.class, "Enregistrer").click();
		assertEquals(List.of("O -", "O -", "N -"), accounts("APOGEE"));
		assertEquals(List.of("O -"), accounts("HARPEGE"));
	}
}
