/*
 * Gives the user screens one place to look up, save, list and delete application users. Lookups
 * and listing go straight to the user repository. Deletion also uses the account repository: it
 * finds the user's accounts with the configured encryption key, removes them one by one, and only
 * then deletes the user.
 */
package fr.melveto.fwa.controllers;

import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaUti;
import fr.melveto.fwa.repositories.FwaCptRepository;
import fr.melveto.fwa.repositories.FwaUtiRepository;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FwaUtiController {

	@Resource
	private transient FwaUtiRepository fwaUtiRepository;

	@Resource
	private transient FwaCptRepository fwaCptRepository;

	@Value("${base.temoinEnService}")
	private transient char TES;

	@Value("${base.temoinPasService}")
	private transient char TPS;

	@Value("${encryptionkey}")
	private transient String KEY;

	private final Log logger = LogFactory.getLog(this.getClass());

	public FwaUti findUserInDb(String loginUti) {
		return fwaUtiRepository.findOneByLoginUti(loginUti);
	}

	public boolean saveUser(FwaUti user) {
		// Any exception from the save is caught and logged, never rethrown, so callers learn of a
		// failure only from the false return.
		try {
			fwaUtiRepository.save(user);
			return true;
		} catch (Exception e) {
			logger.error(e);
		}
		return false;
	}

	public List<FwaUti> getAllUsers() {
		return fwaUtiRepository.findAll();
	}

	public void deleteUser(FwaUti user) {
		// delete comptes
		List<FwaCpt> listeCpt = fwaCptRepository.findCptForUser(
				user.getIdUti(), KEY);
		for (FwaCpt cpt : listeCpt) {
			fwaCptRepository.deleteCpt(cpt.getId().getIdUti(), cpt.getLoginCpt(),
					cpt.getFwaApp().getCodApp());
		}
		fwaUtiRepository.delete(user);
	}

}
