/*
 * Modal Vaadin form that creates or edits an account (FwaCpt) held in the BeanItem passed to the
 * constructor, with every input bound through a BeanFieldGroup. The constructor builds the whole
 * window in one pass, labels in grid columns 0-3 and inputs in columns 5-8, and wires listeners
 * that keep the password, end-date and active inputs consistent with their check boxes. Save
 * commits the field group, checks login and password, generates a password when asked, then hands
 * the item to the CptListener and closes; cancel discards the edits and notifies the same
 * listener. setCptListener must be called before either button is clicked.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.data.Property;
import com.vaadin.data.fieldgroup.BeanFieldGroup;
import com.vaadin.data.fieldgroup.FieldGroup;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.validator.BeanValidator;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.controllers.FwaCptController;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaCptPk;
import fr.melveto.fwa.entities.FwaCptPk_;
import fr.melveto.fwa.entities.FwaCpt_;
import fr.melveto.fwa.utils.FwaPasswordGenerator;
import fr.melveto.fwa.utils.FwaPasswordGeneratorDefImpl;
import fr.melveto.fwa.utils.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

/**
 * Fenêtre pour l'ajout ou la modification d'un compte
 */
@Configurable(preConstruction=true)
@SuppressWarnings("serial")
public class CptWindow extends Window {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Listener callback interface for user events
	 */
	public interface CptListener extends Serializable {
		
		/**
		 * Cette méthode est appelée lorsque le compte est sauvegardé
		 */
		void itemCptSaved(BeanItem<FwaCpt> cptItem);
		/**
		 * Cette méthode est appelée lorsque l'opération sur le compte est annulée.
		 */
		void itemCancelled();
		
	}
	
	/*
	 * Modèle
	 */
	@Resource
	private transient FwaCptController cptController;
	
	@Resource
	private transient FwaAppController appController;

	@Resource
	private transient ApplicationContext applicationContext;
	
	@Resource
	private FwaPasswordGenerator fwaPasswordGenerator;
	
	/*
	 * Temoins pour indiquer si le compte est actif ou non
	 */
	@Value("${base.temoinEnService}")
	private transient char TES;
	
	@Value("${base.temoinPasService}")
	private transient char TPS;

	/**
	 * Champs du formulaire.
	 */
	private CptListener cptListener;
	private ThemeResource cancelIcon;
	private ThemeResource saveIcon;
	private VerticalLayout vLayout;
	private GridLayout mainLayout;
	
	private FieldGroup fieldGroup;
	
	private Label userDetailTitle;
	private Label loginLabel;
	
	private TextField loginTextField;
	
	private Label  passwdLabel; 
	private Label  passwdChkBoxLabel; 
	
	private CheckBox passwdChkBox;
	private PasswordField passwdField;
	
	private Label  databaseLabel;
	private NativeSelect databaseSelect;
	private TextField databaseField;
	
	private Label  dateFinLabel;
	private DateField dateFin;
	
	private Label   chkBoxLabel;
	private CheckBox unlimitedChkBox;	
	
	private Label   actifChkBoxLabel;
	private CheckBox actifChkBox;
		
	private HorizontalLayout userButtons;
	private Button saveBtn;
	private Button cancelBtn;
	
	/**
	 * Compte à afficher dans la fenêtre
	 */
	FwaCpt currentCpt;
	
	/**
	 * Format utilisé pour l'affichage de la date de disponibilté du compte
	 */
	private static String SIMPLEDATF = "dd/MM/yyyy";
	
