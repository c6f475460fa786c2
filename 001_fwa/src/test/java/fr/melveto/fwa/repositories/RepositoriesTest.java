/*
 * Checks the SQL-side AES storage of account passwords and the account lookup queries.
 */
package fr.melveto.fwa.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.entities.FwaCpt;
import javax.annotation.Resource;

import org.junit.Test;

public class RepositoriesTest extends FwaTestContext {

	@Resource private FwaCptRepository cptRepository;

	private String key() {
		return settings.getProperty("encryptionkey");
	}

	@Test
	public void accountPasswordIsStoredWithAesAndReadBackWithTheKey() {
		cptRepository.insertCpt("harp_jm2", 2, "HARPEGE", "s3cret", key(), 'O');
		// The same key gives the same ciphertext, so the stored value can be compared directly in
		// SQL.
		assertEquals(Integer.valueOf(1), query(Integer.class,
				"SELECT COUNT(*) FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2' AND PWD_CPT = AES_ENCRYPT('s3cret', ?)", key()));
		// Looked up here with an upper-case user login and below with a lower-case one, and both
		// must find the account.
		assertEquals("s3cret", cptRepository.findOneByLoginUti(key(), "JMARTIN", "harp_jm2", "HARPEGE").getPwdCpt());

		// Changes both the password and the in-service flag in one call.
		cptRepository.updateCpt("n0uveau", key(), 'N', 2, "harp_jm2", "HARPEGE");
		FwaCpt cpt = cptRepository.findOneByLoginUti(key(), "jmartin", "harp_jm2", "HARPEGE");
		assertEquals("n0uveau", cpt.getPwdCpt());
		assertEquals('N', cpt.getTesCpt());
		assertNull(cptRepository.findOneByLoginUti("0000000000000000", "jmartin", "harp_jm2", "HARPEGE").getPwdCpt());
	}

	@Test
	public void userHasAnAccountOrNot() {
		// A user with an account gets back a number, here 2; a user without one gets null.
		assertEquals(Integer.valueOf(2), cptRepository.findOneCpt(2));
		assertNull(cptRepository.findOneCpt(3));
	}
}
