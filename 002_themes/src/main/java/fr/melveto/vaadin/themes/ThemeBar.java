/*
 * Builds an application header as a vertical layout whose first row is a top bar holding a title
 * area (name and version), a fixed spacer, an expanding page title and then link buttons appended
 * by callers. Buttons tied to a view name are recorded in buttonViews and navigate to that view
 * when clicked. Sub buttons go into one extra row per parent button, kept in subMenus. The
 * constructor registers the bar with the current UI's navigator, so a UI with a navigator must
 * exist first. Before each view change the bar highlights matching buttons and shows, as its
 * second row, the submenu holding the new view.
 */
package fr.melveto.vaadin.themes;

import com.vaadin.event.LayoutEvents;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("serial")
public class ThemeBar extends VerticalLayout implements ViewChangeListener {

	private static final long serialVersionUID = 7839816433840929110L;

	/**
	 * Always the first child of this layout; a submenu row, when shown, is the second.
	 */
	private HorizontalLayout topBar;
	private HorizontalLayout goToIndexLayout;
	private Label appNameLabel;
	private Label appVersionLabel;
	private Label pageTitleLabel;
	/**
	 * Every value is non-null, since only non-null view names are stored.
	 */
	private Map<Button, String> buttonViews;
	/**
	 * Rows are created lazily by getSubMenu and are not children of this layout until a view
	 * change shows one.
	 */
	private Map<Button, HorizontalLayout> subMenus;
	
	public ThemeBar(String appName, String appVersion) {
		buttonViews = new HashMap<Button, String>();
		subMenus = new HashMap<Button, HorizontalLayout>();

		topBar = new HorizontalLayout();
		topBar.setWidth(100, Sizeable.Unit.PERCENTAGE);
		topBar.setStyleName(ThemeUL.TOPBAR);
		addComponent(topBar);

		goToIndexLayout = new HorizontalLayout();
		goToIndexLayout.addStyleName(ThemeUL.APPLICATION_TITLE);
		topBar.addComponent(goToIndexLayout);
		topBar.setComponentAlignment(goToIndexLayout, Alignment.MIDDLE_CENTER);

		appNameLabel = new Label();
		setAppName(appName);
		appNameLabel.addStyleName("h1");
		goToIndexLayout.addComponent(appNameLabel);
		goToIndexLayout.setComponentAlignment(appNameLabel, Alignment.BOTTOM_CENTER);
		
		appVersionLabel = new Label();
		setAppVersion(appVersion);
		// Runs after setAppVersion because that call overwrites the label; outside production mode
		// "1.2" is shown as "v1.2 DEBUG".
		if(!UI.getCurrent().getSession().getService().getDeploymentConfiguration().isProductionMode()){
			appVersionLabel.setValue(appVersionLabel.getValue() + " DEBUG");
		}
		appVersionLabel.setStyleName("light");
		goToIndexLayout.addComponent(appVersionLabel);
		goToIndexLayout.setComponentAlignment(appVersionLabel, Alignment.BOTTOM_CENTER);

		Label spacer = new Label();
		spacer.setWidth(100, Sizeable.Unit.PIXELS);
		topBar.addComponent(spacer);

		pageTitleLabel = new Label();
		pageTitleLabel.addStyleName("h2");
		topBar.addComponent(pageTitleLabel);
		topBar.setComponentAlignment(pageTitleLabel, Alignment.BOTTOM_CENTER);
		// The title takes all spare width, which pushes buttons added later to the right end.
		topBar.setExpandRatio(pageTitleLabel, 1.0f);
		
		// Requires a current UI with its navigator already set.
		UI.getCurrent().getNavigator().addViewChangeListener(this);
	}
	
	public String getAppName() {
		return appNameLabel.getValue();
	}

	public void setAppName(String appName) {
		this.appNameLabel.setValue(appName);
	}
	
	public String getAppVersion() {
		// Returns the displayed text, with its "v" prefix and any " DEBUG" suffix.
		return appVersionLabel.getValue();
	}

	public void setAppVersion(String appVersion) {
		this.appVersionLabel.setValue("v"+appVersion);
	}
	
	public String getPageTitle() {
		return pageTitleLabel.getValue();
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitleLabel.setValue(pageTitle);
	}

	public void addTitleClickListener(LayoutEvents.LayoutClickListener titleClickListener) {
		goToIndexLayout.addLayoutClickListener(titleClickListener);
		// The style marks the title area as clickable for as long as it has at least one listener.
		goToIndexLayout.addStyleName(ThemeUL.CLICKABLE);
	}

	public void removeTitleClickListener(LayoutEvents.LayoutClickListener titleClickListener) {
		goToIndexLayout.removeLayoutClickListener(titleClickListener);
		if(getTitleClickListeners().isEmpty()) {
			goToIndexLayout.removeStyleName(ThemeUL.CLICKABLE);
		}
	}

