/*
 * Holds the theme's name and the CSS style names the header applies to its bar, submenu rows,
 * title area and highlighted buttons; extending Reindeer also exposes Reindeer's style constants.
 */
package fr.melveto.vaadin.themes;

import com.vaadin.ui.themes.Reindeer;

@SuppressWarnings("serial")
public class ThemeUL extends Reindeer {

	public static final String NAME = "univ-lorraine";
	
	public static final String TOPBAR = "ul-topbar";
	public static final String TOPBAR_WITH_SUBMENU = "ul-topbar-sousmenu";
	public static final String SUBMENU = "ul-sousmenu";
	
	public static final String APPLICATION_TITLE = "application-title";
	public static final String CLICKABLE = "clickable";

	public static final String BUTTON_DOWN = "down";

}
