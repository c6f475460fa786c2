package fr.melveto.fwa.controllers;

import com.vaadin.ui.UI;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * This is the controller class for the main application window.
 */
@Component
public class MainController {
	@Resource
	private transient UserController userController;


	/**
	 * Check if username is allowed to access the view in parameter
	 * 
	 * @param viewname
	 *            view name
	 * @return true if it's allowed false otherwise
	 */
	public boolean canAccessView(String viewname) {
		// Only these three views need admin rights; any other view name, null included, is open to
		// every user.
		if (("applicationView".equals(viewname))
				|| ("messageView".equals(viewname))
				|| ("UserView".equals(viewname))) {
			return userController.isUserAdmin();
		} else {
			return true;
		}
	}

	/**
	 * Navigate to index view
	 */
	public void navigateToIndex() {
		UI.getCurrent().getNavigator().navigateTo("connexion");
	}

}
