/*
 * Drives the applications view through its table, date fields, check box and buttons, then checks
 * the fwa_app rows directly with SQL. Each step picks an application row by its libApp caption,
 * fills the closure start and end, and saves. The assertions then read the stored columns to see
 * whether the save went through.
 */
package fr.melveto.fwa.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Table;

import fr.melveto.fwa.FwaTestContext;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class ApplicationViewTest extends FwaTestContext {

	/**
	 * One day in milliseconds: 24 × 3600 is 86,400 in int, then × 1000L is 86,400,000 in long
	 * arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private ApplicationView view;

	@Before
	public void openView() {
		view = openView(ApplicationView.class);
	}

	private void choose(String libApp) {
		Table table = find(view, Table.class, null);
		table.setValue(item(table, "libApp", libApp));
	}

	private void save(Date start, Date end) {
		find(view, DateField.class, "Début de fermeture").setValue(start);
		find(view, DateField.class, "Fin de fermeture").setValue(end);
		find(view, Button.class, "Enregistrer").click();
	}

	@Test
	public void closurePeriodIsSavedThenClearedAndServiceMarkFollowsTheBox() {
		choose("Harpège");
		Date start = new Date(System.currentTimeMillis() + DAY);
		save(start, new Date(start.getTime() + DAY));
		// Compared in whole minutes: integer division by 60,000 drops seconds and milliseconds, so
		// 125,000 ms and 120,000 ms both give 2, and a stored value without them still matches.
		assertEquals(start.getTime() / 60000, query(Date.class, "SELECT DAT_DEB_CLO_APP FROM fwa_app WHERE COD_APP = 'HARPEGE'").getTime() / 60000);

		choose("Harpège");
		find(view, Button.class, "Supprimer la fermeture").click();
		assertNull(query(Date.class, "SELECT DAT_FIN_CLO_APP FROM fwa_app WHERE COD_APP = 'HARPEGE'"));

		choose("Sifac");
		find(view, CheckBox.class, "En service").setValue(true);
		// Both dates left empty is accepted, unlike the single date refused in the other test, so
		// the status box alone is saved.
		save(null, null);
		assertEquals("O", query(String.class, "SELECT TES_APP FROM fwa_app WHERE COD_APP = 'SIFAC'"));
	}

	@Test
	public void closurePeriodIsRefusedWithOneDateOrEndBeforeStartOrEndPast() {
		choose("Apogée");
		Date now = new Date();
		save(new Date(now.getTime() + DAY), null);
		save(new Date(now.getTime() + 2 * DAY), new Date(now.getTime() + DAY));
		save(new Date(now.getTime() - 2 * DAY), new Date(now.getTime() - DAY));
		// Three refusals: a start with no end, an end a day before its start, and a period wholly
		// in the past. The count covers every application, so any one accepted save would make it
		// non-zero.
		assertEquals(Integer.valueOf(0), query(Integer.class, "SELECT COUNT(*) FROM fwa_app WHERE DAT_DEB_CLO_APP IS NOT NULL"));
	}
}
