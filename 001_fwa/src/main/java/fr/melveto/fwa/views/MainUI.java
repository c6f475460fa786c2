/*
 * Main Vaadin UI. Spring injects it through @Configurable, and init wires it in order: it
 * registers the session, releases this UI's locks when it detaches, maps each @VaadinView name to
 * its bean, and installs a navigator that draws views in the content panel. A view change goes
 * through MainController.canAccessView first. The top bar gets admin menu entries only when the
 * user is an admin at the time the UI is created.
 */
package fr.melveto.fwa.views;

import com.vaadin.annotations.Theme;
import com.vaadin.event.LayoutEvents;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.navigator.ViewProvider;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fr.melveto.fwa.controllers.LockController;
import fr.melveto.fwa.controllers.MainController;
import fr.melveto.fwa.controllers.SessionController;
import fr.melveto.fwa.controllers.UserController;
import fr.melveto.fwa.views.windows.DocumentationWindow;
import fr.melveto.vaadin.themes.ThemeBar;
import fr.melveto.vaadin.themes.ThemeUL;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;

import ru.xpoft.vaadin.VaadinView;

/**
 * UI principale, creee par le servlet Vaadin : la barre du theme, et un navigateur dont les vues
 * sont les beans @VaadinView du contexte Spring (prototypes : une vue neuve a chaque navigation).
 */
@Configurable(preConstruction = true)
@Theme(ThemeUL.NAME)
public class MainUI extends UI {

	private static final long serialVersionUID = 1L;

	@Resource
	private transient ApplicationContext applicationContext;
	@Resource
	private transient MainController mainController;
	@Resource
	private transient UserController userController;
	@Resource
	private transient SessionController sessionController;
	@Resource
	private transient LockController lockController;

	@Override
	protected void init(VaadinRequest request) {
		// Runs once per UI, with the session that is current during init.
		sessionController.registerSession(VaadinSession.getCurrent());
		// Les verrous de l'UI sont liberes quand elle disparait.
		addDetachListener(new DetachListener() {
			private static final long serialVersionUID = 1L;

			public void detach(DetachEvent event) {
				// Every lock recorded for this UI is removed, so a closed tab does not keep
				// records locked.
				for (Object lock : lockController.getUILocks(MainUI.this)) {
					lockController.removeLock(lock);
				}
			}
		});

		VerticalLayout mainLayout = new VerticalLayout();
		Panel content = new Panel();
		// The panel is added to mainLayout only at the end, below the theme bar.
		content.setStyleName("borderless");
		setContent(mainLayout);

		// Maps a view name to its bean name. If two beans declare the same name, the last one read
		// replaces the first.
		final Map<String, String> viewBeans = new HashMap<String, String>();
		for (String beanName : applicationContext.getBeanNamesForAnnotation(VaadinView.class)) {
			viewBeans.put(applicationContext.findAnnotationOnBean(beanName, VaadinView.class).value(), beanName);
		}
		Navigator navigator = new Navigator(this, content);
		navigator.addProvider(new ViewProvider() {
			private static final long serialVersionUID = 1L;

			public String getViewName(String viewAndParameters) {
				// Sans fragment, on arrive sur la vue d'accueil.
				String name = viewAndParameters.isEmpty() ? ConnexionView.NAME : viewAndParameters.split("/", 2)[0];
				// Returning null tells the navigator that this provider has no such view.
				return viewBeans.containsKey(name) ? name : null;
			}

			public View getView(String viewName) {
				// The bean is fetched again on each navigation, so a prototype-scoped view is new
				// every time.
				return (View) applicationContext.getBean(viewBeans.get(viewName));
			}
		});
		navigator.addViewChangeListener(new ViewChangeListener() {
			private static final long serialVersionUID = 1L;

			public boolean beforeViewChange(ViewChangeEvent event) {
				// Returning false cancels the navigation and keeps the current view.
				return mainController.canAccessView(event.getViewName());
			}

			public void afterViewChange(ViewChangeEvent event) {
			}
		});

		ThemeBar themeBar = new ThemeBar(getMessage("application.nom"), getMessage("application.version"));
		themeBar.addTitleClickListener(new LayoutEvents.LayoutClickListener() {
			private static final long serialVersionUID = 1L;

			public void layoutClick(LayoutEvents.LayoutClickEvent event) {
				mainController.navigateToIndex();
			}
		});
		// Checked once, when the UI is built, so a change in admin rights shows only in a new UI.
		if (userController.isUserAdmin()) {
			themeBar.addButton(getMessage("menu.applications"), ApplicationView.NAME);
			themeBar.addButton(getMessage("menu.messages"), MessageView.NAME);
			themeBar.addButton(getMessage("menu.utilisateurs"), UserView.NAME);
		}
		// No view name is given, so this button only opens the documentation window.
		themeBar.addButton(getMessage("linkDoc"), null).addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				addWindow(new DocumentationWindow());
			}
		});
		mainLayout.addComponent(themeBar);
		mainLayout.addComponent(content);
		// UI.doInit navigue ensuite vers l'etat courant du navigateur.
	}

	private String getMessage(String key) {
		return applicationContext.getMessage(key, null, Locale.getDefault());
	}
}
