/*
 * Builds a two-sided user administration screen: the left side lists every user with a live text
 * filter and buttons to create, delete and switch a user in or out of service, and the right side
 * shows the accounts of the selected user for one application at a time. init runs once after
 * Spring injection and builds the left side plus a placeholder message. enter then attaches both
 * sides. Each user selection clears the right side and calls createDetailslayout, which builds new
 * components and overwrites the shared account fields. Account edits and mass edits take a lock on
 * the user through lockController and release it in the edit window's callbacks.
 */
package fr.melveto.fwa.views;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.filter.Or;
import com.vaadin.data.util.filter.SimpleStringFilter;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.controllers.FwaCptController;
import fr.melveto.fwa.controllers.FwaUtiController;
import fr.melveto.fwa.controllers.LockController;
import fr.melveto.fwa.entities.FwaApp;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaCptPk;
import fr.melveto.fwa.entities.FwaCptPk_;
import fr.melveto.fwa.entities.FwaCpt_;
import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.entities.FwaUti_;
import fr.melveto.fwa.utils.Utils;
import fr.melveto.fwa.views.windows.ConfirmWindow;
import fr.melveto.fwa.views.windows.CptWindow;
import fr.melveto.fwa.views.windows.MassiveEditUserWindow;
import fr.melveto.fwa.views.windows.UserWindow;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.xpoft.vaadin.VaadinView;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so every view object keeps
 * its own selection and filter state.
 */
@Component
@Scope("prototype")
@VaadinView(UserView.NAME)
public class UserView extends HorizontalSplitPanel implements View{
	private static final long serialVersionUID = 1L;
	//the ID (=the name) of the view
	public final static String NAME = "UserView";
	
	//different tables headers
	public final static String COL_LOGIN = FwaUti_.loginUti.getName();
	public final static String COL_NOM = FwaUti_.nomUti.getName();
	public final static String COL_PRENOM = FwaUti_.prenomUti.getName();
	private final static String COL_TEMOIN = FwaUti_.tesUti.getName();
	/**
	 * Dotted id naming the loginCpt property inside the account's composite key, giving
	 * "id.loginCpt"; the account container must expose this nested property for the table to show
	 * it.
	 */
	private final static String COL_CPT_LOG = FwaCpt_.id.getName()+"."+FwaCptPk_.loginCpt.getName();
	private final static String COL_CPT_TEM = FwaCpt_.tesCpt.getName();
	private final static String COL_CPT_DATE = FwaCpt_.datDerConCpt.getName();
	private final static String COL_CPT_LAST = FwaCpt_.datFinCpt.getName();
	
	/**
	 * Array order sets both the left-to-right column order and the order of the headers looked up
	 * in customTable.
	 */
	private final static Object[] USER_VISIBLE_COLUMNS = new Object[] {COL_LOGIN, COL_NOM, COL_PRENOM, COL_TEMOIN};
	private final static Object[] CPT_VISIBLE_COLUMNS = new Object[] {COL_CPT_LOG, COL_CPT_TEM, COL_CPT_DATE, COL_CPT_LAST};
	
	/**
	 * Pixel width shared by both tables and the right-hand button rows; the left layout adds 20
	 * pixels to it for its margin.
	 */
	private final int DEFINED_WIDTH = 420;
	
	//a simple date format for tables
	private static String SIMPLEDATF = "dd/MM/yyyy";
	
	//Autowire Spring application context
	@Resource
	private transient ApplicationContext applicationContext;
	
	//Autowire the users controller
	@Resource
	private transient FwaUtiController utiController;
	
	//Autowire the locks controller
	@Resource
	private transient LockController lockController;
	
	//Autowire the accounts controller
	@Resource
	private transient FwaCptController cptController;
	
	//Autowire the application controller
	@Resource
	private transient FwaAppController appController;
	
	//inject TES and TPS (service/outservice users)
	@Value("${base.temoinEnService}")
	private transient char TES;
	/**
	 * Status characters read from properties: TES is compared with a user's status to pick the
	 * enable/disable caption, and TPS decides which way the toggle goes. Like the controllers,
	 * they are transient and not part of serialized state.
	 */
	@Value("${base.temoinPasService}")
	private transient char TPS;
	