	public Collection<LayoutEvents.LayoutClickListener> getTitleClickListeners() {
		// Unchecked cast of the listener collection for the layout click event type.
		return (Collection<LayoutEvents.LayoutClickListener>) goToIndexLayout.getListeners(LayoutEvents.LayoutClickEvent.class);
	}
	
	public Button addButton(String label, final String targetViewName) {
		Button newBtn = new Button(label);
		newBtn.addStyleName("link");

		// With a null view name the button neither navigates nor gets highlighted; callers attach
		// their own listeners.
		if(targetViewName != null) {
			buttonViews.put(newBtn, targetViewName);
			newBtn.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = -3895361912394435938L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					UI.getCurrent().getNavigator().navigateTo(targetViewName);
				}
			});
		}
		
		topBar.addComponent(newBtn);
		topBar.setComponentAlignment(newBtn, Alignment.BOTTOM_CENTER);
		return newBtn;
	}
	
	public void removeButton(Button buttonToRemove) {
		topBar.removeComponent(buttonToRemove);
		buttonViews.remove(buttonToRemove);
		subMenus.remove(buttonToRemove);
	}
	
	public Button addSubButton(final Button parentButton, String label, final String targetViewName) {
		Button newBtn = new Button(label);
		newBtn.addStyleName("link");
		
		if(targetViewName != null) {
			buttonViews.put(newBtn, targetViewName);
			Button.ClickListener newClickListener = new Button.ClickListener() {
				private static final long serialVersionUID = -3895361912394435938L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					UI.getCurrent().getNavigator().navigateTo(targetViewName);
				}
			};
			newBtn.addClickListener(newClickListener);
			
			//si le boutton parent n'a pas encore de clickListener associé, on lui en ajoute un
			if(!buttonViews.containsKey(parentButton)) {
				parentButton.addClickListener(newClickListener);
				buttonViews.put(parentButton, targetViewName);
			}
		}
		
		HorizontalLayout subMenu = getSubMenu(parentButton);
		// Inserts just before the trailing spacer: a new row has one component, so the first
		// button goes at index 0, the next at index 1, keeping insertion order.
		subMenu.addComponent(newBtn, subMenu.getComponentCount()-1);
		return newBtn;
	}
	
	public void removeSubButton(Button parentButton, Button buttonToRemove) {
		buttonViews.remove(buttonToRemove);
		// For a parent never seen before this creates and records an empty row.
		getSubMenu(parentButton).removeComponent(buttonToRemove);
	}
	
	private HorizontalLayout getSubMenu(Button parentButton) {
		HorizontalLayout subMenu = subMenus.get(parentButton);
		if(subMenu == null) {
			subMenu = new HorizontalLayout();
			subMenu.setWidth(100, Sizeable.Unit.PERCENTAGE);
			subMenu.addStyleName(ThemeUL.SUBMENU);
			//spacer qui occupe l'espace restant, les boutons sont insérés avant lui
			Label spacer = new Label();
			subMenu.addComponent(spacer);
			subMenu.setExpandRatio(spacer, 1f);
			subMenus.put(parentButton, subMenu);
		}
		return subMenu;
	}

	@Override
	public boolean beforeViewChange(ViewChangeEvent event) {
		// Drops the submenu row shown for the previous view so at most one is displayed.
		if(getComponentCount() > 1) {
			removeComponent(getComponent(1));
		}
		
		//définition des boutons selectionnés dans la topBar
		for(Map.Entry<Button, String> entry : buttonViews.entrySet()) {
			// Buttons for other views lose the highlight, so only buttons for the new view stay
			// down.
			if(entry.getValue().equals(event.getViewName())) {
				entry.getKey().addStyleName(ThemeUL.BUTTON_DOWN);
			} else {
				entry.getKey().removeStyleName(ThemeUL.BUTTON_DOWN);
			}
		}
		
		//ajout des sous menu dans la second barre si nécessaire
		for(Map.Entry<Button, HorizontalLayout> entry : subMenus.entrySet()) {
			Iterator<Component> componentIterator = entry.getValue().getComponentIterator();
			while(componentIterator.hasNext()) {
				Component component = componentIterator.next();
				// Skips the spacer label, which every row has.
				if(component instanceof Button) {
					Button button = (Button) component;
					String buttonView = buttonViews.get(button);
					if(buttonView != null && buttonView.equals(event.getViewName())) {
						entry.getKey().addStyleName(ThemeUL.BUTTON_DOWN);
						addComponent(entry.getValue());
						topBar.removeStyleName(ThemeUL.TOPBAR);
						topBar.addStyleName(ThemeUL.TOPBAR_WITH_SUBMENU);
						// The change is never vetoed; returning here just ends the search.
						return true;
					}
				}
			}
		}
		// No row matched, so the bar goes back to its plain style.
		topBar.removeStyleName(ThemeUL.TOPBAR_WITH_SUBMENU);
		topBar.addStyleName(ThemeUL.TOPBAR);
		return true;
	}

	@Override
	public void afterViewChange(ViewChangeEvent event) {
	}

}
