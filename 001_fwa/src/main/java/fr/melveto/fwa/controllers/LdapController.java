/*
 * Searches the directory for users by login or by name. A configured business-category filter is
 * passed through when it is set, and a blank filter searches without one.
 */
package fr.melveto.fwa.controllers;

import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.repositories.LdapRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LdapController {

	@Resource
	private transient LdapRepository ldapRepository;

	@Value("${ldap.businessCategories}")
	private transient String BUSINESS_CATEGORIES;

	public FwaUti getUtiFromLogin(String loginUti) {
		List<FwaUti> liste = new ArrayList<>();
		// A property that is empty or only whitespace becomes a null filter rather than an empty
		// string.
		if (BUSINESS_CATEGORIES.trim().isEmpty()) {
			liste = ldapRepository.getUtiFrom(null, loginUti,
					null);
		} else {
			liste = ldapRepository.getUtiFrom(null, loginUti,
					BUSINESS_CATEGORIES);
		}
		// When several entries match, only the first is kept; with no match the result is null.
		if (liste != null && liste.size() >= 1) {
			return liste.get(0);
		}
		return null;
	}

	public List<FwaUti> getUtiFromName(String nom) {
		List<FwaUti> liste = null;
		if (BUSINESS_CATEGORIES.trim().isEmpty()) {
			liste = ldapRepository.getUtiFrom(nom, null, null);
		} else {
			liste = ldapRepository.getUtiFrom(nom, null,
					BUSINESS_CATEGORIES);
		}
		// Callers always get a list: a null repository result becomes an empty list.
		if (liste == null) {
			return new ArrayList<>();
		}
		return liste;
	}
}
