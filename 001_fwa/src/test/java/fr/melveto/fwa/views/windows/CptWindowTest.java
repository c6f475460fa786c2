/*
 * Tests the account editing window opened from the user view, and the locks that keep two UIs from
 * editing one user's accounts together. The view is opened on one user, and the window's fields
 * are reached by type and by position. Saves are checked in fwa_cpt. The lock tests switch
 * UI.current between UIs, since the lock holder is taken from the current UI. The last test checks
 * how an account's composite key is derived.
 */
package fr.melveto.fwa.views.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import fr.melveto.fwa.controllers.LockController;
import fr.melveto.fwa.controllers.SessionController;
import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.repositories.FwaAppRepository;
import fr.melveto.fwa.views.UserView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class CptWindowTest extends FwaTestContext {

	@Resource private SessionController sessionController;
	@Resource private FwaAppRepository appRepository;

	private UserView view;

	@Before
	public void openJmartin() {
		view = openUserView("jmartin");
	}

	private Table accounts() {
		return find(view.getSecondComponent(), Table.class, null);
	}

	private Integer count(String login) {
		// Counts accounts with this login through a bound parameter.
		return query(Integer.class, "SELECT COUNT(*) FROM fwa_cpt WHERE LOGIN_CPT = ?", login);
	}

	@Test
	public void newAccountIsStoredEncryptedThenEditedThenDeleted() {
		find(view.getSecondComponent(), Button.class, "Ajouter").click();
		CptWindow window = window(CptWindow.class);
		find(window, TextField.class, null).setValue("harp_jm2");
		find(window, Button.class, "Enregistrer").click();
		// A login alone is refused, and no row is written.
		assertEquals(Integer.valueOf(0), count("harp_jm2"));

		find(window, PasswordField.class, null).setValue("S3cret!");
		NativeSelect apps = find(window, NativeSelect.class, null);
		apps.setValue(item(apps, null, "HARPEGE"));
		// The second check box is set off, which lets the end date set below be stored.
		all(window, CheckBox.class, null).get(1).setValue(false);
		Date end = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		find(window, DateField.class, null).setValue(end);
		find(window, Button.class, "Enregistrer").click();
		// The password helper reads back the stored password, which must equal the typed one.
		assertEquals("S3cret!", password("harp_jm2"));
		assertNotNull(query(Date.class, "SELECT DAT_FIN_CPT FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2'"));

		NativeSelect shown = find(view.getSecondComponent(), NativeSelect.class, "Application");
		// The accounts table is switched to the new account's application so that account can be
		// selected.
		shown.setValue(item(shown, null, "Harpège"));
		accounts().setValue(item(accounts(), "id.loginCpt", "harp_jm2"));
		find(view.getSecondComponent(), Button.class, "Modifier").click();
		window = window(CptWindow.class);
		find(window, PasswordField.class, null).setValue("Nouveau1");
		// Ticking the second box clears the end date, and unticking the third stores status N, as
		// the assertions below check.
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
		// After the delete, one account is left in the table for this application.
		assertEquals(1, accounts().size());
	}

	@Test
	public void aSecondUiIsRefusedWhileOneEditsTheUsersAccounts() {
		// The session is registered so the session controller can report this UI as active and its
		// lock counts as held.
		sessionController.registerSession(ui.getSession());
		accounts().setValue(item(accounts(), "id.loginCpt", "apo_jmartin"));
		// Opening an account for edit takes the lock on this user's accounts for the first UI.
		find(view.getSecondComponent(), Button.class, "Modifier").click();
		CptWindow window = window(CptWindow.class);
		UI first = ui;

		UI second = newUi();
		UserView other = openUserView("jmartin");
		find(other.getSecondComponent(), Button.class, "Modification massive").click();
		// The massive edit window is refused while the first UI holds the lock.
		assertNull(window(MassiveEditUserWindow.class));

		// Cancel runs as the first UI, the holder, so its release applies. The second UI then
		// retries and gets the window.
		UI.setCurrent(first);
		find(window, Button.class, "Annuler").click();
		UI.setCurrent(second);
		find(other.getSecondComponent(), Button.class, "Modification massive").click();
		assertNotNull(window(MassiveEditUserWindow.class));
	}

	@Test
	public void twoUisAskingAFreeLockAtOnceGetItOnce() throws Exception {
		sessionController.registerSession(ui.getSession());
		// Both look at the lock before either takes it, as two requests at the same moment can.
		CyclicBarrier together = new CyclicBarrier(2);
		// A separate LockController whose session controller makes each caller wait at the barrier
		// inside the holder check. Both threads therefore see the old lock before either one
		// replaces it.
		LockController locks = new LockController();
		ReflectionTestUtils.setField(locks, "sessionController", new SessionController() {
			@Override
			public boolean isUIStillActive(UI holder) {
				try {
					// If only one caller ever reaches the check, the wait times out after one
					// second and the exception is ignored, so that caller carries on alone.
					together.await(1, TimeUnit.SECONDS);
				} catch (Exception alone) {
				}
				return sessionController.isUIStillActive(holder);
			}
		});
		UI[] uis = { ui, newUi() };
		// The first lock is taken while this closed UI is current, so later holder checks run and
		// find it inactive.
		UI closed = newUi();
		closed.close();
		Object account = new Object();
		// Left by a closed UI: free for the others.
		locks.getLock(account);

		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> got = new ArrayList<>();
		for (UI own : uis) {
			got.add(threads.submit(() -> {
				// Each thread makes its own UI current, since UI.current is kept per thread and
				// getLock takes the holder from it.
				UI.setCurrent(own);
				return locks.getLock(account);
			}));
		}
		// Exactly one of the two calls must return true; each get blocks until its thread is done.
		assertNotEquals(got.get(0).get(), got.get(1).get());
		threads.shutdown();
	}

	@Test
	public void accountKeyFollowsItsApplicationAndUserBeforeItIsSet() {
		FwaCpt cpt = new FwaCpt();
		// Setting the application fills the key's application code before any id is set, and a
		// null user leaves the user id at 0.
		cpt.setFwaApp(appRepository.findById("HARPEGE").get());
		cpt.setFwaUti(null);
		assertEquals("HARPEGE", cpt.getId().getCodApp());
		assertEquals(0, cpt.getId().getIdUti());
	}
}
