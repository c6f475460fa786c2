/*
 * Shows a split panel with a table of applications on the left and a detail form on the right,
 * where the user sets or clears a closure period (start and end date-time) and an in-service flag
 * for the selected application. init runs once after Spring injection and builds every component
 * and listener; enter then puts the table layout and the details layout into the two panes.
 * Selecting a row points the shared selectedAppItem at that row's bean and rebuilds the details
 * pane through createDetailslayout. Save and delete write that bean through appController, reload
 * appContainer and re-bind the table with customTable.
 */
package fr.melveto.fwa.views;

import com.vaadin.data.Property;
import com.vaadin.data.fieldgroup.BeanFieldGroup;
import com.vaadin.data.fieldgroup.FieldGroup;
import com.vaadin.data.fieldgroup.PropertyId;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.entities.FwaApp;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.utils.Utils;

import java.util.Date;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.xpoft.vaadin.VaadinView;

/**
 * Prototype scope makes Spring build a new instance on each lookup, so the selection and form
 * state held in these fields belong to one view instance.
 */
@Component
@Scope("prototype")
@VaadinView(ApplicationView.NAME)

public class ApplicationView extends HorizontalSplitPanel implements View{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used by the VaadinView annotation as the navigator name of this view.
	 */
	public static final String NAME = "applicationView";
	
	/* log */
	private final Log logger = LogFactory.getLog(getClass());
	@Resource private transient ApplicationContext applicationContext;
	@Resource private transient FwaAppController appController;

	// Datacontainer pour les applications
	private BeanItemContainer<FwaApp> appContainer;
	// Beanitem de l'application sélectionné
	private BeanItem<FwaApp> selectedAppItem;
	
	// Les noms de colonnes affichés dans la table des applications
	private static final String LIB_APP = FwaApp_.libApp.getName();
	/**
	 * Column ids come from the JPA metamodel names, so they match the bean property ids exposed by
	 * the BeanItemContainer; customTable also appends them to "applicationView.table." to find
	 * each header text.
	 */
	private static final String TES_APP = FwaApp_.tesApp.getName();
	private static final String DAT_DEB_CLO_APP = FwaApp_.datDebCloApp.getName();
	private static final String DAT_FIN_CLO_APP = FwaApp_.datFinCloApp.getName();
	private static final Object[] APP_VISIBLE_COLUMNS = new Object[]{LIB_APP, TES_APP, DAT_DEB_CLO_APP ,DAT_FIN_CLO_APP};
	
	/**
	 * One pattern is shared by the table and both date fields; its minute precision matches
	 * Resolution.MINUTE set on the fields.
	 */
	private static String SIMPLEDATF = "dd/MM/yyyy HH:mm"; 
 
	// Les valeurs de la propriété TES_APP.
	@Value("${base.temoinEnService}") private transient char TES;
	/**
	 * The checkbox maps checked to TES and unchecked to TPS, and createDetailslayout compares the
	 * bean's flag with TES using == on char.
	 */
	@Value("${base.temoinPasService}") private transient char TPS;

	// Le label du titre de la page.
	private Label titre = new Label();
	// Le text affiché a droite tant qu'aucune application n'est selectionné
	private Label selectMsg = new Label();
	
	// Le layout contenant le titre, et la table.
	private VerticalLayout tablelayout = new VerticalLayout();
	
	// La table affichant et permettant de selectionner une application.
	private Table applicationTable;
	
	// Le layout des details de l'application.
	private VerticalLayout detailsLayout = new VerticalLayout();
	
	// Le layout centrale du details de l'application
	private FormLayout fieldGroupLayout = new FormLayout();
	
	// Le fieldgroup contenant les données de l'application.
	private FieldGroup fieldGroup;
	
	// Le label du titre du details de l'application
	private Label titreLayout = new Label();
	
	// Le champs de la date de debut et de fin de fermeture de l'application
	@PropertyId("datDebCloApp") private DateField dateDebutField = new DateField();
	/**
	 * bindMemberFields in init finds these two fields through their PropertyId values and binds
	 * them to the matching bean properties.
	 */
	@PropertyId("datFinCloApp") private DateField dateFinField = new DateField();
	
	// Le checkbox permettant de specifier si une application  est actif ou inactif.
	private CheckBox checkbox = new CheckBox();
	
	// Layout contenant les bouttons de sauvegarder et de supprimer une periode de fermeture d'une application.
	private HorizontalLayout buttonsLayout = new HorizontalLayout();
	
	// Le boutton de sauvegarder la periode de fermeture d'une application
	private Button saveBtn = new Button();
	// Le boutton de supprimer la periode de fermeture d'une application
	private Button deleteBtn = new Button();
	
