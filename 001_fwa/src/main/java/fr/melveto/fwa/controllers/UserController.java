package fr.melveto.fwa.controllers;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;

/**
 * This controller contains methods that can be called from the views to get data about the current user.
 *
 */
@Component
public class UserController {
	@Resource
	private transient ApplicationContext applicationContext;

	@Resource
	private transient UserDetailsService userDetailsService;

	@Resource
	private transient FwaAdmController admController;

	/**
	 * @return L'objet auth.
	 */
	public Authentication getCurrentAuthentication() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	/**
	 * @return L'objet user details a partir de l'objet auth.
	 */
	public UserDetails getCurrentUser() {
		// Assumes the principal is a UserDetails; any other principal type makes this cast fail.
		return (UserDetails)getCurrentAuthentication().getPrincipal();
	}

	/**
	 * @return L'identidiant du user courant.
	 */
	public String getCurrentUserName() {
		// The authenticated name is the login checked for admin rights in isUserAdmin.
		return getCurrentAuthentication().getName();
	}

	/**
	 * @return True si le current user est admin.
	 */
	public boolean isUserAdmin() {
		// Admin status is looked up by login on each call.
		return admController.isAdmin(getCurrentUserName());
	}
}
