/*
 * A modal Vaadin window applies one bulk change to the accounts of a single user, across either
 * all of that user's applications or one chosen application. The change can be a new end date (or
 * no end date when "unlimited" is ticked), an in-service or out-of-service status, or both. The
 * constructor builds every widget and wires value-change listeners so that each checkbox enables
 * or disables the fields that depend on it. The save handler collects the target applications,
 * chooses an updateAllCpt overload for each one, notifies the listener and closes the window. Both
 * buttons call the listener without a null check, so setMassiveCptListener must be called before
 * the window is used.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.controllers.FwaCptController;
import fr.melveto.fwa.entities.FwaApp;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

/**
 * Fenetre de modification de masse
 */
@Configurable(preConstruction=true)
@StyleSheet({"massiveEditWindow.css"})
public class MassiveEditUserWindow extends Window {
	
	/**
	 * Listenner lorsque l'edition de masse est enregistree ou annulee
	 */
	public interface MassiveCptListener extends Serializable{
		/**
		 * Called by the save button after every update has run and before the window closes.
		 */
		public abstract void saveEdit();
		/**
		 * Called by the cancel button before closing; no update is made.
		 */
		public abstract void cancelEdit();
	}
	
	private static final long serialVersionUID = 1L;
	// Stays null until setMassiveCptListener is called; both button handlers dereference it.
	private  MassiveCptListener massiveCptListener;
	// Status character sent to updateAllCpt when the "enable" choice is selected.
	@Value("${base.temoinEnService}")
	private transient char TES;
	// Status character sent to updateAllCpt when the "disable" choice is selected.
	@Value("${base.temoinPasService}")
	private transient char TPS;	
	// With preConstruction=true, Spring injects these fields before the constructor body runs,
	// which is why the constructor can already use applicationContext and appController.
	@Resource private transient FwaCptController cptController;
	@Resource private transient FwaAppController appController;
 	@Resource private transient ApplicationContext applicationContext;
 	
 	private ThemeResource saveIcon;
	private ThemeResource cancelIcon;
	private VerticalLayout vLayout;
	private HorizontalLayout dbLayout;
	private CheckBox allAppBox;
	private NativeSelect dbSelect;
	private HorizontalLayout dateLayout;
	private CheckBox enableDateChkBox;
	private CheckBox unlimitedChkBox;
	private DateField dateFinField;
	private HorizontalLayout statusLayout;
	private CheckBox enableStatutChkBox;
	private OptionGroup statusGroup;
	private HorizontalLayout btnLayout;
	private Button okBtn;
	private Button cancelBtn;
	// Display and parse pattern for the end date: day/month/year.
	private static String SIMPLEDATF = "dd/MM/yyyy";
	
