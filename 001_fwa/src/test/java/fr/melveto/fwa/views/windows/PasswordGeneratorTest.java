/*
 * Checks that a password generator class named in configuration is offered by the account window,
 * and that the password it returns is the one stored.
 */
package fr.melveto.fwa.views.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.utils.FwaPasswordGenerator;
import fr.melveto.fwa.views.UserView;

import org.junit.Test;
import org.springframework.test.context.TestPropertySource;

/** A generator named by fwa.pwdgenerator.class: the window offers it and saves what it gives. */
@TestPropertySource(properties = "fwa.pwdgenerator.class=fr.melveto.fwa.views.windows.PasswordGeneratorTest$LoginGenerator")
public class PasswordGeneratorTest extends FwaTestContext {

	@Test
	public void generatedPasswordIsSaved() {
		UserView view = openUserView("jmartin");
		find(view.getSecondComponent(), Button.class, "Ajouter").click();
		CptWindow window = window(CptWindow.class);
		find(window, TextField.class, null).setValue("gen_jm");
		// The window's first check box asks for a generated password, and it is visible here
		// because a generator is configured.
		CheckBox generate = all(window, CheckBox.class, null).get(0);
		assertTrue(generate.isVisible());
		generate.setValue(true);
		find(window, Button.class, "Enregistrer").click();
		// The stored password is the generator's output for the typed login.
		assertEquals("gen_jm-2026", password("gen_jm"));
	}

	/**
	 * Public and static with a no-argument constructor, so it can be built from its name alone.
	 * The property names it with $, the binary form of a nested class name.
	 */
	public static class LoginGenerator implements FwaPasswordGenerator {
		@Override
		public String getPassword(String login) {
			return login + "-2026";
		}
	}
}
