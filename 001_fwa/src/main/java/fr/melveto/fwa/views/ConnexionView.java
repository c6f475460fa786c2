/*
 * Home screen of a signed-in user. init builds three cascading selects (application, then its
 * domains and accounts, all filtered to what is open for the current user) and a connect button.
 * enter loads the user into utilisateur and shows pending messages, and connect relies on that
 * field being set. connect re-checks the account against the database, writes the user and account
 * into the Oracle directory, dates the connection and opens the application in a new browser tab.
 */
package fr.melveto.fwa.views;

import com.vaadin.data.Property;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import fr.melveto.fwa.controllers.FwaAppController;
import fr.melveto.fwa.controllers.FwaCptController;
import fr.melveto.fwa.controllers.FwaDomController;
import fr.melveto.fwa.controllers.FwaMsgController;
import fr.melveto.fwa.controllers.FwaUtiController;
import fr.melveto.fwa.controllers.UserController;
import fr.melveto.fwa.entities.FwaApp;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaCptPk_;
import fr.melveto.fwa.entities.FwaCpt_;
import fr.melveto.fwa.entities.FwaDom;
import fr.melveto.fwa.entities.FwaDom_;
import fr.melveto.fwa.entities.FwaMsg;
import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.repositories.OidRepository;
import fr.melveto.fwa.views.windows.UserMsgWindow;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.naming.InvalidNameException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.stereotype.Component;

import ru.xpoft.vaadin.VaadinView;

/**
 * Vue d'accueil : les applications, domaines et comptes ouverts de l'utilisateur connecte, et la
 * connexion a une application avec un compte (single sign-on Forms par l'annuaire Oracle).
 */
@Component
@Scope("prototype")
@VaadinView(ConnexionView.NAME)
public class ConnexionView extends VerticalLayout implements View {

	private static final long serialVersionUID = 1L;

	/**
	 * Also used by MainUI as the view shown when the URL has no fragment.
	 */
	public static final String NAME = "connexion";

	@Resource private transient ApplicationContext applicationContext;
	@Resource private transient UserController userController;
	@Resource private transient FwaUtiController utiController;
	@Resource private transient FwaMsgController msgController;
	@Resource private transient FwaAppController appController;
	@Resource private transient FwaDomController domController;
	@Resource private transient FwaCptController cptController;
	@Resource private transient OidRepository oidRepository;
	@Resource private transient LdapTemplate oidTemplate;
	/**
	 * Expected value of a user's tesUti. connect refuses any account whose user carries a
	 * different character.
	 */
	@Value("${base.temoinEnService}") private transient char TES;

	// L'utilisateur connecte
	private FwaUti utilisateur;

	private NativeSelect appSelect;
	private NativeSelect domSelect;
	private NativeSelect cptSelect;
	private Button connectBtn;

