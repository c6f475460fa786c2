/*
 * A Vaadin split-panel screen for managing announcement messages. The left pane is a table filled
 * from msgController.getMsgs(). The right pane shows either a prompt or an edit form bound to a
 * FwaMsg through a BeanFieldGroup. init builds every component once after Spring injection, and
 * enter attaches the two panes. Table selection, the New button and the Save, Cancel and Delete
 * handlers share msgContainer, selectedMsgItem, newFwaMsg and fieldGroup. Save reads the bean that
 * createMsgDetailLayout last bound. Save and Delete reload the container and must then call
 * customTable so the table shows the fresh data.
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
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.controllers.FwaMsgController;
import fr.melveto.fwa.controllers.FwaNotMsgController;
import fr.melveto.fwa.controllers.LockController;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaMsg;
import fr.melveto.fwa.entities.FwaMsg_;
import fr.melveto.fwa.utils.Utils;

import java.util.Date;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.xpoft.vaadin.VaadinView;

/**
 * Vue des messages d'annonce aux utilisateurs
 */
@Component
@Scope(value = "prototype")
@VaadinView(MessageView.NAME)
public class MessageView extends HorizontalSplitPanel implements View {

	private static final long serialVersionUID = 1L;
	/**
	 * Navigation name given to the VaadinView annotation on this class.
	 */
	public static final String NAME = "messageView";

	/**
	 * logger
	 */
	private final Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Constantes de placement
	 */
	private final float DEFINEDWIDTH = 210f;
	/**
	 * Constantes .
	 */
	private static final String DOT = ".";

	/**
	 * applicationContext
	 */
	@Resource
	private transient ApplicationContext applicationContext;
	/**
	 * lockController
	 */
	@Resource
	private transient LockController lockController;

	/**
	 * appController
	 */
	@Resource
	private transient FwaAppController appController;
	/**
	 * msgController
	 */
	@Resource
	private transient FwaMsgController msgController;
	/**
	 * notMsgController
	 */
	@Resource
	private transient FwaNotMsgController notMsgController;
	/**
	 * Container special Vaadin
	 */
	private BeanItemContainer<FwaMsg> msgContainer;
	/**
	 * Blank bean created and bound by createMsgDetailLayout(null); the save handler persists it
	 * when no table row is selected.
	 */
	private FwaMsg newFwaMsg;

	// ///////////////// Elements de la table
	/**
	 * item sélectionné dans la table
	 */
	private BeanItem<FwaMsg> selectedMsgItem;
	/**
	 * Field Group pour l'editeur
	 */
	private FieldGroup fieldGroup;

	/**
	 * Constantes: noms des colonnes
	 */
	private final static String LIB_APP = FwaMsg_.fwaApp.getName() + DOT + FwaApp_.libApp.getName();
	/**
	 * Both column names double as message keys: customTable looks up each header as
	 * "messageView.table." plus the name, and it gives the LIB_MSG column a width of 300 pixels.
	 */
	private final static String LIB_MSG = FwaMsg_.libMsg.getName();
	/**
	 * constantes: visible columns
	 */
	private final static Object[] MSG_VISIBLE_COLUMNS = new Object[] { LIB_APP, LIB_MSG };
	/**
	 * constantes: format de date
	 */
	private static String SIMPLEDATF = "dd/MM/yyyy HH:mm";

	/**
	 * Contenu de la partie de gauche
	 */
	private VerticalLayout msgTableLayout = new VerticalLayout();
	private Label titre = new Label();
	/**
	 * Prompt shown in the right pane whenever no message is being edited; init replaces this
	 * instance with a captioned label before it is first displayed.
	 */
	private Label selectMsg = new Label();
	private Table msgTable = new Table();
	private HorizontalLayout buttonsTableLayout = new HorizontalLayout();
	private Button newBtn = new Button();
	private Button deleteBtn = new Button();

	// //////////////// Contenu de la partie de droite (initialement caché)

	/**
	 * Contenu du gestionnaire
	 */
	private VerticalLayout msgDetailLayout = new VerticalLayout();
	private Label msgTitre = new Label();
	private FormLayout msgFormLayout = new FormLayout();
	/**
	 * bindMemberFields matches each PropertyId value to a FwaMsg bean property, so these strings
	 * must stay equal to the bean's property names.
	 */
	@PropertyId("fwaApp")
	private NativeSelect applicationSelect = new NativeSelect();
	@PropertyId("libMsg")
	private TextArea msgText = new TextArea();
	@PropertyId("datDebMsg")
	private DateField dateDebutField = new DateField();

	@PropertyId("datFinMsg")
	private DateField dateFinField = new DateField();
	private HorizontalLayout buttonsLayout = new HorizontalLayout();
	private Button saveBtn = new Button();
	private Button cancelBtn = new Button();

