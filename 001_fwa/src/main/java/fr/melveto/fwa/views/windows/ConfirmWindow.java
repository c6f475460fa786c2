/*
 * Modal yes/no dialog. Spring fills applicationContext before the constructor body runs
 * (preConstruction), which lets the constructor read the captions. The window cannot be closed by
 * its own close control, so a button press is the only way out. Each press closes the window
 * first, then calls every registered listener in the order they were added. With no listener, a
 * press only closes the window.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;

/**
 * Fenetre modale de confirmation : une question, un bouton oui et un bouton non.
 */
@Configurable(preConstruction = true)
public class ConfirmWindow extends Window {

	private static final long serialVersionUID = 1L;

	@Resource
	private transient ApplicationContext applicationContext;

	/**
	 * Listeners are only ever added, never removed, for the life of the window.
	 */
	private List<ConfirmListener> confirmListeners = new ArrayList<ConfirmListener>();

	/**
	 * @param question la question posee a l'utilisateur
	 */
	public ConfirmWindow(String question) {
		super();
		setCaption(applicationContext.getMessage("confirmWindow.title", null, Locale.getDefault()));
		setModal(true);
		setResizable(false);
		setClosable(false);

		VerticalLayout layout = new VerticalLayout();
		layout.setMargin(true);
		layout.setSpacing(true);
		layout.addComponent(new Label(question));

		Button btnOui = new Button(applicationContext.getMessage("confirmWindow.btnOui", null, Locale.getDefault()));
		btnOui.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// The window is closed before the listeners run, so a listener that opens another
				// window is not hidden behind this modal one.
				close();
				for (ConfirmListener listener : confirmListeners) {
					listener.btnOuiClick();
				}
			}
		});
		Button btnNon = new Button(applicationContext.getMessage("confirmWindow.btnNon", null, Locale.getDefault()));
		btnNon.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				close();
				for (ConfirmListener listener : confirmListeners) {
					listener.btnNonClick();
				}
			}
		});

		HorizontalLayout buttonsLayout = new HorizontalLayout(btnOui, btnNon);
		buttonsLayout.setSpacing(true);
		layout.addComponent(buttonsLayout);
		layout.setComponentAlignment(buttonsLayout, Alignment.MIDDLE_CENTER);
		setContent(layout);
		center();
	}

	public void addConfirmListener(ConfirmListener confirmListener) {
		confirmListeners.add(confirmListener);
	}

	/**
	 * Reponse de l'utilisateur a la question.
	 */
	public interface ConfirmListener extends Serializable {

		void btnOuiClick();

		void btnNonClick();
	}
}