	// Les logos raccompagnant les bouttons
	private ThemeResource addIcon = new ThemeResource("icons/disk.png");
	private ThemeResource deleteIcon = new ThemeResource("icons/delete.png");
	
	
	/**
	 * Runs after injection, so applicationContext and appController are already set when the
	 * messages and the container are loaded below.
	 */
	@PostConstruct
	public void init() {	
		
		// The split is locked at 620 px inside a 1000 px panel, so the user cannot drag it; the
		// table is then given 540 px.
		this.setSplitPosition(620, Unit.PIXELS);
		this.setLocked(true);
		this.setWidth(1000, Unit.PIXELS);
		this.setHeight(350, Unit.PIXELS);
		
		tablelayout.setMargin(new MarginInfo(true, true, false, true));
		tablelayout.setSpacing(true);
		
		// All texts are resolved with the JVM default locale, not the locale of the browser
		// session.
		titre.setCaption(applicationContext.getMessage("applicationView.titre", null, Locale.getDefault()));
		titre.addStyleName("h2");
		tablelayout.addComponent(titre);
		
		applicationTable = Utils.createCustomTable(SIMPLEDATF);
		applicationTable.setImmediate(true);
		applicationTable.setSelectable(true);
		applicationTable.setPageLength(10);

		applicationTable.setWidth("540");
		
		// The container is loaded once here and replaced after each save or delete.
		appContainer = appController.getApps();
		customTable();
		
		// Listener sur la valeur de la table.
		// Si une application est selectionne, affiche les details de l'application dans le detailslayout
		applicationTable.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			
			public void valueChange(Property.ValueChangeEvent event) {
				// A null table value means no row is selected, and the pane falls back to the
				// prompt label.
				boolean anItemIsSelected = applicationTable.getValue() != null;
				if(anItemIsSelected){
					selectedAppItem = appContainer.getItem(applicationTable.getValue());
					// Clearing first stops createDetailslayout from adding the title, form and
					// buttons a second time.
					detailsLayout.removeAllComponents();
					createDetailslayout();

					// Delete is enabled only when the bean has a closure start date.
					deleteBtn.setEnabled(selectedAppItem.getBean().getDatDebCloApp() != null);
					
				}else{
					detailsLayout.removeAllComponents();
					detailsLayout.addComponent(selectMsg);
				}
			}
		});


		tablelayout.addComponent(applicationTable);
		
		// Insere le texte par defaut sur l'écran.
		selectMsg = new Label(applicationContext.getMessage("applicationView.select.msg", null, Locale.getDefault()));
		selectMsg.setStyleName("middlePage");
		
		// Initialise le details layout
		detailsLayout.setMargin(true);
		detailsLayout.setSpacing(true);
		detailsLayout.addComponent(selectMsg);
		
		// Initialise le layout central du details layout.
		titreLayout.setCaption(applicationContext.getMessage("applicationView.detail.titre", null, Locale.getDefault()));
		titreLayout.addStyleName("h2");
		dateDebutField.setImmediate(true);
		dateDebutField.setResolution(Resolution.MINUTE);
		dateDebutField.setDateFormat(SIMPLEDATF);

		dateDebutField.setCaption(applicationContext.getMessage("applicationView.date.debut", null, Locale.getDefault()));
		dateDebutField.setParseErrorMessage(applicationContext.getMessage("applicationView.date.error.format", null, Locale.getDefault()));
		// The two date listeners make each date required as soon as the other has a value, and
		// optional again once it is cleared.
		dateDebutField.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			
			public void valueChange(Property.ValueChangeEvent event) {
				if(dateDebutField.getValue() != null){
					dateFinField.setRequired(true);
				} else {
					dateFinField.setRequired(false);
				}
			}
		});
		
		dateFinField.setImmediate(true);
		dateFinField.setResolution(Resolution.MINUTE);
		dateFinField.setDateFormat(SIMPLEDATF);
		dateFinField.setCaption(applicationContext.getMessage("applicationView.date.fin", null, Locale.getDefault()));
		dateFinField.setParseErrorMessage(applicationContext.getMessage("applicationView.date.error.format", null, Locale.getDefault()));
		dateFinField.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			
			public void valueChange(Property.ValueChangeEvent event) {
				if(dateFinField.getValue() != null){
					dateDebutField.setRequired(true);
				} else {
					dateDebutField.setRequired(false);
				}
			}
		});
		// The binding is done once; createDetailslayout only swaps the item data source on each
		// selection.
		fieldGroup = new BeanFieldGroup<FwaApp>(FwaApp.class);
		fieldGroup.bindMemberFields(this);
		
		checkbox.setCaption(applicationContext.getMessage("applicationView.activate", null, Locale.getDefault()));
		checkbox.setImmediate(true);
		checkbox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			
			public void valueChange(Property.ValueChangeEvent event) {
				// The flag is written straight to the selected bean, outside the field group
				// commit, and is stored only when the user saves.
				if(checkbox.getValue()){
					selectedAppItem.getBean().setTesApp(TES);
				} else {
					selectedAppItem.getBean().setTesApp(TPS);
				}
			}
		});
		
		saveBtn.setIcon(addIcon);
		saveBtn.setCaption(applicationContext.getMessage("applicationView.save", null, Locale.getDefault()));
		saveBtn.addClickListener(new Button.ClickListener() {
			
			private static final long serialVersionUID = 1L;
			
			public void buttonClick(Button.ClickEvent event) {
				// isValid fails when a date cannot be parsed, or when it is required but empty. So
				// when either date is required, both must hold a value, and the comparisons below
				// cannot meet a null. Example: a start at 12:00 and an end at 11:00 on the same
				// day gives the first warning. An end earlier than the current time gives the
				// second.
				if(dateDebutField.isValid() && dateFinField.isValid()){
					if(dateDebutField.isRequired() || dateFinField.isRequired()){
						if(dateFinField.getValue().before(dateDebutField.getValue())){
							Notification.show(applicationContext.getMessage("applicationView.date.error", null, Locale.getDefault()), Notification.Type.WARNING_MESSAGE);
							return;
						}
						if(dateFinField.getValue().before(new Date())){
							Notification.show(applicationContext.getMessage("applicationView.datefin.error", null, Locale.getDefault()), Notification.Type.WARNING_MESSAGE);
							return;
						}
					}
					try {
						// Commit copies the two date field values into the bound bean, which is
						// the bean passed to save next.
						fieldGroup.commit();
					} catch (FieldGroup.CommitException e) {
						logger.error(e.getMessage());
					}
					appController.save(selectedAppItem.getBean());
					Notification.show(applicationContext.getMessage("applicationView.saved", null, Locale.getDefault()));
					// Reloading swaps in a new container object, so the table has to be re-bound
					// through customTable to show the stored values.
					appContainer = appController.getApps();
					customTable();
				}else {
					Notification.show(applicationContext.getMessage("applicationView.commit.error", null, Locale.getDefault()), Notification.Type.WARNING_MESSAGE);
				}
			}
		});
		deleteBtn.setIcon(deleteIcon);
		deleteBtn.setCaption(applicationContext.getMessage("applicationView.delete", null, Locale.getDefault()));
		
		deleteBtn.addClickListener(new Button.ClickListener() {
			
			private static final long serialVersionUID = 1L;
			
			public void buttonClick(Button.ClickEvent event) {
				// Clearing both dates on the bean and saving removes the closure period; no commit
				// is done, so the field contents are not copied.
				selectedAppItem.getBean().setDatDebCloApp(null);
				selectedAppItem.getBean().setDatFinCloApp(null);
				appController.save(selectedAppItem.getBean());
				Notification.show(applicationContext.getMessage("applicationView.saved", null, Locale.getDefault()));
				appContainer = appController.getApps();
				customTable();
			}
		});
		
		
		
		fieldGroupLayout.setMargin(false);
		fieldGroupLayout.setSpacing(true);
		fieldGroupLayout.addComponent(dateDebutField);
		fieldGroupLayout.addComponent(dateFinField);
		fieldGroupLayout.addComponent(checkbox);
		
		buttonsLayout.setMargin(true);
		buttonsLayout.setSpacing(true);
		buttonsLayout.addComponent(saveBtn);
		buttonsLayout.addComponent(deleteBtn);
	}
		
		
	// Parametre la table a afficher et son contenu. 
	private void customTable(){
		applicationTable.setContainerDataSource(appContainer);
		applicationTable.setVisibleColumns(APP_VISIBLE_COLUMNS);
		String[] columnHeaders = new String[APP_VISIBLE_COLUMNS.length];
		for(int columnIndex = 0; columnIndex < APP_VISIBLE_COLUMNS.length; columnIndex++){
			columnHeaders[columnIndex] = applicationContext.getMessage("applicationView.table."+APP_VISIBLE_COLUMNS[columnIndex], null, Locale.getDefault());
		}
		applicationTable.setColumnHeaders(columnHeaders);	
	}
	
	// Construit les details l'application selectionné
	protected void createDetailslayout() {
		// Re-binding the same fields to the new item shows its dates. The checkbox is ticked only
		// when the flag equals TES, so any other value, TPS included, leaves it unticked.
		fieldGroup.setItemDataSource(selectedAppItem);
		if(selectedAppItem.getBean().getTesApp() == TES){
			checkbox.setValue(true);
		} else {
			checkbox.setValue(false);
		}
		detailsLayout.addComponent(titreLayout);
		detailsLayout.addComponent(fieldGroupLayout);
		detailsLayout.addComponent(buttonsLayout);
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// The same two layouts are placed into the panes each time the navigator enters the view.
		setFirstComponent(tablelayout);
		setSecondComponent(detailsLayout);	
	}
}
