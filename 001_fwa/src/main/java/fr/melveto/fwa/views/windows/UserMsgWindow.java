/*
 * Shows a user a modal list of messages, one table row each with the application label, the
 * message text and a checkbox. Each checkbox listener adds or removes that message number in a
 * shared pending list. The OK button then saves each pending number with the user id through the
 * controller and closes the window. With preConstruction=true, Spring injects the controller and
 * context before the constructor body runs, which the caption lookups need.
 */
package fr.melveto.fwa.views.windows;

import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import fr.melveto.fwa.controllers.FwaNotMsgController;
import fr.melveto.fwa.entities.FwaMsg;
import fr.melveto.fwa.entities.FwaUti;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;

/**
 * Fenetre qui permet d'afficher les messages
 *
 */
@Configurable(preConstruction=true)
public class UserMsgWindow extends Window {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized with the window; Spring injects it instead.
	 */
	@Resource
	private transient FwaNotMsgController notMsgController;
	
	@Resource
	private transient ApplicationContext applicationContext;

	private VerticalLayout layout;

	private Table msgTable;

	/**
	 * Numbers of the ticked messages, shared between the checkbox listeners that fill it and the
	 * OK button that reads it.
	 */
	private List<Integer> notMsgList;


	/**
	 * @param utilisateur utilisateur connecte
	 * @param msgListe liste des messages
	 */
	public UserMsgWindow(final FwaUti utilisateur, final List<FwaMsg> msgListe){
		super();
		this.layout = new VerticalLayout();
		
		this.msgTable = new Table();
		this.notMsgList = new ArrayList<Integer>();
		
		this.setWidth(550, Unit.PIXELS);
		this.setModal(true);
		this.setResizable(false);
		// Without a close button, the OK button's close() is the way this window is dismissed.
		this.setClosable(false);
		
		this.setCaption(applicationContext.getMessage("userMsgWindow.title", null, Locale.getDefault()));
		layout.setMargin(true);
		layout.setSpacing(true);
		this.setContent(layout);

		this.msgTable.addContainerProperty(applicationContext.getMessage("userMsgWindow.table.application", null, Locale.getDefault()), Label.class , null);
		this.msgTable.addContainerProperty(applicationContext.getMessage("userMsgWindow.table.message", null, Locale.getDefault()), Label.class , null);
		// The translated header text is the column's property id; setColumnAlignment below must
		// resolve the same key to align this column.
		this.msgTable.addContainerProperty(applicationContext.getMessage("userMsgWindow.table.delete", null, Locale.getDefault()), CheckBox.class , null);
		
		for (FwaMsg msg : msgListe){
			// The message number is both the table item id and the checkbox data, so a checkbox
			// maps back to its message.
			final Integer id = msg.getNumMsg();
			final Label libApp = new Label(msg.getFwaApp().getLibApp());
			libApp.setWidth("100px");
			final Label libMsg = new Label(msg.getLibMsg());
			libMsg.setWidth("250px");
			final CheckBox checkbox = new CheckBox();
			checkbox.setData(id);
			checkbox.addValueChangeListener(new Property.ValueChangeListener() {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					// Runs on each toggle: ticking adds the number once and unticking removes it,
					// so a tick-untick-tick sequence leaves a single entry.
					if (checkbox.getValue()){
						notMsgList.add((Integer) checkbox.getData());
					}
					else{
						// getData() is an Object, so this removes by value; an int argument would
						// instead remove by index.
						notMsgList.remove(checkbox.getData());
					}
				}
			});
			
			// Cell values must follow the order in which the three columns were added above.
			this.msgTable.addItem(new Object[] {libApp, libMsg, checkbox}, id);
		}
		
		Button button = new Button(applicationContext.getMessage("userMsgWindow.btnOk", null, Locale.getDefault()));
		button.addClickListener(new Button.ClickListener() {
			
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// Only messages still ticked when OK is clicked are saved, each once, for this
				// user.
				for (Integer numMsg : notMsgList){
					notMsgController.save(utilisateur.getIdUti(), numMsg);
				}
				close();
			}
		});

		msgTable.setColumnAlignment(applicationContext.getMessage("userMsgWindow.table.delete", null, Locale.getDefault()), Table.Align.CENTER);
		// One row per message, so every message is visible at once.
		msgTable.setPageLength(msgListe.size());
		layout.addComponent(msgTable);
		layout.addComponent(button);
		layout.setComponentAlignment(button, Alignment.MIDDLE_CENTER);
		this.center();
	}
}
