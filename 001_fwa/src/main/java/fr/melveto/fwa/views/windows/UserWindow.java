/*
 * Lets a user add a person to the database in a modal window, in one of two modes: search the
 * directory through LdapController and save a chosen entry, or fill in a form with login, name,
 * first name and email. The constructor builds every component up front and wires all the
 * listeners. The two mode buttons then swap what contentLayout and btnLayout show, while
 * choiceLayout and btnClose are shared by both modes. Both modes save through
 * FwaUtiController.saveUser and report to UserWindowListener.itemSaved. The add-account buttons
 * reload the stored user by login, hand it to addCpt and close the window, so
 * setUserWindowListener must be called before the window is used.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.validator.BeanValidator;
import com.vaadin.data.validator.EmailValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import fr.melveto.fwa.controllers.FwaCptController;
import fr.melveto.fwa.controllers.FwaUtiController;
import fr.melveto.fwa.controllers.LdapController;
import fr.melveto.fwa.controllers.UserController;
import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.entities.FwaUti_;
import fr.melveto.fwa.utils.Utils;
import fr.melveto.fwa.views.UserView;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;

/** 
 * Fenetre d'ajout d'utilisateur
 */
@Configurable(preConstruction = true)
public class UserWindow extends Window  {

	private static final long serialVersionUID = 1L;
	private final Log logger = LogFactory.getLog(this.getClass());

	@Resource private transient ApplicationContext applicationContext;
	@Resource private transient FwaCptController cptController;
	@Resource private transient LdapController ldapController;
	@Resource private transient FwaUtiController utiController;
	@Resource private transient UserController userController;
	
	/**
	 * Stays null until setUserWindowListener is called. The save and add-account handlers call it
	 * without a null check.
	 */
	private UserWindowListener userWindowListener;
	
	/**
	 * Bean property ids shown in the LDAP result table, in this order. customTable also uses each
	 * id to build the message key for its column header.
	 */
	private static final Object[] LDAP_VISIBLE_COLUMNS = new Object[] { UserView.COL_LOGIN,UserView.COL_NOM,UserView.COL_PRENOM};
	
	/**
	 * LOGIN and NOM hold resolved message texts, not keys. CRITERES keeps them in the order login,
	 * name, and ldapSearch relies on index 0 being login and index 1 being name.
	 */
	private String LOGIN;
	private String NOM;
	private String[] CRITERES;
	
	private VerticalLayout contentLayout;
	private HorizontalLayout choiceLayout;
	private Button ldapBtn;
	private Button nonLdapBtn;
	private HorizontalLayout btnLayout;
	private ThemeResource findIcon;
	private ThemeResource kbdIcon;
	private ThemeResource addIcon;
	private ThemeResource cancelIcon;
	private ThemeResource dbsave;
	
	/* LDAP */
	private List<FwaUti> listeLdap;
	/**
	 * Data source of ldapTable, refilled by each search. Clearing it empties the table and drops
	 * the selection.
	 */
	private BeanItemContainer<FwaUti> ldapContainer;
	/**
	 * The row picked in the table, its bean, and the stored user with the same login (or null).
	 * Together they decide whether adding the user or adding an account is offered.
	 */
	private BeanItem<FwaUti> selectedLdapUserItem;
	private FwaUti userLdap;
	private FwaUti selectedLdapUser;
	private FwaUti userDb;
	private HorizontalLayout ldapSearchLayout;
	private NativeSelect loginField;
	private TextField ldapUserName;
	private Table ldapTable;
	private Button btnAddUser;
	private Button btnClose;
	private Button btnLdapAddCpt;

	//NON LDAP
	private FwaUti userToSave;
	
	private FormLayout nonLdapLayout;
	private TextField userLogin;
	private TextField userName;
	private TextField userFirstName;
	private TextField userEmail;
	/**
	 * Only these three fields are checked for blank input before a form save. Email is left out,
	 * so it is optional and is validated on its own.
	 */
	private TextField[] nonLdapComponentsRequired;
	
	private Button btnUserSave;
	private Button btnAddCpt;

