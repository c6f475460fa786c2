package fr.melveto.fwa.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.melveto.fwa.FwaTestContext;
import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaMsg;
import fr.melveto.fwa.entities.FwaNotMsg;
import fr.melveto.fwa.entities.FwaNotMsgPk;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.Test;

public class RepositoriesTest extends FwaTestContext {

	@Resource private FwaCptRepository cptRepository;
	@Resource private FwaMsgRepository msgRepository;
	@Resource private FwaNotMsgRepository notMsgRepository;
	@Resource private FwaAdmRepository admRepository;

	private String key() {
		return settings.getProperty("encryptionkey");
	}

	@Test
	public void accountPasswordIsStoredWithAesAndReadBackWithTheKey() {
		cptRepository.insertCpt("harp_jm2", 2, "HARPEGE", "s3cret", key(), 'O');
		assertEquals(Integer.valueOf(1), query(Integer.class,
				"SELECT COUNT(*) FROM fwa_cpt WHERE LOGIN_CPT = 'harp_jm2' AND PWD_CPT = AES_ENCRYPT('s3cret', ?)", key()));
		assertEquals("s3cret", cptRepository.findOneByLoginUti(key(), "JMARTIN", "harp_jm2", "HARPEGE").getPwdCpt());

		cptRepository.updateCpt("n0uveau", key(), 'N', 2, "harp_jm2", "HARPEGE");
		FwaCpt cpt = cptRepository.findOneByLoginUti(key(), "jmartin", "harp_jm2", "HARPEGE");
		assertEquals("n0uveau", cpt.getPwdCpt());
		assertEquals('N', cpt.getTesCpt());
		assertNull(cptRepository.findOneByLoginUti("0000000000000000", "jmartin", "harp_jm2", "HARPEGE").getPwdCpt());
	}

	@Test
	public void openAccountsLeaveOutThoseOutOfServiceOrPastTheirEnd() {
		List<String> logins = cptRepository.findOpenCptForUserAndApp(key(), "jmartin", "APOGEE").stream()
				.map(FwaCpt::getLoginCpt).collect(Collectors.toList());
		assertEquals(List.of("apo_jmartin"), logins);
		assertEquals(3, cptRepository.findCptForUserAndApp(key(), "jmartin", "APOGEE").size());
	}

	@Test
	public void currentMessagesAreThoseOfTheUsersApplicationsNotEndedNorDismissed() {
		assertEquals(List.of(1, 2), numbers(msgRepository.findActual(2)));
		assertEquals(List.of(1), numbers(msgRepository.findActual(1)));

		FwaNotMsg notMsg = new FwaNotMsg();
		notMsg.setId(new FwaNotMsgPk(2, 1));
		notMsgRepository.save(notMsg);
		assertEquals(List.of(2), numbers(msgRepository.findActual(2)));
		assertEquals(List.of(1), numbers(msgRepository.findActual(1)));
	}

	@Test
	public void adminIsFoundByLoginWhateverTheCase() {
		assertNotNull(admRepository.findOneAdm("ADMIN"));
		assertNull(admRepository.findOneAdm("jmartin"));
	}

	private static List<Integer> numbers(List<FwaMsg> msgs) {
		return msgs.stream().map(FwaMsg::getNumMsg).sorted().collect(Collectors.toList());
	}
}
