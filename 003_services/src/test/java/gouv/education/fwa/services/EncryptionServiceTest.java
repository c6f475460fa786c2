package gouv.education.fwa.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptionServiceTest {

	private static final String KEY = "0123456789abcdef";

	@Test
	public void decryptGivesBackWhatEncryptGave() {
		String encrypted = EncryptionService.encrypt("mot de passé", KEY);
		assertNotEquals("mot de passé", encrypted);
		assertEquals("mot de passé", EncryptionService.decrypt(encrypted, KEY));
	}

	@Test(expected = RuntimeException.class)
	public void wrongKeyRaises() {
		EncryptionService.decrypt(EncryptionService.encrypt("secret", KEY), "fedcba9876543210");
	}
}
