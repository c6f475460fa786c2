/*
 * Returns an empty string for every login, whatever is passed.
 */
package fr.melveto.fwa.utils;

public class FwaPasswordGeneratorDefImpl implements FwaPasswordGenerator{
	
	@Override
	public String getPassword(String login) {
		
		return "";
	}
}
