/*
 * Small modal window showing two links that open, in a new browser tab, documentation addresses
 * read from configuration. The caption and link texts come from the application context's messages
 * in the default locale, and the addresses from the doc.url.* properties.
 * @Configurable(preConstruction = true) has both injected before the constructor body uses them.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Link;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

@Configurable(preConstruction = true)
@SuppressWarnings("serial")
public class DocumentationWindow extends Window{
	
	private static final long serialVersionUID = 1L;
	
	/*
	 * Model
	 */
	@Resource
	private transient ApplicationContext applicationContext;
	
	/*
	 * Permet de recupérer les urls de la documentation
	 */
	@Value("${doc.url.Apogee}")
	private transient String docUrlApo;
	
	/**
	 * Configured address of the second link; docUrlApo above feeds the first.
	 */
	@Value("${doc.url.Harpege}")
	private transient String docUrlHarp;
	
	/**
	 * Constructeur de la fenêtre des liens vers la documentation.
	 */
	public DocumentationWindow() {
		super();
		// Fixed size and modality keep the window a small dialog above the rest of the UI.
		setCaption(applicationContext.getMessage("linkDoc", null, Locale.getDefault()));
		setWidth(290.0f, Unit.PIXELS);
		setHeight(150.0f, Unit.PIXELS);
		setModal(true);
		setResizable(false);
		
		VerticalLayout vlayout = new VerticalLayout();
		vlayout.setStyleName("layoutwithmargin");
		vlayout.setMargin(true);
		vlayout.setSpacing(true);
		
		Link docApo = new Link(applicationContext.getMessage("documentation.Apogee", null, Locale.getDefault()), new ExternalResource(docUrlApo));
		// "_blank" makes the browser open the documentation in a new tab, leaving the application
		// page in place.
		docApo.setTargetName("_blank");
	
		Link docHarp = new Link(applicationContext.getMessage("documentation.Harpege", null, Locale.getDefault()), new ExternalResource(docUrlHarp));
		docHarp.setTargetName("_blank");
		
		vlayout.addComponent(docApo);
		vlayout.addComponent(docHarp);
		
		// Centers each link horizontally within the narrow window.
		vlayout.setComponentAlignment(docApo, Alignment.MIDDLE_CENTER);
		vlayout.setComponentAlignment(docHarp, Alignment.MIDDLE_CENTER);
		
		setContent(vlayout);
	}

}
