/*
 * Starts a MainUI by hand on the test session and checks what the bar and navigator offer each
 * kind of user, and that locks taken while the UI is current go when it detaches. start() binds
 * the UI to the current session and makes it current before doInit, so code run during init finds
 * both.
 */
package fr.melveto.fwa.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.controllers.LockController;
import fr.melveto.fwa.views.windows.DocumentationWindow;
import fr.melveto.fwa.views.windows.UserMsgWindow;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.userdetails.UserDetails;

public class MainUITest extends FwaTestContext {

	@Resource private LockController lockController;

	private MainUI start() {
		MainUI main = new MainUI();
		main.setSession(VaadinSession.getCurrent());
		UI.setCurrent(main);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Vaadin's doInit reads the page location from the v-loc parameter, so the mock request
		// supplies one.
		request.setParameter("v-loc", "http://localhost:8080/fwa/");
		// UI id 1 and no embed id; the service is the one behind the current session.
		main.doInit(new VaadinServletRequest(request,
				(VaadinServletService) VaadinSession.getCurrent().getService()), 1, null);
		return main;
	}

	@Test
	public void adminGetsTheBarWithTheAdminViewsAndTheHomeView() {
		MainUI main = start();
		assertTrue(main.getNavigator().getCurrentView() instanceof ConnexionView);
		assertNotNull(find(main, Button.class, "Utilisateurs"));
		// With no signIn call, the session's user is admin, which gives this test the admin bar.
		assertEquals("admin", ((UserDetails) main.getSession().getAttribute(UserDetails.class)).getUsername());

		find(main, Button.class, "Utilisateurs").click();
		assertTrue(main.getNavigator().getCurrentView() instanceof UserView);
		find(main, Button.class, "Documentation").click();
		// The documentation button opens a DocumentationWindow on the UI.
		assertTrue(main.getWindows().stream().anyMatch(w -> w instanceof DocumentationWindow));
	}

	@Test
	public void plainUserHasNoAdminButtonAndCannotReachAdminViews() {
		signIn("jmartin");
		MainUI main = start();
		assertTrue(main.getWindows().stream().anyMatch(w -> w instanceof UserMsgWindow));
		assertNull(find(main, Button.class, "Utilisateurs"));
		// Asking for an admin view by name still leaves the plain user on the connection view.
		main.getNavigator().navigateTo(UserView.NAME);
		assertTrue(main.getNavigator().getCurrentView() instanceof ConnexionView);
	}

	@Test
	public void aClosedUiReleasesItsLocks() {
		MainUI main = start();
		// getLock records the lock against the current UI, which start() set to main, and detach
		// must drop it.
		lockController.getLock("compte");
		assertEquals(1, lockController.getUILocks(main).size());
		main.detach();
		assertTrue(lockController.getUILocks(main).isEmpty());
	}
}