	// fwaUti is the user being edited; the listeners capture it to read its login and id at save
	// time.
	public MassiveEditUserWindow(final FwaUti fwaUti) {
		//initialisation des icons
		saveIcon = new ThemeResource("icons/disk.png");
	    cancelIcon = new ThemeResource("icons/cross.png");
		//initialisation des composants
		vLayout=new VerticalLayout();
		dbLayout = new HorizontalLayout();
		allAppBox = new CheckBox();
		dbSelect = new NativeSelect();
		dateLayout = new HorizontalLayout();
		enableDateChkBox = new CheckBox();
		unlimitedChkBox = new CheckBox();
		dateFinField = new DateField();
		statusLayout = new HorizontalLayout();
		enableStatutChkBox = new CheckBox();
		statusGroup = new OptionGroup();
		btnLayout = new HorizontalLayout();
		okBtn = new Button();
		cancelBtn = new Button();
		
		this.setWidth(400, Unit.PIXELS);
		this.setContent(vLayout);
		this.setModal(true);//bloque le reste de l'interface tant que la fenetre est ouverte
		this.setResizable(false);
		this.setCaption(applicationContext.getMessage("massiveEditUserWindow.title", new Object[]{fwaUti.getLoginUti()}, Locale.getDefault()));
		vLayout.setMargin(true);
		vLayout.setSpacing(true);
		
		//Partie base de donnees
		allAppBox.setCaption(applicationContext.getMessage("massiveEditUserWindow.allDb", null, Locale.getDefault()));
		allAppBox.setImmediate(true);
		// Defaults to all applications, so dbSelect also starts disabled below; the listener fires
		// only on later user changes.
		allAppBox.setValue(true);
		allAppBox.addValueChangeListener(new Property.ValueChangeListener() {
					private static final long serialVersionUID = 1L;
				    public void valueChange(Property.ValueChangeEvent event) {
				    	//si c'est toutes les bases
				    	if(allAppBox.getValue()){
				    		dbSelect.setEnabled(false);
				    	} else {
				    		dbSelect.setEnabled(true);
				    	}
				    }
		});
		dbSelect.setImmediate(true);
		dbSelect.setEnabled(false);
		// The save handler casts the selected value to FwaApp, so it relies on this container's
		// item ids being FwaApp objects.
		dbSelect.setContainerDataSource(appController.getAppContainerForUser(fwaUti.getLoginUti()));
		dbSelect.setItemCaptionPropertyId(FwaApp_.codApp.getName());
		// Null selection is refused, so once a default is selected the single-application path
		// always has an application to send.
		dbSelect.setNullSelectionAllowed(false);
		//selectionne la premiere base de donnees
		Utils.selectDefaultOnNativeSelect(dbSelect);

		//Partie date de fin
		enableDateChkBox.setImmediate(true);
		enableDateChkBox.setValue(false);
		enableDateChkBox.setCaption(applicationContext.getMessage("massiveEditUserWindow.date.enable", null, Locale.getDefault()));
		enableDateChkBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {
				//si actif
 		    	if(enableDateChkBox.getValue()){ 		    		
 		    		// Switching to unlimited=true also fires unlimitedChkBox's listener, which
 		    		// clears, disables and un-requires the date field.
 		    		dateFinField.setValue(null);
 		    		unlimitedChkBox.setEnabled(true);
 		    		unlimitedChkBox.setValue(true);
 		    	} else {
 		    		// Setting false fires unlimitedChkBox's listener, which enables the date field
 		    		// and makes it required; the next two lines undo that, so they must come after
 		    		// this call.
 		    		unlimitedChkBox.setValue(false);
 		    		unlimitedChkBox.setEnabled(false);
 		    		dateFinField.setEnabled(false);
 		    		dateFinField.setRequired(false);
 		    	}
 		    }
		});		
		unlimitedChkBox.setImmediate(true);
		unlimitedChkBox.setEnabled(false);
		unlimitedChkBox.setValue(false);
		unlimitedChkBox.setCaption(applicationContext.getMessage("massiveEditUserWindow.unlimited", null, Locale.getDefault()));
		unlimitedChkBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {
				//si actif
				if(unlimitedChkBox.getValue()){ 		    		
					dateFinField.setValue(null);
					dateFinField.setEnabled(false);
					dateFinField.setRequired(false);
 		    	} else {		    		 		    		
 		    		dateFinField.setEnabled(true);
 		    		dateFinField.setRequired(true);
 		    	}
 		    }
		});
		dateFinField.setImmediate(true);
		dateFinField.setEnabled(false);
		dateFinField.setDateFormat(SIMPLEDATF);
		dateFinField.setParseErrorMessage(applicationContext.getMessage("massiveEditUserWindow.date.error.format", null, Locale.getDefault()));
		// Dates before now are rejected and show the out-of-range message.
		dateFinField.setRangeStart(new Date());
		dateFinField.setDateOutOfRangeMessage(applicationContext.getMessage("massiveEditUserWindow.date.error.range", null, Locale.getDefault()));

		//Partie statut
		enableStatutChkBox.setImmediate(true);
		enableStatutChkBox.setValue(false);
		enableStatutChkBox.setCaption(applicationContext.getMessage("massiveEditUserWindow.enable", null, Locale.getDefault()));
		enableStatutChkBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {
				//si le statut est pris en compte
 		    	if(enableStatutChkBox.getValue()){		    		 		    		
 		    		statusGroup.setEnabled(true);
 		    	} else {		    		
 		    		statusGroup.setEnabled(false);
 		    	}
 		    }
		});		
		//Les choix du statut
		String [] choix =  new String[]{
				applicationContext.getMessage("userView.user.enable", null, Locale.getDefault()),
				applicationContext.getMessage("userView.user.disable", null, Locale.getDefault())
		};
		statusGroup.setImmediate(true);
		statusGroup.setEnabled(false);
		statusGroup.setNullSelectionAllowed(false);
		//Changement des libelles
		for (int i =0 ; i < choix.length; i++){
			statusGroup.addItem(choix[i]);
			statusGroup.setItemCaption(choix[i],choix[i]);
		}
		// Defaults to the first choice, "enable".
		statusGroup.setValue(choix[0]);

		okBtn.setCaption(applicationContext.getMessage("massiveEditUserWindow.save", null, Locale.getDefault()));
		okBtn.setIcon(saveIcon);
		okBtn.setImmediate(true);
		okBtn.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 1L;
				public void buttonClick(Button.ClickEvent event) {
		    		//si la date de fin n'est pas valide
		    		if(dateFinField.isRequired() && (dateFinField.getValue() == null)){
		    			Notification.show(applicationContext.getMessage("massiveEditUserWindow.date.error", null, Locale.getDefault()), Notification.Type.WARNING_MESSAGE);
		    		} else {
		    			//recupere la ou les bases
		    			List<FwaApp> apps = new ArrayList<FwaApp>();
		    			// The all-applications case asks appController for the list again instead
		    			// of reading the select's container.
		    			if(allAppBox.getValue()){
		    				apps = appController.getAppForUser(fwaUti.getLoginUti());
		    			} else {
		    				apps.add((FwaApp) dbSelect.getValue());
		    			}
		    			
		    			// '\0' means "leave status unchanged"; it stays so when status is disabled
		    			// or the selected value matches neither message.
		    			char tes = '\0';
		    			
		    			//recupere le statut
						if(enableStatutChkBox.getValue()){									  													
							if(statusGroup.getValue().equals(applicationContext.getMessage("userView.user.enable", null, Locale.getDefault()))){
								tes =	TES;
							} 
							if(statusGroup.getValue().equals(applicationContext.getMessage("userView.user.disable", null, Locale.getDefault()))){
								tes =	TPS;
							} 
						}
		    			// Per application: status and date call the four-argument overload; status
		    			// alone calls the three-argument status overload; date alone calls the
		    			// date overload. Neither calls nothing. Example: date enabled, unlimited
		    			// ticked, status off gives tes='\0', so updateAllCpt(null, idUti, codApp)
		    			// runs for each application.
		    			for (FwaApp app : apps) {
		    				if(tes != '\0'){
				    			if(enableDateChkBox.getValue()){ 		    				
				    				cptController.updateAllCpt(tes, dateFinField.getValue(), fwaUti.getIdUti(), app.getCodApp()); 				    				
				    			} else {			
				    				cptController.updateAllCpt(tes, fwaUti.getIdUti(), app.getCodApp()); 
				    			}
		    				}				    			
			    			if(tes == '\0'){
			    				if(enableDateChkBox.getValue()){ 
				    				cptController.updateAllCpt(dateFinField.getValue(),fwaUti.getIdUti(), app.getCodApp()); 
			    				}
			    			}
						}
						//permet de notifier le listener (le dialog) que c'est bon et de fermer la fenetre ouverte
						massiveCptListener.saveEdit();
		    			close();
					}
		    	}
			});
		
		cancelBtn.setCaption(applicationContext.getMessage("massiveEditUserWindow.cancel", null, Locale.getDefault()));
		cancelBtn.setImmediate(true);
		cancelBtn.setIcon(cancelIcon);
		cancelBtn.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 1L;
				public void buttonClick(Button.ClickEvent event) {
					//permet de notifier le listener (le dialog) de l'annulation et de fermer la fenetre ouverte
					massiveCptListener.cancelEdit();
		    		close();
					}
			});
		
		//ajout des elements
		dbLayout.addComponent(allAppBox);
		dbLayout.addComponent(dbSelect);
		dbLayout.setSizeFull();
		dbLayout.setComponentAlignment(dbSelect, Alignment.MIDDLE_RIGHT);
		vLayout.addComponent(dbLayout);
		
		dateLayout.addComponent(enableDateChkBox);		
		dateLayout.addComponent(unlimitedChkBox);
		dateLayout.addComponent(dateFinField);
		dateLayout.setComponentAlignment(unlimitedChkBox, Alignment.MIDDLE_RIGHT);
		dateLayout.setComponentAlignment(dateFinField, Alignment.MIDDLE_RIGHT);
		dateLayout.setSizeFull();
		vLayout.addComponent(dateLayout);
		
		statusLayout.addComponent(enableStatutChkBox);
		statusLayout.addComponent(statusGroup);
		statusLayout.setComponentAlignment(statusGroup, Alignment.MIDDLE_RIGHT);
		statusLayout.setSizeFull();
		vLayout.addComponent(statusLayout);
		
		btnLayout.addComponent(okBtn);
		btnLayout.addComponent(cancelBtn);
		btnLayout.setSizeFull();
		btnLayout.setSpacing(true);
		btnLayout.setMargin(true);
		btnLayout.setComponentAlignment(okBtn, Alignment.MIDDLE_CENTER);
		btnLayout.setComponentAlignment(cancelBtn, Alignment.MIDDLE_CENTER);
		vLayout.addComponent(btnLayout);
		
	}

	// Must be called before the window is shown; both buttons notify this listener.
	public void setMassiveCptListener(
			MassiveCptListener massiveCptListener) {
		this.massiveCptListener = massiveCptListener;
	}
}