	@PostConstruct
	public void init() {
		setMargin(true);
		setSpacing(true);

		Label titre = new Label();
		titre.setCaption(getMessage("connexionView.titre"));
		titre.addStyleName("h2");
		addComponent(titre);

		appSelect = new NativeSelect(getMessage("connexionView.application"));
		// Sends each choice to the server at once, so the listener below runs as soon as an
		// application is picked.
		appSelect.setImmediate(true);
		appSelect.setContainerDataSource(appController.getOpenAppContainerForUser(userController.getCurrentUserName()));
		appSelect.setItemCaptionPropertyId(FwaApp_.libApp.getName());
		// The listener reads domSelect and cptSelect, which are created further down. It only runs
		// on a later user choice, after init has finished.
		appSelect.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			public void valueChange(Property.ValueChangeEvent event) {
				// Les domaines et les comptes suivent l'application choisie.
				FwaApp app = (FwaApp) appSelect.getValue();
				// Clearing both lists first means that deselecting the application leaves no stale
				// domain or account to connect with.
				domSelect.removeAllItems();
				cptSelect.removeAllItems();
				if (app != null) {
					domSelect.setContainerDataSource(domController.getOpenDomsForUserAndApp(userController.getCurrentUserName(), app.getCodApp()));
					domSelect.setItemCaptionPropertyId(FwaDom_.libDom.getName());
					cptSelect.setContainerDataSource(cptController.getOpenCptsForUserAndApp(userController.getCurrentUserName(), app.getCodApp()));
					// The account login sits inside the composite key, so the caption uses the
					// nested path built from the two names, such as id.loginCpt.
					cptSelect.setItemCaptionPropertyId(FwaCpt_.id.getName() + "." + FwaCptPk_.loginCpt.getName());
				}
			}
		});

		domSelect = new NativeSelect(getMessage("connexionView.domaine"));
		domSelect.setImmediate(true);
		cptSelect = new NativeSelect(getMessage("connexionView.compte"));
		cptSelect.setImmediate(true);

		connectBtn = new Button(getMessage("connexionView.connect"));
		connectBtn.setIcon(new ThemeResource("icons/link.png"));
		connectBtn.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				connect();
			}
		});

		FormLayout formLayout = new FormLayout(appSelect, domSelect, cptSelect, connectBtn);
		addComponent(formLayout);
	}

	/**
	 * Inscrit l'utilisateur et le compte choisi dans l'annuaire Oracle, date la connexion du compte
	 * et ouvre le lien de l'application sur le formulaire du domaine.
	 */
	protected void connect() {
		FwaApp app = (FwaApp) appSelect.getValue();
		FwaDom dom = (FwaDom) domSelect.getValue();
		FwaCpt selectedCpt = (FwaCpt) cptSelect.getValue();
		// The first missing choice, in the order application, domain, account, picks the message
		// key. For example, an application without a domain gives connexionView.manque.domaine.
		if (app == null || dom == null || selectedCpt == null) {
			String manque = app == null ? "application" : dom == null ? "domaine" : "compte";
			Notification.show(getMessage("connexionView.manque." + manque), Notification.Type.WARNING_MESSAGE);
			return;
		}
		String login = utilisateur.getLoginUti();
		// The account is looked up by the user's login, the chosen account login and the
		// application code.
		FwaCpt cpt = cptController.getOneByLoginUti(login, selectedCpt.getLoginCpt(), app.getCodApp());
		// L'application et l'utilisateur du compte sont relus en base : une fermeture ou une
		// desactivation enregistree depuis l'ouverture de la vue est prise en compte.
		FwaApp appLue = cpt.getFwaApp();
		Date maintenant = new Date();
		// The application is closed only when both bounds are set and the current time lies
		// between them, both ends included. With a start at 10 h and an end at 12 h, a click at
		// exactly 12 h is still refused. If either bound is null, the application is never treated
		// as closed.
		if (appLue.getDatDebCloApp() != null && appLue.getDatFinCloApp() != null
				&& !maintenant.before(appLue.getDatDebCloApp()) && !maintenant.after(appLue.getDatFinCloApp())) {
			Notification.show(getMessage("connexionView.fermee", appLue.getLibApp(), appLue.getDatFinCloApp()), Notification.Type.WARNING_MESSAGE);
			return;
		}
		// A plain char comparison against the configured value.
		if (cpt.getFwaUti().getTesUti() != TES) {
			Notification.show(getMessage("connexionView.utilisateur.desactive"), Notification.Type.WARNING_MESSAGE);
			return;
		}
		// Order matters here. The user entry must exist before its GUID is read, and bindRAD needs
		// that GUID. Only InvalidNameException is turned into a message; other directory errors
		// propagate.
		try {
			oidRepository.bindUser(login, utilisateur.getNomUti(), utilisateur.getPrenomUti(), utilisateur.getMailUti(), oidTemplate);
			String guid = oidRepository.getGUID(login, oidTemplate);
			// Le descripteur est reecrit, pour qu'un mot de passe change soit pris en compte.
			oidRepository.unbindRAD(login, app.getBdApp(), oidTemplate);
			oidRepository.bindRAD(login, guid, cpt.getLoginCpt(), cpt.getPwdCpt(), app.getFormId(), app.getBdApp(), app.getBdApp(), "false", oidTemplate);
		} catch (InvalidNameException e) {
			Notification.show(getMessage("connexionView.error"), Notification.Type.ERROR_MESSAGE);
			return;
		}
		// The last connection date is written only after every directory write has succeeded.
		cpt.setDatDerConCpt(new Date());
		cptController.updateDateCpt(cpt);
		// The form is passed as a query parameter. For example, urlJnlp x and form name F open
		// x?form=F in a new tab.
		UI.getCurrent().getPage().open(app.getUrlJnlp() + "?form=" + dom.getFormName(), "_blank");
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// The user is read again on each entry. When it is not found, utilisateur stays null and
		// no messages are shown.
		utilisateur = utiController.findUserInDb(userController.getCurrentUserName());
		if (utilisateur != null) {
			List<FwaMsg> msgs = msgController.findActualMsgsForUser(utilisateur.getIdUti());
			if (!msgs.isEmpty()) {
				// The message window opens only when at least one current message remains for this
				// user.
				UI.getCurrent().addWindow(new UserMsgWindow(utilisateur, msgs));
			}
		}
	}

	/**
	 * Arguments fill the {0}, {1} placeholders of the message. The server's default locale is
	 * used, not the browser's.
	 */
	private String getMessage(String key, Object... args) {
		return applicationContext.getMessage(key, args, Locale.getDefault());
	}
}