	//various icons
	private ThemeResource addIcon = new ThemeResource("icons/add.png");
	/**
	 * Theme-relative icon paths, shared by the left-hand and right-hand buttons.
	 */
	private ThemeResource deleteIcon = new ThemeResource("icons/delete.png");
	private ThemeResource enableIcon = new ThemeResource("icons/link.png");
	private ThemeResource disableIcon = new ThemeResource("icons/link_break.png");
	private ThemeResource editIcon = new ThemeResource("icons/pencil.png");
	private ThemeResource editAllIcon = new ThemeResource("icons/database_gear.png");
	
	//[WEST SIDE] global user management
	private VerticalLayout userLayout = new VerticalLayout();
	//[EAST SIDE] user/account edition
	private VerticalLayout detailsLayout = new VerticalLayout();
	
	//elements of the user management layout
	private Label userSearchTitle = new Label();
	private HorizontalLayout userSearchLayout = new HorizontalLayout();
	private Label userSearchLabel;
	private TextField userSearchField = new TextField();
	private HorizontalLayout userButtonLayout = new HorizontalLayout();
	/**
	 * Holds the full user list loaded in init; the search filter narrows it, and saves or status
	 * changes reload it from utiController.
	 */
	private BeanItemContainer<FwaUti> userContainer;
	private BeanItemContainer<FwaCpt> cptContainer;
	private Button ajoutUserBtn = new Button();
	private Button suppUserBtn = new Button();
	private Button enableUserBtn = new Button();
	private Table userTable = new Table();
	/**
	 * Current search filter, kept so the next keystroke can remove it before adding its
	 * replacement.
	 */
	private Container.Filter filtre;
	private Label selectMsg;
	//selected user
	private BeanItem<FwaUti> selectedUserItem;
	/**
	 * Starts as an empty bean and is replaced on each table selection; the delete and enable
	 * buttons read it, and both stay disabled until a row is selected.
	 */
	private FwaUti selectedUser = new FwaUti();
	
	//selected account
	private BeanItem<FwaCpt> selectedCptItem;
	/**
	 * Account chosen in the account table, read by the remove button; the account table listener
	 * sets it together with selectedCptItem.
	 */
	private FwaCpt selectedCpt = new FwaCpt();
	
	//elements of the account layout
	private Label cptTitle;
	private HorizontalLayout appliLayout;
	private NativeSelect applicationSelect;
	private Table cptTable;
	/**
	 * Code of the application chosen in applicationSelect, used as the second key when loading a
	 * user's accounts.
	 */
	private String application;
	private HorizontalLayout btnLayoutCpt;
	//button for adding an account
	private Button btnAddCpt;
	//button for removing an account
	private Button btnRemoveCpt;
	//button for editing an account
	private Button btnEditCpt;
	//masive edition button
	private HorizontalLayout editAllLayout;
	private Button btnEditAllCpt;

