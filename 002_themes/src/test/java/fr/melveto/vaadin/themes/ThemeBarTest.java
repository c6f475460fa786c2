/*
 * Tests the themed top bar on its own, without a servlet container. A session and UI are built by
 * hand, a navigator with three empty views is attached, and the bar is set as the UI's content.
 * The tests add buttons tied to view names and check which buttons are pressed, whether a submenu
 * row appears, where a parent button navigates, and when the title shows as clickable.
 */
package fr.melveto.vaadin.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.event.LayoutEvents;
import com.vaadin.navigator.NavigationStateManager;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class ThemeBarTest {

	private UI ui;
	private ThemeBar bar;

	@Before
	public void setUp() throws Exception {
		// hasLock always answers true, so component code that asserts the session lock runs
		// without taking it.
		VaadinSession session = new VaadinSession(new VaadinServletService(new VaadinServlet(),
				new DefaultDeploymentConfiguration(getClass(), new Properties()))) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean hasLock() {
				return true;
			}
		};
		VaadinSession.setCurrent(session);
		// init is empty because the test builds the content itself.
		ui = new UI() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void init(VaadinRequest request) {
			}
		};
		ui.setSession(session);
		UI.setCurrent(ui);
		// Navigation state is kept in a field instead of the page fragment, so navigateTo works
		// without a browser. getState is what the tests read to see where a click went.
		Navigator navigator = new Navigator(ui, new NavigationStateManager() {
			private static final long serialVersionUID = 1L;
			private String state = "";

			public String getState() {
				return state;
			}

			public void setState(String newState) {
				state = newState;
			}

			public void setNavigator(Navigator navigator) {
			}
		}, new Navigator.ComponentContainerViewDisplay(new VerticalLayout()));
		for (String name : new String[] { "home", "apps", "msgs" }) {
			navigator.addView(name, new EmptyView());
		}
		bar = new ThemeBar("FWA", "1.0");
		ui.setContent(bar);
	}

	@Test
	public void pressedButtonAndSubmenuFollowTheView() {
		Button apps = bar.addButton("Applications", "apps");
		// A null view name makes a parent button, whose children are added with addSubButton.
		Button admin = bar.addButton("Administration", null);
		Button msgs = bar.addSubButton(admin, "Messages", "msgs");

		ui.getNavigator().navigateTo("apps");
		assertTrue(apps.getStyleName().contains(ThemeUL.BUTTON_DOWN));
		// A top-level view shows a single row.
		assertEquals(1, bar.getComponentCount());

		ui.getNavigator().navigateTo("msgs");
		assertFalse(apps.getStyleName().contains(ThemeUL.BUTTON_DOWN));
		assertTrue(msgs.getStyleName().contains(ThemeUL.BUTTON_DOWN));
		assertTrue(admin.getStyleName().contains(ThemeUL.BUTTON_DOWN));
		// A sub-view presses both its own button and its parent's and adds a second row; the first
		// row then takes the submenu style.
		assertEquals(2, bar.getComponentCount());
		assertTrue(bar.getComponent(0).getStyleName().contains(ThemeUL.TOPBAR_WITH_SUBMENU));

		// The parent button goes to its first sub-view.
		ui.getNavigator().navigateTo("home");
		// The parent has no view of its own, so a click navigates to its first sub-button's view.
		admin.click();
		assertEquals("msgs", ui.getNavigator().getState());
		ui.getNavigator().navigateTo("apps");
		// Back on a top-level view, the submenu row goes and the first row returns to the plain
		// top bar style.
		assertEquals(1, bar.getComponentCount());
		assertTrue(bar.getComponent(0).getStyleName().contains(ThemeUL.TOPBAR));
	}

	@Test
	public void aButtonWithoutViewNavigatesNowhere() {
		ui.getNavigator().navigateTo("home");
		Button doc = bar.addButton("Documentation", null);
		doc.click();
		assertEquals("home", ui.getNavigator().getState());
		// A button with no view leaves the navigation state unchanged and is not shown pressed.
		assertFalse(doc.getStyleName().contains(ThemeUL.BUTTON_DOWN));
	}

	@Test
	public void titleIsClickableWhileItHasAListener() {
		// The title is the first component of the bar's first row, and its second component is the
		// version label.
		Component title = ((HorizontalLayout) bar.getComponent(0)).getComponent(0);
		// The label shows v, the version given to the bar, and a mode suffix.
		assertEquals("v1.0 DEBUG", ((Label) ((HorizontalLayout) title).getComponent(1)).getValue());
		LayoutEvents.LayoutClickListener first = event -> { };
		LayoutEvents.LayoutClickListener second = event -> { };
		bar.addTitleClickListener(first);
		bar.addTitleClickListener(second);
		bar.removeTitleClickListener(first);
		// The clickable style stays while any listener remains and goes when the last one is
		// removed.
		assertTrue(title.getStyleName().contains(ThemeUL.CLICKABLE));
		bar.removeTitleClickListener(second);
		assertFalse(title.getStyleName().contains(ThemeUL.CLICKABLE));
	}

	/**
	 * A Label that is also a View, enough for the navigator to show something for each name.
	 */
	private static class EmptyView extends Label implements View {
		private static final long serialVersionUID = 1L;

		@Override
		public void enter(ViewChangeListener.ViewChangeEvent event) {
		}
	}
}
