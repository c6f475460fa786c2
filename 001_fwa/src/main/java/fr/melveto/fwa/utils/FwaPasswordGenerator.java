/*
 * Contract for deriving a password string from a login.
 */
package fr.melveto.fwa.utils;

public interface FwaPasswordGenerator {
	
	public String getPassword(String login);
	
}