	/**
	 * Icones
	 */
	private ThemeResource addIcon = new ThemeResource("icons/add.png");
	private ThemeResource saveIcon = new ThemeResource("icons/disk.png");
	private ThemeResource deleteIcon = new ThemeResource("icons/delete.png");
	private ThemeResource crossIcon = new ThemeResource("icons/cross.png");

	/**
	 * Initialisation
	 */
	@PostConstruct
	public void init() {
		// The split sits at 550 pixels and is locked, so the 510-pixel left layout always fits and
		// the user cannot drag the divider.
		this.setSplitPosition(550, Unit.PIXELS);
		this.setLocked(true);
		this.setWidth(1000, Unit.PIXELS);
		this.setHeight(410, Unit.PIXELS);

		// Contenu de la partie de gauche
		msgTableLayout.setMargin(new MarginInfo(true, false, true, true));
		msgTableLayout.setSpacing(true);
		msgTableLayout.setWidth(510, Unit.PIXELS);

		// Titre
		titre.setCaption(applicationContext.getMessage("messageView.titre", null, Locale.getDefault()));
		titre.addStyleName("h2");

		// Immediate mode sends each selection change to the server at once, so the value change
		// listener below runs on every click.
		msgTable.setImmediate(true);
		msgTable.setSelectable(true);
		msgTable.setWidth(460, Unit.PIXELS);
		msgTable.setHeight(240, Unit.PIXELS);

		// Gestion du wordwrap
		msgTable.setStyleName("wordwrap-table");
		// les données
		msgContainer = msgController.getMsgs();
		// The table keeps a reference to the container, so every reassignment of msgContainer must
		// be followed by customTable.
		customTable();

		// Listener: quand une ligne est sélectionnée
		msgTable.addValueChangeListener(new Property.ValueChangeListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Si une ligne est sélectionnée
				boolean anItemIsSelected = msgTable.getValue() != null;

				if (anItemIsSelected) {
					// The table value is the item id, which for a BeanItemContainer is the bean
					// itself; getItem wraps it as the BeanItem the form binds to.
					selectedMsgItem = msgContainer.getItem(msgTable.getValue());

					// Affichage du détail, delete btn actif
					createMsgDetailLayout(selectedMsgItem);
					// Delete is enabled only while a row is selected, because its handler reads
					// selectedMsgItem.
					deleteBtn.setEnabled(true);
				} else {

					// rien : plus de message à enregistrer ni à supprimer
					selectedMsgItem = null;
					// A null value means the selection was cleared, for example by the New button,
					// so the pane returns to the prompt.
					deleteBtn.setEnabled(false);
					msgDetailLayout.removeAllComponents();
					msgDetailLayout.addComponent(selectMsg);
				}
			}
		});
		buttonsTableLayout.setMargin(true);
		buttonsTableLayout.setSpacing(true);
		buttonsTableLayout.setSizeFull();

		// Bouton new
		newBtn.setIcon(addIcon);
		newBtn.setCaption(applicationContext.getMessage("messageView.new", null, Locale.getDefault()));
		newBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Unselecting fires the table listener, which puts the prompt back and clears
				// selectedMsgItem, so save creates a new message. createMsgDetailLayout(null) then
				// replaces the prompt with the empty form.
				if (msgTable.getValue() != null) {
					msgTable.unselect(msgTable.getValue());
				}
				createMsgDetailLayout(null);
			}
		});

		// Bouton delete
		deleteBtn.setIcon(deleteIcon);
		// Disabled at start because no row is selected yet and selectedMsgItem is still null.
		deleteBtn.setEnabled(false);
		deleteBtn.setCaption(applicationContext.getMessage("messageView.delete", null, Locale.getDefault()));
		deleteBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The bean is still read after deletion to get its number, so the message's
				// notifications are removed afterwards by that number.
				msgController.delete(selectedMsgItem.getBean());
				Notification.show(applicationContext.getMessage("messageView.deleted", null, Locale.getDefault()));
				//On supprime les notifs correspondant au message
				notMsgController.deleteNotMsgNum(selectedMsgItem.getBean().getNumMsg());
				// The container is fetched again so the deleted row disappears, then customTable
				// re-applies columns and headers.
				msgContainer = msgController.getMsgs();
				customTable();
			}
		});

		// Ajout des boutons
		msgTableLayout.addComponent(titre);
		msgTableLayout.addComponent(msgTable);
		buttonsTableLayout.addComponent(newBtn);
		buttonsTableLayout.setComponentAlignment(newBtn, Alignment.MIDDLE_CENTER);

		buttonsTableLayout.addComponent(deleteBtn);
		msgTableLayout.addComponent(buttonsTableLayout);

		// Partie de droite
		msgDetailLayout.setMargin(true);
		msgDetailLayout.setSpacing(true);

		// Attente
		selectMsg = new Label(applicationContext.getMessage("messageView.select.msg", null, Locale.getDefault()));
		selectMsg.setStyleName("middlePage");
		msgDetailLayout.addComponent(selectMsg);

		msgTitre.addStyleName("h2");

		// Champ application
		applicationSelect.setImmediate(true);
		applicationSelect.setWidth(DEFINEDWIDTH, Unit.PIXELS);
		applicationSelect
				.setCaption(applicationContext.getMessage("messageView.msg.application", null, Locale.getDefault()));
		// The options are the applications from appController, and the libApp property is shown as
		// each option's caption.
		applicationSelect.setContainerDataSource(appController.getApps());

		applicationSelect.setItemCaptionPropertyId(FwaApp_.libApp.getName());
		// Null selection is disallowed, so the utility picks a starting option;
		// createMsgDetailLayout calls it again for each new message.
		applicationSelect.setNullSelectionAllowed(false);
		Utils.selectDefaultOnNativeSelect(applicationSelect);

		// Champ message
		msgText.setCaption(applicationContext.getMessage("messageView.msg.message", null, Locale.getDefault()));
		msgText.setRequired(true);
		msgText.setRows(4);
		// Input is capped at 255 characters in the client.
		msgText.setMaxLength(255);
		msgText.setNullRepresentation("");
		msgText.setWidth(DEFINEDWIDTH, Unit.PIXELS);

		// Champ Date début
		dateDebutField.setImmediate(true);
		dateDebutField.setRequired(true);
		dateDebutField.setWidth(DEFINEDWIDTH, Unit.PIXELS);
		// Minute resolution matches the dd/MM/yyyy HH:mm format, so seconds are neither shown nor
		// entered.
		dateDebutField.setResolution(Resolution.MINUTE);
		dateDebutField.setDateFormat(SIMPLEDATF);
		dateDebutField.setCaption(applicationContext.getMessage("messageView.date.debut", null, Locale.getDefault()));
		dateDebutField.setParseErrorMessage(applicationContext.getMessage("messageView.date.error.format", null, Locale.getDefault()));

		// Champ Date fin
		dateFinField.setImmediate(true);
		dateFinField.setRequired(true);
		dateFinField.setWidth(DEFINEDWIDTH, Unit.PIXELS);
		dateFinField.setResolution(Resolution.MINUTE);
		dateFinField.setDateFormat(SIMPLEDATF);
		dateFinField.setCaption(applicationContext.getMessage("messageView.date.fin", null, Locale.getDefault()));
		dateFinField.setParseErrorMessage(applicationContext.getMessage("messageView.date.error.format", null, Locale.getDefault()));

		// FieldGroup
		fieldGroup = new BeanFieldGroup<>(FwaMsg.class);
		// Binding happens before any item is set; commit works only after createMsgDetailLayout
		// has called setItemDataSource.
		fieldGroup.bindMemberFields(this);

		// Bouton valider
		saveBtn.setIcon(saveIcon);
		saveBtn.setCaption(applicationContext.getMessage("messageView.save", null, Locale.getDefault()));
		saveBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Required fields are invalid when empty, so a blank message or a missing date
				// falls to the else branch and shows the commit error.
				if (msgText.isValid() && dateDebutField.isValid() && dateFinField.isValid()) {

					// Example: a start of 14:00 and an end of 13:59 on the same day are rejected
					// here, before anything is written to the bean.
					if (dateFinField.getValue().before(dateDebutField.getValue())) {
						// Date de fin antérieure à la date de début
						Notification.show(applicationContext.getMessage("messageView.date.error", null, Locale.getDefault()),
								Notification.Type.WARNING_MESSAGE);
						return;
					}
					
					// The end date is compared with the server's current time, so a message whose
					// end has already passed cannot be saved.
					if (dateFinField.getValue().before(new Date())) {
						// Date de fin déjà passée
						Notification.show(applicationContext.getMessage("messageView.datefin.error", null, Locale.getDefault()),
								Notification.Type.WARNING_MESSAGE);
						return;
					}

					try {
						// The commit copies field values into the bound bean only after both date
						// checks pass; on failure the error is logged and the form stays open.
						fieldGroup.commit();

					} catch (FieldGroup.CommitException e) {
						logger.error(e.getMessage());
						return;
					}
				} else {
					// Champs invalides
					Notification.show(applicationContext.getMessage("applicationView.commit.error", null, Locale.getDefault()),
							Notification.Type.WARNING_MESSAGE);
					return;
				}

				// On enregistre
				if (selectedMsgItem != null) {
					saveAndNotify(selectedMsgItem.getBean());
				} else {
					saveAndNotify(newFwaMsg);
				}
			}
		});

		// Bouton cancel
		cancelBtn.setIcon(crossIcon);
		cancelBtn.setCaption(applicationContext.getMessage("messageView.cancel", null, Locale.getDefault()));
		cancelBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Only the display changes here; committed values are left as they are, and the
				// fields keep the bound item until another one is set.
				msgDetailLayout.removeAllComponents();
				msgDetailLayout.addComponent(selectMsg);
			}
		});

		// Layout des boutons
		buttonsLayout.setMargin(true);
		buttonsLayout.setSpacing(true);
		// The save and cancel buttons sit in a fixed 300-pixel row.
		buttonsLayout.setWidth(300, Unit.PIXELS);
		buttonsLayout.addComponent(saveBtn);
		buttonsLayout.addComponent(cancelBtn);

		// Layout
		msgFormLayout.setMargin(new MarginInfo(false, true, true, false));
		// The form is assembled once here, and createMsgDetailLayout reuses the same instance for
		// every message.
		msgFormLayout.addComponent(applicationSelect);
		msgFormLayout.addComponent(msgText);
		msgFormLayout.addComponent(dateDebutField);
		msgFormLayout.addComponent(dateFinField);

	}

	/**
	 * Appelée lorsqu'on entre dans la page
	 */
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// Dans le layout du splitpanel
		setFirstComponent(msgTableLayout);
		// Both panes are reattached each time navigation enters this view.
		setSecondComponent(msgDetailLayout);
	}

	/**
	 * Customisation de la table
	 */
	private void customTable() {

		// The visible columns are set after the container because each column id must exist in the
		// current container.
		msgTable.setContainerDataSource(msgContainer);
		msgTable.setVisibleColumns(MSG_VISIBLE_COLUMNS);

		// Ajustement de la largeur de la colonne
		msgTable.setColumnWidth(LIB_MSG, 300);

		// Header
		String[] columnHeaders = new String[MSG_VISIBLE_COLUMNS.length];
		// Each header comes from a resource key, for example "messageView.table." followed by the
		// LIB_MSG name.
		for (int columnIndex = 0; columnIndex < MSG_VISIBLE_COLUMNS.length; columnIndex++) {
			columnHeaders[columnIndex] = applicationContext.getMessage("messageView.table." + MSG_VISIBLE_COLUMNS[columnIndex], null,
					Locale.getDefault());
		}
		msgTable.setColumnHeaders(columnHeaders);

	}

	/**
	 * Création du contenu de droite
	 * 
	 * @param selectedMsg
	 */
	private void createMsgDetailLayout(BeanItem<FwaMsg> selectedMsg) {
		// Clearing the pane first leaves it holding only the title, the form and the buttons,
		// whether it showed the prompt or another message.
		msgDetailLayout.removeAllComponents();

		// Le cas du new
		if (selectedMsg == null) {
			// The assignment inside the call creates the blank bean and also stores it in
			// newFwaMsg, where the save handler finds it.
			fieldGroup.setItemDataSource(new BeanItem<FwaMsg>(newFwaMsg = new FwaMsg()));
			// Binding the fresh bean sets the select to the bean's application value, so the
			// default option is applied again afterwards.
			Utils.selectDefaultOnNativeSelect(applicationSelect);
			msgTitre.setCaption(applicationContext.getMessage("messageView.msg.title.new", null, Locale.getDefault()));
		} else {
			fieldGroup.setItemDataSource(selectedMsg);
			msgTitre.setCaption(applicationContext.getMessage("messageView.msg.title", null, Locale.getDefault()));
		}

		msgDetailLayout.addComponent(msgTitre);
		msgDetailLayout.addComponent(msgFormLayout);

		msgDetailLayout.addComponent(buttonsLayout);
	}

	/**
	 * On success this shows a notice, resets the right pane to the prompt and reloads the table.
	 * On failure it only logs the error, so the form stays open with the committed values still in
	 * the bean.
	 */
	private void saveAndNotify(FwaMsg msgtoSave) {
		if (msgController.save(msgtoSave)) {
			Notification.show(applicationContext.getMessage("messageView.saved", null, Locale.getDefault()));
			msgDetailLayout.removeAllComponents();
			msgDetailLayout.addComponent(selectMsg);
			msgContainer = msgController.getMsgs();
			customTable();
		} else {
			// On annonce une erreur
			logger.error(applicationContext.getMessage("messageView.saved.error", null, Locale.getDefault()));
		}
	}

}