	/**
	 * Runs after Spring has injected applicationContext and the controllers, which every step
	 * below depends on.
	 */
	@PostConstruct
    public void init() {
        
        //horizontal splitpanel of the view
        setSplitPosition(495, Unit.PIXELS);
        setLocked(true);
        setWidth(1000, Unit.PIXELS);
        setHeight(445, Unit.PIXELS);
        
        //create vertical layout for user management (west side)
        userLayout.setMargin(true);
        userLayout.setSpacing(true);
        userLayout.setWidth(DEFINED_WIDTH+20, Unit.PIXELS);
        
        // Messages are resolved with the JVM default locale, not a per-user locale.
        userSearchTitle.setCaption(applicationContext.getMessage("userView.search", null, Locale.getDefault()));
        userSearchTitle.addStyleName("h2");
        userLayout.addComponent(userSearchTitle);
        
        //real time search in table associated to field
        userSearchLabel=new Label(applicationContext.getMessage("userView.filter", null, Locale.getDefault()));
        // On each text change the right side goes back to the placeholder, and the user list is
        // narrowed to rows whose login, last name or first name contains the text, ignoring case.
        // For example, "dup" keeps a user whose last name is "Dupont" or whose login is "ADUPUY".
        userSearchField.addTextChangeListener(new FieldEvents.TextChangeListener() {
			private static final long serialVersionUID = 1L;
			
			public void textChange(final FieldEvents.TextChangeEvent event)
			{   
				detailsLayout.removeAllComponents();
				detailsLayout.addComponent(selectMsg);
				
				// Container filters are combined with AND, so without removing the previous filter
				// each keystroke would add another one on top of the old ones.
				userContainer.removeContainerFilter(filtre);
				filtre = new Or(
						new SimpleStringFilter(FwaUti_.loginUti.getName(), event.getText(), true, false),
						new SimpleStringFilter(FwaUti_.nomUti.getName(), event.getText(), true, false),
						new SimpleStringFilter(FwaUti_.prenomUti.getName(), event.getText(), true, false)
						);
				userContainer.addContainerFilter(filtre);
				// Reapplies the visible columns and their headers after the filter change.
				customTable(userTable, USER_VISIBLE_COLUMNS);
				// Drops the selection if the selected user was filtered out, so the buttons below
				// are enabled only for a row that is still visible.
				userTable.sanitizeSelection();
				
				enableUserBtn.setEnabled(userTable.getValue()!=null);
				suppUserBtn.setEnabled(userTable.getValue()!=null);
			}
		});
        
        // Margins given as top, right, bottom, left: only right and bottom are set.
        userSearchLayout.setMargin(new MarginInfo(false,true,true,false));
        userSearchLayout.setSpacing(true);
        userSearchLayout.addComponent(userSearchLabel);
        userSearchLayout.setComponentAlignment(userSearchLabel, Alignment.BOTTOM_LEFT);
        userSearchLayout.addComponent(userSearchField);
        
        //hidden dummy button
        Button dummybutton = new Button();
        dummybutton.setVisible(false);
        userSearchLayout.addComponent(dummybutton);
        userLayout.addComponent(userSearchLayout);

        //Create and populate beans container
        userContainer = new BeanItemContainer<FwaUti>(FwaUti.class, utiController.getAllUsers());
        userContainer.sort(new Object[] { FwaUti_.loginUti.getName() }, new boolean[] { true });

        //Table that lists all the users
        userTable.setContainerDataSource(userContainer);
        customTable(userTable, USER_VISIBLE_COLUMNS);
        userTable.setSelectable(true);
        userTable.setImmediate(true);
        // Shows eight rows before scrolling.
        userTable.setPageLength(8);
        userTable.setWidth(DEFINED_WIDTH, Unit.PIXELS);
        // Immediate mode sends each selection change to the server at once. A selection rebuilds
        // the right side for that user and sets the toggle's caption and icon from the user's
        // status; clearing the selection restores the placeholder and disables the toggle.
        userTable.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {              
                boolean anItemIsSelected = userTable.getValue() != null;
                //Only if a user is currently selected.
                if (anItemIsSelected) {
                	selectedUserItem = userContainer.getItem(userTable.getValue());
                	selectedUser = selectedUserItem.getBean();
                    
                	detailsLayout.removeAllComponents();
                	// Creates new account components and replaces the right side's content; the
                	// components of the previous user are discarded along with their listeners.
                	createDetailslayout(selectedUser);
                	
                	enableUserBtn.setEnabled(true);
                	// Only an exact TES status shows "disable"; every other value, TPS included,
                	// shows "enable".
                	if(selectedUser.getTesUti() == TES){
                		enableUserBtn.setCaption(applicationContext.getMessage("userView.user.disable", null, Locale.getDefault()));
                		enableUserBtn.setIcon(disableIcon);
                		}
                	else{
                		enableUserBtn.setCaption(applicationContext.getMessage("userView.user.enable", null, Locale.getDefault()));
               			enableUserBtn.setIcon(enableIcon);
                	}
                }else{
                	detailsLayout.removeAllComponents();
                	detailsLayout.addComponent(selectMsg);
                	enableUserBtn.setEnabled(false);
                	}
                suppUserBtn.setEnabled(anItemIsSelected);
            }
        });
        userLayout.addComponent(userTable);

        //button for user creation
        ajoutUserBtn.setIcon(addIcon);
        ajoutUserBtn.setCaption(applicationContext.getMessage("userView.user.new", null, Locale.getDefault()));
        // Unselecting first fires the selection listener, which shows the placeholder;
        // removeAllComponents then empties the right side while the new-user window is open.
        ajoutUserBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				if(userTable.getValue() != null){
					userTable.unselect(userTable.getValue());
				}
				detailsLayout.removeAllComponents();
				final UserWindow newUserWindow = new UserWindow();
				newUserWindow.setUserWindowListener(new UserWindow.UserWindowListener(){
					private static final long serialVersionUID = 1L;
					// Reloads the whole user list from the controller instead of adding the single
					// new bean, then closes the window.
					public void itemSaved() {
						userContainer.removeAllItems();
						userContainer.addAll(utiController.getAllUsers());
						userContainer.sort(new Object[] { FwaUti_.loginUti.getName() }, new boolean[] { true });
					   	newUserWindow.close();
					}

					@Override
					public void addCpt(FwaUti fwaUti) {
						if(fwaUti != null){
							createDetailslayout(fwaUti);
							btnAddCpt.click();
						}
					}
				});
				UI.getCurrent().addWindow(newUserWindow);
				
			}
		});
		
        //button for user deletion (if available)
        suppUserBtn.setEnabled(false);
        suppUserBtn.setIcon(deleteIcon);
        suppUserBtn.setCaption(applicationContext.getMessage("userView.user.remove", null, Locale.getDefault()));
        // Opens a confirmation naming the selected user's login. The right side is cleared first
        // and stays empty, even if the user cancels, until another row is selected.
        suppUserBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				detailsLayout.removeAllComponents();
				
				ConfirmWindow confirmW = new ConfirmWindow(applicationContext.getMessage("userView.user.delete.confirm", new Object[] { selectedUser.getLoginUti()}, Locale.getDefault()));
				confirmW.addConfirmListener(new ConfirmWindow.ConfirmListener(){
					private static final long serialVersionUID = 1L;

					@Override
					public void btnOuiClick() {
						// On confirmation the user is deleted through the controller, the row is
						// removed, and the selection is cleared, which fires the selection
						// listener.
						utiController.deleteUser(selectedUser);
						userContainer.removeItem(userTable.getValue());
						userTable.unselect(selectedUser);
				    }

					@Override
					public void btnNonClick() {
					}
				});
				UI.getCurrent().addWindow(confirmW);
			}
		});
        
        //Button to disable/enable a user
        enableUserBtn.setEnabled(false);
        enableUserBtn.setCaption(applicationContext.getMessage("userView.user.disable", null, Locale.getDefault()));
        enableUserBtn.setIcon(disableIcon);
        enableUserBtn.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// A user in TPS becomes TES, and any other value becomes TPS. The caption and icon
				// change only when the save succeeds; otherwise the user keeps its status. The user
				// list is reloaded and re-sorted in every case.
				char tesUti = selectedUser.getTesUti();
				if(tesUti==TPS){
					selectedUser.setTesUti(TES);
					if(utiController.saveUser(selectedUser)){
						Notification.show(applicationContext.getMessage("userView.user.enable.msg", null, Locale.getDefault()));
						enableUserBtn.setCaption(applicationContext.getMessage("userView.user.disable", null, Locale.getDefault()));
                		enableUserBtn.setIcon(disableIcon);
					}else{
						selectedUser.setTesUti(tesUti);
					}
				}else{
					selectedUser.setTesUti(TPS);
					if(utiController.saveUser(selectedUser)){
						Notification.show(applicationContext.getMessage("userView.user.disable.msg", null, Locale.getDefault()));
						enableUserBtn.setCaption(applicationContext.getMessage("userView.user.enable", null, Locale.getDefault()));
               			enableUserBtn.setIcon(enableIcon);
					}else{
						selectedUser.setTesUti(tesUti);
					}
				}
				userContainer.removeAllItems();
				userContainer.addAll(utiController.getAllUsers());
				userContainer.sort(new Object[] { FwaUti_.loginUti.getName() }, new boolean[] { true });
			}
		});
        
        //user button layout
        userButtonLayout.setSizeFull();
        userButtonLayout.setMargin(true);
        userButtonLayout.setSpacing(true);
        userButtonLayout.addComponent(ajoutUserBtn);
        userButtonLayout.addComponent(suppUserBtn);
        userButtonLayout.addComponent(enableUserBtn);
        userLayout.addComponent(userButtonLayout);       
        
        //preparing the eastern side of the view
        selectMsg = new Label(applicationContext.getMessage("userView.select.msg", null, Locale.getDefault()));
        selectMsg.setStyleName("middlePage");
        detailsLayout.setMargin(true);
        detailsLayout.setSpacing(true);
        detailsLayout.addComponent(selectMsg);
	}
	
	/**
	 * Builds the whole right side for one user: a title with the login, a select of that user's
	 * applications, the account table for the chosen application, add, edit and remove buttons,
	 * and a mass-edit button. A null user returns without touching the layout. The caller must
	 * empty detailsLayout first, because this method only appends.
	 */
	protected void createDetailslayout(FwaUti detailedUser)
	{
		if(detailedUser == null){
			return;
		}
		
		//Title of the table
        cptTitle = new Label();
        cptTitle.setCaption(applicationContext.getMessage("userView.user.details", new Object[] { detailedUser.getLoginUti()}, Locale.getDefault()));
        cptTitle.addStyleName("h2");
        
        //NativeSelect that lists applications
        applicationSelect = new NativeSelect(applicationContext.getMessage("userView.application", null, Locale.getDefault()));
        applicationSelect.setImmediate(true);
        // The select lists the applications returned for the user's login, shows each one by
        // libApp, and allows no empty choice. Utils then sets its starting value. application is
        // reset to "" so an empty select never inherits the previous user's code.
        applicationSelect.setContainerDataSource(appController.getAppContainerForUser(detailedUser.getLoginUti()));
        applicationSelect.setItemCaptionPropertyId(FwaApp_.libApp.getName());
        applicationSelect.setNullSelectionAllowed(false);
        Utils.selectDefaultOnNativeSelect(applicationSelect);
        application = "";
        setApplication();

        //update the table when the selected application changes
        applicationSelect.addValueChangeListener(new Property.ValueChangeListener(){
        	private static final long serialVersionUID = 1L;
			public void valueChange(
					Property.ValueChangeEvent event) {
				setApplication();
				
				cptContainer = cptController.getCptsForUserAndApp(detailedUser.getLoginUti(), application);
            	cptTable.setContainerDataSource(cptContainer);
            	
                customTable(cptTable, CPT_VISIBLE_COLUMNS);
            		}
        		});
        
        // Mass edit opens only if the user's lock is obtained. Both save and cancel release the
        // lock, and save also reloads the account table for the current application.
        btnEditAllCpt = new Button();
        btnEditAllCpt.setIcon(editAllIcon);
        btnEditAllCpt.setCaption(applicationContext.getMessage("userView.user.edit.massive", null, Locale.getDefault()));
        btnEditAllCpt.setImmediate(true);
        btnEditAllCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// A false result means the lock was not obtained, and no window is opened.
				if(!lockController.getLockOrNotify(detailedUser, null)){
					return;
				}
				final MassiveEditUserWindow mEditWdw = new MassiveEditUserWindow(detailedUser);
				mEditWdw.setMassiveCptListener(new MassiveEditUserWindow.MassiveCptListener(){
					private static final long serialVersionUID = 1L;

					public void saveEdit() {
						lockController.releaseLock(detailedUser);
                		cptTable.setContainerDataSource(cptController.getCptsForUserAndApp(detailedUser.getLoginUti(), application));
                		customTable(cptTable, CPT_VISIBLE_COLUMNS);
                		Notification.show(applicationContext.getMessage("userView.user.massiveEdit.done", null, Locale.getDefault()));
					}

					public void cancelEdit() {
						lockController.releaseLock(detailedUser);
					}
            		});
				UI.getCurrent().addWindow(mEditWdw);
			}
		});
        
        //(EAST layout) Table that lists all the accounts
        cptTable = Utils.createCustomTable(SIMPLEDATF); 
        cptTable.setSelectable(true);
        cptTable.setImmediate(true);
        cptTable.setWidth(DEFINED_WIDTH, Unit.PIXELS);
        cptTable.setPageLength(8);
            	
        // This must run after setApplication(), so the table first shows the accounts of the
        // default application. If the select is empty, application stays "".
        cptContainer = cptController.getCptsForUserAndApp(detailedUser.getLoginUti(), application);
        cptTable.setContainerDataSource(cptContainer);
        customTable(cptTable, CPT_VISIBLE_COLUMNS);
        // Keeps the selected account for the remove and edit buttons and enables them only while a
        // row is selected. The buttons are assigned further down, before any selection event can
        // fire. Clearing the selection disables the buttons but keeps the last stored account.
        cptTable.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {
				boolean anItemIsSelected = cptTable.getValue() != null;
				if (anItemIsSelected){
					//Store current value into memory for remove/edit
					selectedCptItem = (BeanItem<FwaCpt>)cptTable.getContainerDataSource().getItem(cptTable.getValue());
					selectedCpt = selectedCptItem.getBean();
                }
                btnRemoveCpt.setEnabled(anItemIsSelected);
                btnEditCpt.setEnabled(anItemIsSelected);
            }
        });
        
        //add a new account for current user (if available)
        btnAddCpt = new Button();
        btnAddCpt.setIcon(addIcon);
        btnAddCpt.setImmediate(true);
        btnAddCpt.setCaption(applicationContext.getMessage("userView.user.new", null, Locale.getDefault()));
        btnAddCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				final FwaCpt cpt = new FwaCpt();
				cpt.setId(new FwaCptPk());
				cpt.setFwaUti(detailedUser);
				BeanItem<FwaCpt> cptItem = new BeanItem<FwaCpt>(cpt);
				
				final CptWindow editWindow = new CptWindow(cptItem);
		        editWindow.setCptListener(new CptWindow.CptListener(){
					private static final long serialVersionUID = 1L;

					public void itemCptSaved(BeanItem<FwaCpt> cptItem) {
						if(cptItem != null){
							if(cptController.saveCptItem(cptItem)){
								Notification.show(applicationContext.getMessage("userView.user.compte.added", new Object[] { cptItem.getBean().getLoginCpt(), detailedUser.getLoginUti()}, Locale.getDefault()));
							}
							
							// If the account belongs to the application now shown, for example
							// "APP1" while application is "APP1", the table is reloaded.
							if(cptItem.getBean().getId().getCodApp().equals(application)){
								//on est sur l'application cotée en cours, on met à jour le tableau
								cptTable.setContainerDataSource(cptController.getCptsForUserAndApp(detailedUser.getLoginUti(), cptItem.getBean().getId().getCodApp()));
			                	customTable(cptTable, CPT_VISIBLE_COLUMNS);
							}else if(!applicationSelect.getContainerDataSource().containsId(cptItem.getBean().getFwaApp())){
								//le compte est sur une nouvelle application, il faut mettre à jour l'appsel
								applicationSelect.setContainerDataSource(appController.getAppContainerForUser(detailedUser.getLoginUti()));
								// Selecting the new application fires the select listener, which
								// updates application and reloads the table.
								applicationSelect.setValue(cptItem.getBean().getFwaApp());
							}
						}
					}
		            	
		            public void itemCancelled() {
		            			//nothing happens
					}
				});
				UI.getCurrent().addWindow(editWindow);
			}
		});
        
        //remove selected account from list (if available)
        btnRemoveCpt = new Button();
        btnRemoveCpt.setIcon(deleteIcon);
        btnRemoveCpt.setEnabled(false);
        btnRemoveCpt.setImmediate(true);
        btnRemoveCpt.setCaption(applicationContext.getMessage("userView.user.remove", null, Locale.getDefault()));
        btnRemoveCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				if(selectedCptItem != null){
					//fire a confirmation window
		            final ConfirmWindow confirmWindow = new ConfirmWindow(applicationContext.getMessage("userView.cpt.delete.confirm", new Object[] { selectedCpt.getLoginCpt()}, Locale.getDefault()));
		            confirmWindow.addConfirmListener(new ConfirmWindow.ConfirmListener(){
						private static final long serialVersionUID = 1L;

						public void btnOuiClick() {
			            	cptController.deleteCpt(selectedCpt);
			            	// Removes by the table's current value, which matches selectedCpt
			            	// because the selection listener sets both from that same value.
			            	cptTable.getContainerDataSource().removeItem(cptTable.getValue());
			            	cptTable.unselect(selectedCpt);			            
			            }
			            
			            public void btnNonClick() {
			            	confirmWindow.close();
			            }
			        });
		            UI.getCurrent().addWindow(confirmWindow);
				}
			}
		});
        
        //edit account (iff available)
        btnEditCpt = new Button();
        btnEditCpt.setIcon(editIcon);
        btnEditCpt.setEnabled(false);
        btnEditCpt.setImmediate(true);
        btnEditCpt.setCaption(applicationContext.getMessage("userView.user.edit", null, Locale.getDefault()));
        btnEditCpt.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				if(!lockController.getLockOrNotify(detailedUser, null)){
					return;
				}
				final CptWindow editWindow = new CptWindow(selectedCptItem);
		        editWindow.setCptListener(new CptWindow.CptListener(){
					private static final long serialVersionUID = 1L;

					public void itemCptSaved(BeanItem<FwaCpt> cptItem) {
						if(cptItem != null){
							if(cptController.updateCptItem(cptItem)){
								Notification.show(applicationContext.getMessage("userView.user.compte.updated", new Object[] { cptItem.getBean().getLoginCpt()}, Locale.getDefault()));
								cptTable.setContainerDataSource(cptController.getCptsForUserAndApp(detailedUser.getLoginUti(), application));
			                	customTable(cptTable, CPT_VISIBLE_COLUMNS);
							}
						}
						lockController.releaseLock(detailedUser);
					}
		            	
		            public void itemCancelled() {
		            	lockController.releaseLock(detailedUser);
					}
				});
				UI.getCurrent().addWindow(editWindow);
			}
		});
        
        //structure the account layout
        appliLayout = new HorizontalLayout();
        appliLayout.setWidth(DEFINED_WIDTH, Unit.PIXELS);
        appliLayout.setMargin(new MarginInfo(false,false,true,false));
        appliLayout.setStyleName("customlayoutmargin");
        appliLayout.setSpacing(true);
        appliLayout.addComponent(applicationSelect);
        
        btnLayoutCpt = new HorizontalLayout();
        btnLayoutCpt.setWidth(DEFINED_WIDTH, Unit.PIXELS);
        btnLayoutCpt.setMargin(true);
        btnLayoutCpt.setSpacing(true);
        btnLayoutCpt.addComponent(btnAddCpt);
        btnLayoutCpt.addComponent(btnEditCpt);
        btnLayoutCpt.addComponent(btnRemoveCpt);
        
        editAllLayout = new HorizontalLayout();
        editAllLayout.addComponent(btnEditAllCpt);
        editAllLayout.setWidth(DEFINED_WIDTH, Unit.PIXELS);
        editAllLayout.setMargin(new MarginInfo(false,true,true,true));
        editAllLayout.setComponentAlignment(btnEditAllCpt, Alignment.TOP_CENTER);
        
        //display all the elements
        detailsLayout.addComponent(cptTitle);
        detailsLayout.addComponent(appliLayout);
        detailsLayout.addComponent(cptTable);
        detailsLayout.addComponent(btnLayoutCpt);
        detailsLayout.addComponent(editAllLayout);
   		}
	
	//enter the view (mandatory)
    public void enter(final ViewChangeListener.ViewChangeEvent event) {

        setFirstComponent(userLayout);
        setSecondComponent(detailsLayout);
    }
    
    /**
     * Copies the code of the selected FwaApp into application. A null value leaves the previous
     * code in place, which is why createDetailslayout resets it to "" first.
     */
    public void setApplication(){
    	if(applicationSelect.getValue()!=null){
            application = ((FwaApp) applicationSelect.getValue()).getCodApp();
        }
    }
    
    /**
     * Sets the visible columns, then looks up one header per column under "userView.table." plus
     * the column id, keeping the same order and length. For example, COL_CPT_LOG gives the key
     * "userView.table.id.loginCpt". Changing a table's data source resets its visible columns, so
     * every rebind is followed by this call.
     */
    private void customTable(Table table, Object[] columns){
    	table.setVisibleColumns(columns);
    	String[] columnHeaders = new String[columns.length];
    	for(int i = 0; i<columns.length; i++){
    		columnHeaders[i] = applicationContext.getMessage("userView.table."+columns[i], null, Locale.getDefault());
    	}
    	table.setColumnHeaders(columnHeaders);
    }
}