	public CptWindow(final BeanItem<FwaCpt> cptItem) {
		super();
		this.currentCpt = cptItem.getBean();
		// Binds the edited bean to the form inputs; values reach the bean only when commit() runs
		// in the save handler.
		fieldGroup = new BeanFieldGroup<FwaCpt>(FwaCpt.class);
		fieldGroup.setItemDataSource(cptItem);
		
		cancelIcon = new ThemeResource("icons/cross.png");
		saveIcon = new ThemeResource("icons/disk.png");
		
		setWidth(400.0f, Unit.PIXELS);
		setModal(true);
		setResizable(false);
		
		vLayout = new VerticalLayout();
		vLayout.setMargin(true);
		vLayout.setSpacing(true);
		
		userButtons = new HorizontalLayout();
		userButtons.setMargin(true);
		userButtons.setSpacing(true);
		
		// 9 columns by 7 rows: one row per setting, labels spanning columns 0-3, inputs spanning
		// 5-8, column 4 left empty as a gap.
		mainLayout = new GridLayout(9,7);
		mainLayout.setWidth(380.0f, Unit.PIXELS);
		mainLayout.setMargin(true);
		mainLayout.setSpacing(true);
		
		userDetailTitle = new Label();
		loginLabel = new Label();
		loginTextField = new TextField();
		passwdLabel = new Label(); 
		passwdChkBoxLabel = new Label(); 
		passwdChkBox = new CheckBox();
		passwdField = new PasswordField();
		databaseLabel = new Label();
		databaseSelect = new NativeSelect();
		databaseField = new TextField();
		dateFinLabel = new Label();
		dateFin = new DateField();
		chkBoxLabel = new Label();
		unlimitedChkBox = new CheckBox();
		actifChkBoxLabel = new Label();
		actifChkBox = new CheckBox();
		saveBtn = new Button();
		cancelBtn = new Button();
		
		/*
		 * A adapter selon si on souhaite modifier ou ajouter un compte
		 */
		if(currentCpt.getId().getCodApp() == null){
			setCaption(applicationContext.getMessage("cptWindow.title.add", new Object[] {currentCpt.getFwaUti().getLoginUti()}, Locale.getDefault()));
			userDetailTitle.addStyleName("h2");
		}else{
			setCaption(applicationContext.getMessage("cptWindow.title.modify", new Object[] {currentCpt.getFwaUti().getLoginUti()}, Locale.getDefault()));
			userDetailTitle.addStyleName("h2");
		}
		
		/* 
		 * Affichage du login du compte
		 */
		
		loginLabel.setCaption(applicationContext.getMessage("cptWindow.login", null, Locale.getDefault()));
		
		loginTextField.setNullRepresentation("");
		loginTextField.setRequired(true);
		// Applies the bean-validation constraints declared on FwaCptPk's loginCpt property to the
		// typed login.
		loginTextField.addValidator(new BeanValidator(FwaCptPk.class, FwaCptPk_.loginCpt.getName()));
		
		mainLayout.addComponent(loginLabel,0,0,3,0);
		mainLayout.addComponent(loginTextField,5,0,8,0);
		
		// Nested path "id.loginCpt" so the login is written into the composite key, not onto
		// FwaCpt itself.
		fieldGroup.bind(loginTextField,  FwaCpt_.id.getName() + "." + FwaCptPk_.loginCpt.getName());
		
		/* 
		 * Affichage du mot de passe
		 */
		
		passwdLabel.setCaption(applicationContext.getMessage("cptWindow.password", null, Locale.getDefault()));
		
		passwdField.setNullRepresentation("");
		passwdField.setRequired(true);
		
		fieldGroup.bind(passwdField, FwaCpt_.pwdCpt.getName());
		
		mainLayout.addComponent(passwdLabel,0,1,3,1);
		mainLayout.addComponent(passwdField,5,1,8,1);
		
		/* 
		 * Case à cocher pour générer un mot de passe
		 */
		
		passwdChkBoxLabel.setCaption(applicationContext.getMessage("cptWindow.generate", null, Locale.getDefault()));
		
		passwdChkBox.setImmediate(true);
		passwdChkBox.setValue(false);
		passwdChkBox.addValueChangeListener(new Property.ValueChangeListener(){

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {

				// When generation is chosen the typed password is cleared and no longer required,
				// so commit writes null and the save handler fills in the generated one.
				if(passwdChkBox.getValue()){
					passwdField.setEnabled(false);
					passwdField.setRequired(false);
					passwdField.setValue(null);
				}else{
					passwdField.setEnabled(true);
					passwdField.setRequired(true);
				}				
			}
			
		});
		
		mainLayout.addComponent(passwdChkBoxLabel, 0,2,3,2);
		mainLayout.addComponent(passwdChkBox, 5,2,8,2);
		
		// With the default generator implementation the generation option is hidden and forced
		// off, so a password must be typed.
		if(fwaPasswordGenerator instanceof FwaPasswordGeneratorDefImpl){
			passwdChkBoxLabel.setVisible(false);
			passwdChkBox.setVisible(false);
			passwdChkBox.setValue(false);
		}
		
		
		/* 
		 * Base de données liée au compte
		 */
		
		databaseLabel.setCaption(applicationContext.getMessage("cptWindow.database", null, Locale.getDefault()));
		mainLayout.addComponent(databaseLabel,0,3,3,3);
		
		// An existing password marks an existing account: login and database are locked, and the
		// database shows as read-only text bound to fwaApp.libApp instead of a selectable list.
		if(currentCpt.getPwdCpt() != null){
			loginTextField.setEnabled(false);
			mainLayout.addComponent(databaseField,5,3,8,3);
			
			/* On affiche le nom de la base et non pas le code. Cet affichage est à modifier */
			fieldGroup.bind(databaseField,FwaCpt_.fwaApp.getName()+"."+FwaApp_.libApp.getName());
			databaseField.setEnabled(false);
		}else{
			databaseSelect.setImmediate(true);
			// Lists the applications returned by the controller, captioned by their code; null
			// selection is refused and the first entry is preselected so fwaApp is never left
			// empty.
			databaseSelect.setContainerDataSource(appController.getApps());
			databaseSelect.setItemCaptionPropertyId(FwaApp_.codApp.getName());
			databaseSelect.setNullSelectionAllowed(false);
			
			mainLayout.addComponent(databaseSelect,5,3,8,3);
			fieldGroup.bind(databaseSelect,FwaCpt_.fwaApp.getName());
			
			/*
			 * On sélectionne par défaut la première valeur de la liste.
			 */
			Utils.selectDefaultOnNativeSelect(databaseSelect);		
		}
		
		
		/* 
		 * Affichage de la date de disponibilité du compte
		 */
		
		dateFinLabel.setCaption(applicationContext.getMessage("cptWindow.date", null, Locale.getDefault()));
		
		mainLayout.addComponent(dateFinLabel,0,4,3,4);

		dateFin.setImmediate(true);

		// Any date before the moment the window is built is out of range and triggers the range
		// message below.
		dateFin.setRangeStart(new Date());
		dateFin.setDateFormat(SIMPLEDATF);
		// Required only for an account that already has an end date; the unlimited check box
		// switches this afterwards.
		dateFin.setRequired(currentCpt.getDatFinCpt() != null);
		dateFin.setParseErrorMessage(applicationContext.getMessage("cptWindow.date.error.format", null, Locale.getDefault()));
		dateFin.setDateOutOfRangeMessage(applicationContext.getMessage("cptWindow.date.error.range", null, Locale.getDefault()));
		fieldGroup.bind(dateFin,FwaCpt_.datFinCpt.getName());
		mainLayout.addComponent(dateFin,5,4,8,4);
		
		
		/* 
		 * Case à cocher pour indiquer si le compte n'a pas de fin de disponibilité 
		 */
		
		chkBoxLabel.setCaption(applicationContext.getMessage("cptWindow.unlimited", null, Locale.getDefault()));
		mainLayout.addComponent(chkBoxLabel,0,5,3,5);
		
		
		unlimitedChkBox.setImmediate(true);

		// Checked when the account has no end date, so a new account starts as unlimited.
		unlimitedChkBox.setValue(currentCpt.getDatFinCpt() == null);
		unlimitedChkBox.addValueChangeListener(new Property.ValueChangeListener(){

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {

				// Checking "unlimited" clears and disables the date so commit stores null;
				// unchecking makes a date mandatory again.
				if(unlimitedChkBox.getValue()){
					dateFin.setValue(null);
					dateFin.setEnabled(false);	
					dateFin.setRequired(false);
				}else{
					dateFin.setRequired(true);
					dateFin.setEnabled(true);					
				}				
			}
			
		});
		mainLayout.addComponent(unlimitedChkBox,5,5,8,5);
		
		/* 
		 * Case à cocher pour indiquer si le compte est actif 
		 */
		
		actifChkBoxLabel.setCaption(applicationContext.getMessage("cptWindow.actif", null, Locale.getDefault()));
		mainLayout.addComponent(actifChkBoxLabel, 0,6,3,6);
		
		actifChkBox.setImmediate(true);
		// Character.MIN_VALUE is the char default and means the status was never set; such an
		// account starts active, otherwise the box reflects whether the stored status equals TES.
		if(currentCpt.getTesCpt() != Character.MIN_VALUE){
			actifChkBox.setValue(currentCpt.getTesCpt() == TES);
		}else{
			actifChkBox.setValue(true);
		}
		actifChkBox.addValueChangeListener(new Property.ValueChangeListener(){

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Status is written straight onto the bean on every toggle, outside the field
				// group, so discard() on cancel does not restore it.
				currentCpt.setTesCpt(actifChkBox.getValue()? TES : TPS);
			}
			
		});
		// Writes the initial status once so the bean holds TES or TPS even if the box is never
		// toggled.
		currentCpt.setTesCpt(actifChkBox.getValue()? TES : TPS);
		