	public UserWindow(){

		// All messages are resolved with the JVM default locale, not with the locale of the
		// browser session.
		this.LOGIN=applicationContext.getMessage("userWindow.login", null, Locale.getDefault());
		this.NOM=applicationContext.getMessage("userWindow.name", null, Locale.getDefault());
		this.CRITERES = new String[]{LOGIN,NOM};
		
		contentLayout = new VerticalLayout();
		choiceLayout = new HorizontalLayout();
		ldapBtn = new Button();
		nonLdapBtn = new Button();
		btnLayout= new HorizontalLayout();
		
		findIcon = new ThemeResource("icons/find.png");
		kbdIcon = new ThemeResource("icons/keyboard.png");
		addIcon = new ThemeResource("icons/disk.png");
		cancelIcon = new ThemeResource("icons/cancel.png");
		dbsave = new ThemeResource("icons/database_add.png");
		/* LDAP */
		listeLdap = null;
		userLdap = new FwaUti();
		selectedLdapUser=new FwaUti();
		userDb = new FwaUti();
		ldapSearchLayout= new HorizontalLayout();
		loginField = new NativeSelect();
		ldapUserName = new TextField();
		ldapTable = new Table();
		btnAddUser = new Button();
		btnClose = new Button();
		btnLdapAddCpt = new Button();
		/* NON LDAP */
		userToSave = new FwaUti(); 
		nonLdapLayout = new FormLayout();
		userLogin =new TextField();
		userName =new TextField();
		userFirstName =new TextField();
		userEmail =new TextField();
		nonLdapComponentsRequired = new  TextField[]{userLogin,userName,userFirstName};
		btnUserSave = new Button();
		btnAddCpt = new Button();
		
		/* WINDOW */
		setWidth(400.0f, Unit.PIXELS);
		setModal(true);
		setResizable(false);
		setCaption(applicationContext.getMessage("userWindow.title", null, Locale.getDefault()));
		 

		/* Layout */
		contentLayout.setMargin(true);
		contentLayout.setSpacing(true);

		/* Button LDAP */
		ldapBtn.setCaption(applicationContext.getMessage("userWindow.ldapSearch", null, Locale.getDefault()));
		ldapBtn.setIcon(findIcon);
		// The window opens in LDAP mode (see the layout built under LAYOUT below), so its own mode
		// button starts disabled.
		ldapBtn.setEnabled(false);		
		// Rebuilds LDAP mode in a fixed order: choice row, search row, result table, then buttons.
		// The mode buttons are toggled so that only the inactive mode can be chosen.
		ldapBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				contentLayout.removeAllComponents();
				contentLayout.addComponent(choiceLayout);
				contentLayout.addComponent(ldapSearchLayout);
				contentLayout.addComponent(ldapTable);
				btnLayout.removeAllComponents();
				btnLayout.addComponent(btnAddUser);
				btnLayout.addComponent(btnLdapAddCpt);
				btnLayout.addComponent(btnClose);
				ldapBtn.setEnabled(false);
				nonLdapBtn.setEnabled(true);	
				contentLayout.addComponent(btnLayout);
			}
		});
		/* Button non LDAP */
		nonLdapBtn.setCaption(applicationContext.getMessage("userWindow.add", null, Locale.getDefault()));
		nonLdapBtn.setIcon(kbdIcon);
		// Rebuilds form mode: choice row, form, then the save, add-account and close buttons. The
		// LDAP search row and table are removed but keep their contents.
		nonLdapBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				contentLayout.removeAllComponents();
				contentLayout.addComponent(choiceLayout);
				contentLayout.addComponent(nonLdapLayout);
				btnLayout.removeAllComponents();
				btnLayout.addComponent(btnUserSave);
				btnLayout.addComponent(btnAddCpt);
				btnLayout.addComponent(btnClose);
				ldapBtn.setEnabled(true);
				nonLdapBtn.setEnabled(false);
				contentLayout.addComponent(btnLayout);
				
			}
		});

		/* Choix */
		choiceLayout.setMargin(true);
		choiceLayout.setSpacing(true);
		choiceLayout.addComponent(ldapBtn);
		choiceLayout.addComponent(nonLdapBtn);
		choiceLayout.setComponentAlignment(ldapBtn, Alignment.MIDDLE_CENTER);
		choiceLayout.setComponentAlignment(nonLdapBtn, Alignment.MIDDLE_CENTER);
		choiceLayout.setSizeFull();
		contentLayout.addComponent(choiceLayout);

		/* LAYOUT */
		btnLayout.addComponent(btnAddUser);
		btnLayout.addComponent(btnLdapAddCpt);
		btnLayout.addComponent(btnClose);

		contentLayout.addComponent(choiceLayout);
		contentLayout.addComponent(ldapSearchLayout);
		contentLayout.addComponent(ldapTable);
		contentLayout.addComponent(btnLayout);

		setContent(contentLayout);
		center();

		/**Ajout  non LDAP **/
		/* Layout */
		btnLayout.setMargin(true);
		btnLayout.setSpacing(true);
		nonLdapLayout.setMargin(true);
		nonLdapLayout.setSpacing(true);

		/* Listener pour desactiver le boutton d'ajout d'un compte des qu'un champ est modifie */
		FieldEvents.TextChangeListener addCptList = new FieldEvents.TextChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void textChange(FieldEvents.TextChangeEvent event) {
				btnAddCpt.setEnabled(false); 
			}
		};

		/************* FORM *************/
		/* Login */
		userLogin.setImmediate(true);
		userLogin.setCaption(applicationContext.getMessage("userWindow.login", null, Locale.getDefault()));
		// BeanValidator checks the bean validation constraints declared on FwaUti's loginUti
		// property. The property is named through the FwaUti_ metamodel, so a rename in the entity
		// is caught at compile time.
		userLogin
		.addValidator(new BeanValidator(FwaUti.class, FwaUti_.loginUti
				.getName()));
		userLogin.setRequired(true);
		userLogin.addTextChangeListener(addCptList);

		/* Nom */
		userName.setImmediate(true);
		userName.setCaption(applicationContext.getMessage("userWindow.name", null, Locale.getDefault()));
		userName.addValidator(new BeanValidator(FwaUti.class, FwaUti_.nomUti.getName()));
		userName.setRequired(true);
		userName.addTextChangeListener(addCptList);

		/* Prenom */
		userFirstName.setImmediate(true);
		userFirstName.setCaption(applicationContext.getMessage("userWindow.firstname", null, Locale.getDefault()));
		userFirstName.addValidator(new BeanValidator(FwaUti.class,FwaUti_.prenomUti.getName()));
		userFirstName.setRequired(true);
		userFirstName.addTextChangeListener(addCptList);

		/* Email */
		userEmail.setImmediate(true);
		userEmail.setCaption(applicationContext.getMessage("userWindow.email", null, Locale.getDefault()));
		userEmail.addValidator(new BeanValidator(FwaUti.class, FwaUti_.mailUti.getName()));
		// Email gets two checks: the constraints on mailUti and a format check whose error text
		// comes from userWindow.error.mail.
		userEmail.addValidator(new EmailValidator(applicationContext.getMessage("userWindow.error.mail", null, Locale.getDefault())));
		userEmail.addTextChangeListener(addCptList);
		

		/* Bouton d'ajout d'un user */
		btnUserSave.setCaption(applicationContext.getMessage("userWindow.user.add", null, Locale.getDefault()));
		btnUserSave.setIcon(addIcon);
		btnUserSave.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(final Button.ClickEvent event) {
				/* Verification si tous les champs sont remplis */
				for (TextField field : nonLdapComponentsRequired) {
					if (field.getValue() == null	|| field.getValue().trim().equals("")) {
						Notification.show(applicationContext.getMessage("userWindow.notEmpty", null,Locale.getDefault()),
								Notification.Type.WARNING_MESSAGE);
						return;
					}
					if (!field.isValid()) {
						Notification.show(applicationContext.getMessage("userWindow.error", null,Locale.getDefault()),
								Notification.Type.WARNING_MESSAGE);
						return;
					}
				}
				if (!userEmail.isValid()) {
					Notification.show(applicationContext.getMessage("userWindow.error.mail", null,Locale.getDefault()),
							Notification.Type.WARNING_MESSAGE);
					return;
				}
				/*
				 *  Verification: Cet uid est-il deja present ?
				 */
				if (utiController.findUserInDb(userLogin.getValue())!=null) {

					Notification.show(applicationContext.getMessage("userWindow.login.exists", null,Locale.getDefault()),
							Notification.Type.WARNING_MESSAGE);
					return;

				}else { 
					// userToSave is a single instance kept for the whole life of the window and
					// overwritten on every save. It gets the same 'O' flag that the LDAP path sets
					// before saving.
					userToSave.setLoginUti(userLogin.getValue());
					userToSave.setNomUti(userName.getValue());
					userToSave.setPrenomUti(userFirstName.getValue());
					userToSave.setMailUti(userEmail.getValue());
					userToSave.setTesUti( 'O');
					
					// On success the listener is told and add-account is enabled for the user just
					// saved. On failure the bean is logged, an error is shown, and add-account
					// stays disabled.
					if(utiController.saveUser(userToSave)){
						Notification.show(applicationContext.getMessage("userWindow.create.user", new Object[] { userToSave.getLoginUti() }, Locale.getDefault()));
						userWindowListener.itemSaved();
						btnAddCpt.setEnabled(true);
					}else{
						logger.error("Probleme de sauvegarde de :"+userToSave.toString());
						Notification.show(applicationContext.getMessage("userWindow.error.save", null,Locale.getDefault()),Notification.Type.ERROR_MESSAGE);
					}
				}
			}
		});

		/* Bouton d'ajout d'un compte a l'utilisateur */
		btnAddCpt.setCaption(applicationContext.getMessage("userWindow.add.cpt", null, Locale.getDefault())); 
		btnAddCpt.setEnabled(false); 
		btnAddCpt.setIcon(dbsave);
		btnAddCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Passes the record reloaded from the database by the saved login, not userToSave
				// itself, and then closes the window.
				userWindowListener.addCpt(utiController.findUserInDb(userToSave.getLoginUti()));				
				close();
			}
		});


		/* Identifiant */
		nonLdapLayout.addComponent(userLogin);
		/* Nom */
		nonLdapLayout.addComponent(userName);
		/* Prenom */
		nonLdapLayout.addComponent(userFirstName);
		/* Email */
		nonLdapLayout.addComponent(userEmail);
		
		/* AJOUT Ldap */
		this.ldapContainer = new BeanItemContainer<FwaUti>(FwaUti.class, listeLdap);

		/* LIGNE DES COMPOSANTS */
		/* Choix du filtre */
		loginField.setImmediate(true);
		loginField.setNullSelectionAllowed(false);
		// Each option is the message for key "userWindow.choix" followed by the criterion's
		// resolved text. ldapSearch resolves the same keys to tell which option is selected, so
		// both places must build identical keys.
		for(String c: CRITERES) {
			loginField.addItem(applicationContext.getMessage("userWindow.choix"+c, null, Locale.getDefault())); 
		}
		/* Selection par defaut */
		Utils.selectDefaultOnNativeSelect(loginField);
		loginField.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -4886531590024989057L;

			@Override
			public void valueChange(final Property.ValueChangeEvent event) {
				// Switching criterion clears the query, the results and both action buttons, so a
				// result found with the other criterion cannot be acted on.
				ldapUserName.setValue("");
				ldapTable.getContainerDataSource().removeAllItems();
				btnAddUser.setEnabled(false);
				btnLdapAddCpt.setEnabled(false);
			}
		});

		/* Champ de nom */
		ldapUserName.setImmediate(true);
		ldapUserName.setInputPrompt(applicationContext.getMessage("userWindow.msg.input.number", null,Locale.getDefault()));
		ldapUserName.addTextChangeListener(new FieldEvents.TextChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void textChange(FieldEvents.TextChangeEvent event) {
				// A search runs only once the text is longer than two characters. For example,
				// "ab" clears the results and disables both buttons, while "abc" calls ldapSearch;
				// each further change searches again.
				if (event.getText().length() > 2) {
					ldapSearch(event.getText());
				} else {
					btnAddUser.setEnabled(false);
					btnLdapAddCpt.setEnabled(false);
					if (ldapContainer != null) {
						ldapContainer.removeAllItems();
					}
				}
			}
		});


		ldapSearchLayout.setMargin(new MarginInfo(true, false, true, false));
		ldapSearchLayout.setSpacing(true);

		ldapSearchLayout.addComponent(loginField);
		ldapSearchLayout.addComponent(ldapUserName);

		/* RESULTATS */
		ldapTable.setContainerDataSource(ldapContainer);
		this.customTable(LDAP_VISIBLE_COLUMNS);
		ldapTable.setSelectable(true);
		ldapTable.setImmediate(true);
		ldapTable.setWidth(100.0f, Unit.PERCENTAGE);
		ldapTable.setPageLength(6);
		ldapTable.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// The table value is the item id, which a BeanItemContainer uses as the bean
				// itself; it is looked up as an item and then unwrapped. If the login is already
				// stored, only add-account is enabled; otherwise only add-user is. Both are never
				// enabled together.
				boolean anItemIsSelected = ldapTable.getValue() != null;
				if (anItemIsSelected) {
					selectedLdapUserItem = ldapContainer
							.getItem(ldapTable.getValue());
					selectedLdapUser = selectedLdapUserItem.getBean();

					userDb = utiController.findUserInDb(selectedLdapUser.getLoginUti());
					btnAddUser.setEnabled(userDb == null);
					btnLdapAddCpt.setEnabled(userDb != null);
				} else {
					btnAddUser.setEnabled(false);
					btnLdapAddCpt.setEnabled(false);
				}
			}
		});

		/* BOUTONS */

		/* Ajouter un utilisateur */
		btnAddUser.setCaption(applicationContext.getMessage("userWindow.user.add", null, Locale.getDefault()));
		btnAddUser.setIcon(addIcon);
		btnAddUser.setEnabled(false);
		btnAddUser.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Flags the selected directory bean with 'O' and saves that same instance. On a
				// failed save, add-user is disabled until the selection changes again.
				selectedLdapUser.setTesUti('O');
				if(utiController.saveUser(selectedLdapUser)){
					userWindowListener.itemSaved();
					Notification.show(applicationContext.getMessage("userWindow.create.user", new Object[] { selectedLdapUser.getLoginUti()},Locale.getDefault()));
				}else{
					logger.error("Probleme de sauvegarde de :"+selectedLdapUser.toString());
					Notification.show(applicationContext.getMessage("userWindow.error.save", null,Locale.getDefault()),Notification.Type.ERROR_MESSAGE);
					btnAddUser.setEnabled(false);
				}
			}
		});

		/* Ajouter un compte a un utilisateur */
		btnLdapAddCpt.setCaption(applicationContext.getMessage("userWindow.add.cpt", null, Locale.getDefault())); 
		btnLdapAddCpt.setEnabled(false); 
		btnLdapAddCpt.setIcon(dbsave);
		btnLdapAddCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Reloads the stored user by the selected login and passes that record, not the
				// directory bean, to the listener before closing.
				userWindowListener.addCpt(utiController.findUserInDb(selectedLdapUser.getLoginUti()));		
				close();
			}
		});
		

		/* Annuler */
		btnClose.setCaption(applicationContext.getMessage("userWindow.close", null, Locale.getDefault()));
		btnClose.setIcon(cancelIcon);
		btnClose.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;


			@Override
			public void buttonClick(Button.ClickEvent event) {
				close();
			}

		});

	}

	/* Recherche d'un user avec le login ou le nom */
	private void ldapSearch(String name) {
		// Decides the criterion by comparing the select's text with the re-resolved message for
		// CRITERES[0] (login) or CRITERES[1] (name). A login search adds the single result of
		// getUtiFromLogin, while a name search adds the whole list. If the select matches neither
		// text, the results are left unchanged.
		if (loginField.getValue().equals(applicationContext.getMessage("userWindow.choix"+CRITERES[0], null, Locale.getDefault()))) {
			userLdap = ldapController.getUtiFromLogin(name);
			ldapContainer.removeAllItems();
			ldapContainer.addItem(userLdap);
		} else if (loginField.getValue().equals(applicationContext.getMessage("userWindow.choix"+CRITERES[1], null, Locale.getDefault()))) {
			listeLdap = ldapController.getUtiFromName(name);
			ldapContainer.removeAllItems();
			ldapContainer.addAll(listeLdap);
		}
	}

	/**
	 * Shows only the given columns. Each header comes from key "userView.table." plus the column
	 * id, for example the one built from UserView.COL_LOGIN. Headers are built in the same order
	 * as the columns because setColumnHeaders matches them by position.
	 */
	private void customTable (Object[] columns) {
		ldapTable.setVisibleColumns(columns);
		String[] columnHeaders = new String[columns.length];
		for(int columnIndex = 0; columnIndex < columns.length; columnIndex++) {
			columnHeaders[columnIndex] = applicationContext.getMessage("userView.table."+columns[columnIndex],null, Locale.getDefault());
		}
		ldapTable.setColumnHeaders(columnHeaders);
	}


	/**
	 * Ecouteur des actions de la fenetre (utilisateur enregistre, ajout de compte)
	 */
	public interface UserWindowListener extends Serializable{
		void itemSaved(); 
		void addCpt(FwaUti user);
	}

	/**
	 * Must be called before the user can click save or add-account, since those handlers call the
	 * listener without a null check.
	 */
	public void setUserWindowListener(UserWindowListener userWindowListener) {
		this.userWindowListener = userWindowListener;
	}

}
