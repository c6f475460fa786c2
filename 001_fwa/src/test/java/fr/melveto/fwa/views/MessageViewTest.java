/*
 * Drives the messages view: a form with text and start and end dates, buttons to save, start a new
 * message and delete, and a table of existing messages selected by their libMsg text. Results are
 * counted in fwa_msg and fwa_not_msg with SQL, where count() adds the given clause.
 */
package fr.melveto.fwa.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;

import fr.melveto.fwa.FwaTestContext;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class MessageViewTest extends FwaTestContext {

	private static final long DAY = 24 * 3600 * 1000L;
	private MessageView view;

	@Before
	public void openView() {
		view = openView(MessageView.class);
	}

	private void fill(String text, Date start, Date end) {
		find(view, TextArea.class, "Message").setValue(text);
		find(view, DateField.class, "Début").setValue(start);
		find(view, DateField.class, "Fin").setValue(end);
		find(view, Button.class, "Enregistrer").click();
	}

	private Integer count(String where) {
		// The condition is pasted into the SQL as it is, and only literal clauses from these tests
		// go through it.
		return query(Integer.class, "SELECT COUNT(*) FROM fwa_msg WHERE " + where);
	}

	@Test
	public void newMessageIsSavedForTheChosenApplication() {
		find(view, Button.class, "Nouveau message").click();
		NativeSelect apps = find(view, NativeSelect.class, "Application");
		// The application is picked in the form's select by its caption before the form is filled.
		apps.setValue(item(apps, null, "Sifac"));
		Date now = new Date();
		fill("Sifac fermé lundi", now, new Date(now.getTime() + DAY));
		assertEquals(Integer.valueOf(1), count("COD_APP = 'SIFAC' AND LIB_MSG = 'Sifac fermé lundi'"));
	}

	@Test
	public void messageIsRefusedWithoutTextOrWithEndBeforeStartOrPast() {
		find(view, Button.class, "Nouveau message").click();
		Date now = new Date();
		// Three refused saves: empty text, an end one hour (3,600,000 ms) before the start, and a
		// period wholly in the past.
		fill("", now, new Date(now.getTime() + DAY));
		fill("Texte", now, new Date(now.getTime() - 3600000));
		fill("Texte", new Date(now.getTime() - 2 * DAY), new Date(now.getTime() - DAY));
		// The check expects exactly three rows in the whole table, so none of the three refused
		// saves may add one.
		assertEquals(Integer.valueOf(3), count("1 = 1"));
	}

	@Test
	public void editedMessageIsSavedAndDeletedOneTakesItsDismissalsAlong() {
		Table table = find(view, Table.class, null);
		// Selecting a row loads it into the form, so the following save updates message 2 instead
		// of inserting a new one.
		table.setValue(item(table, "libMsg", "Nouvelle version d'Harpège en service."));
		fill("Harpège 2 en service.", new Date(), new Date(System.currentTimeMillis() + DAY));
		assertEquals(Integer.valueOf(1), count("NUM_MSG = 2 AND LIB_MSG = 'Harpège 2 en service.'"));

		// Dismissals of message 1 by users 2 and 1 are inserted so the delete can be seen to take
		// them too. The final count of zero over all of fwa_not_msg requires both to go.
		jdbc.update("INSERT INTO fwa_not_msg VALUES (2, 1), (1, 1)");
		table = find(view, Table.class, null);
		table.setValue(item(table, "libMsg", "Maintenance d'Apogée samedi de 8h à 12h."));
		find(view, Button.class, "Supprimer").click();
		assertEquals(Integer.valueOf(0), count("NUM_MSG = 1"));
		assertEquals(Integer.valueOf(0), query(Integer.class, "SELECT COUNT(*) FROM fwa_not_msg"));
	}

	@Test
	public void newMessageAfterAnEditIsSavedAndNewLeavesNothingToDelete() {
		Table table = find(view, Table.class, null);
		table.setValue(item(table, "libMsg", "Nouvelle version d'Harpège en service."));
		fill("Harpège 2 en service.", new Date(), new Date(System.currentTimeMillis() + DAY));
		// After an edit, New must clear the form, so the next save inserts a second message and
		// leaves the edited one as it was.
		find(view, Button.class, "Nouveau message").click();
		fill("Sifac fermé lundi", new Date(), new Date(System.currentTimeMillis() + DAY));
		assertEquals(Integer.valueOf(1), count("LIB_MSG = 'Sifac fermé lundi'"));
		assertEquals(Integer.valueOf(1), count("LIB_MSG = 'Harpège 2 en service.'"));

		table.setValue(item(table, "libMsg", "Migration d'Apogée terminée."));
		// Choosing a row and then New leaves nothing selected, so Delete is disabled.
		find(view, Button.class, "Nouveau message").click();
		assertFalse(find(view, Button.class, "Supprimer").isEnabled());
	}
}