		mainLayout.addComponent(actifChkBox,5,6,8,6);
		
		
		saveBtn.setCaption(applicationContext.getMessage("cptWindow.btn.save", null, Locale.getDefault()));
		saveBtn.setIcon(saveIcon);
		saveBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(final Button.ClickEvent event) {
				/* Tentative de commit */
				try {
					// Runs validators and required checks and writes every bound value to the
					// bean; on failure a warning is shown and the window stays open.
					fieldGroup.commit();
				} catch (FieldGroup.CommitException e) {
					/* Une erreur s'est produite */
					Notification.show(applicationContext.getMessage("cptWindow.error", null, Locale.getDefault()),
							Notification.Type.WARNING_MESSAGE);
					return;
				}
				/* Le login et le mot de passe doivent être renseigné */
				if (loginTextField.getValue().trim().equals("") || (passwdField.getValue() != null && passwdField.getValue().trim().equals(""))) {
					Notification.show(applicationContext.getMessage("cptWindow.error", null, Locale.getDefault()),
							Notification.Type.WARNING_MESSAGE);
					return;
				}
				
				/* On genere le mot de passe si nécessaire */
				if(passwdChkBox.getValue()){
					// An empty string from the controller for this login counts as generation
					// failure; nothing is saved and the window stays open.
					if(cptController.getPassword(cptItem.getBean().getLoginCpt()).equals("")){
						Notification.show(applicationContext.getMessage("cptWindow.error.generatePassword", null, Locale.getDefault()),
								Notification.Type.ERROR_MESSAGE);
						return;	
					}
					cptItem.getBean().setPwdCpt(cptController.getPassword(cptItem.getBean().getLoginCpt()));
				}
				// Throws if setCptListener was never called.
				cptListener.itemCptSaved(cptItem);
				close();
			}
		});
		
		cancelBtn.setIcon(cancelIcon);
		cancelBtn.setCaption(applicationContext.getMessage("cptWindow.btn.cancel", null, Locale.getDefault()));
		cancelBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(final Button.ClickEvent event) {
				// Reverts the bound inputs before the listener is told the operation was
				// abandoned.
				fieldGroup.discard();
				cptListener.itemCancelled();
				close();
			}
		});
		
		// Matches the initial state of the unlimited box: the date is editable only when an end
		// date already exists.
		dateFin.setEnabled(currentCpt.getDatFinCpt() != null);
		
		passwdField.setRequired(passwdChkBox.isEnabled());
		
		/*
		 * Ajustage de l'alignement dans la grille.
		 * (Indispensable pour affichage optimal)
		 */
		for(int y=0;y<7;y++){
			// getComponent(0, y) returns the label starting in column 0 of each of the 7 rows,
			// right-aligning it against its input.
			mainLayout.setComponentAlignment(mainLayout.getComponent(0, y), Alignment.MIDDLE_RIGHT);
		}
	
		userButtons.addComponent(saveBtn);
		userButtons.addComponent(cancelBtn);

		vLayout.addComponent(mainLayout);
		vLayout.addComponent(userButtons);
		
		setContent(vLayout);
		center();
	}

	/**
	 * Assign listener to dialog
	 */
	public void setCptListener(final CptListener cptListener) {
		// Must be set before save or cancel is used; both handlers call it unconditionally.
		this.cptListener = cptListener;
	}
	
}
