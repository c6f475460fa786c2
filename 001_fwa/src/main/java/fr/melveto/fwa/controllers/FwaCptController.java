package fr.melveto.fwa.controllers;

import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;

import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaCptPk_;
import fr.melveto.fwa.entities.FwaCpt_;
import fr.melveto.fwa.repositories.FwaCptRepository;
import fr.melveto.fwa.utils.FwaPasswordGenerator;

import gouv.education.fwa.services.EncryptionService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FwaCptController {

    private Logger logger = LoggerFactory.getLogger(FwaCptController.class);

    @Resource
    private transient FwaCptRepository fwaCptRepository;

    @Resource
    private transient FwaPasswordGenerator fwaPasswordGenerator;

    /**
     * KEY is used by encrypt/decrypt and also passed to the repository calls below, so both sides
     * see the same value.
     */
    @Value("${encryptionkey}")
    private transient String KEY;

    /**
     * <p>
     * Code pour Temoin en service
     * </p>
     */
    @Value("${base.temoinEnService}")
    private transient char TES;

    public String encrypt(String str) {

        return EncryptionService.encrypt(str, KEY);

    }

    public String decrypt(String str) {

        return EncryptionService.decrypt(str, KEY);

    }

    /**
     *
     * @param loginUti
     * @param loginCpt
     * @param codApp
     * @return FwaCpt
     */
    public FwaCpt getOneByLoginUti(String loginUti, String loginCpt, String codApp) {

        return fwaCptRepository.findOneByLoginUti(KEY, loginUti, loginCpt, codApp);
    }

    /**
     *
     * @param login
     * @param codApp
     * @return BeanItemContainer<FwaCpt>
     */
    public BeanItemContainer<FwaCpt> getCptsForUserAndApp(String login, String codApp) {

        final BeanItemContainer<FwaCpt> cptContainer = new BeanItemContainer<FwaCpt>(FwaCpt.class, fwaCptRepository.findCptForUserAndApp(KEY,
                login, codApp));

        // This exposes id.loginCpt as a nested property so the container can show and filter the
        // account login.
        cptContainer.addNestedContainerProperty(FwaCpt_.id.getName() + "." + FwaCptPk_.loginCpt.getName());

        return cptContainer;

    }

    /**
     *
     * @param login
     * @param codApp
     * @return BeanItemContainer<FwaCpt>
     */
    public BeanItemContainer<FwaCpt> getOpenCptsForUserAndApp(String login, String codApp) {

        final BeanItemContainer<FwaCpt> cptContainer = new BeanItemContainer<FwaCpt>(FwaCpt.class, fwaCptRepository.findOpenCptForUserAndApp(KEY,
                login, codApp));

        cptContainer.addNestedContainerProperty(FwaCpt_.id.getName() + "." + FwaCptPk_.loginCpt.getName());

        return cptContainer;

    }

    /**
     *
     * modification de tous les comptes en tes pour un utilisateur et un type
     * de compte
     *
     * @param tes
     * @param dateFin
     * @param idUti
     * @param codApp
     */
    public void updateAllCpt(char tes, Date dateFin, int idUti, String codApp) {

        // A null dateFin calls the repository variant that takes no date.
        if (dateFin != null) {
            fwaCptRepository.updateAllCpt(tes, dateFin, idUti, codApp);
        } else {
            fwaCptRepository.updateAllCpt(tes, idUti, codApp);
        }
    }

    /**
     *
     * modification de la date de fin de tous les comptes pour un utilisateur
     * et un type de compte
     *
     * @param dateFin
     * @param idUti
     * @param codApp
     */
    public void updateAllCpt(Date dateFin, int idUti, String codApp) {

        if (dateFin != null) {
            // on positionne la date de fin (sans toucher au tes)
            fwaCptRepository.updateAllDateCpt(dateFin, idUti, codApp);
        } else {
            // on supprime la date de fin (sans toucher au tes)
            fwaCptRepository.updateAllDateCpt(idUti, codApp);
        }
    }

    /**
     *
     * modification de tous les comptes en tes pour un utilisateur et un type
     * de compte
     *
     * @param tes
     * @param idUti
     * @param codApp
     */
    public void updateAllCpt(char tes, int idUti, String codApp) {

        // Only the tes flag is updated. End dates are left as they are.
        fwaCptRepository.updateAllTesCpt(tes, idUti, codApp);
    }

    /**
     * Changement d'etat d'un compte On change tes, date de fin et pwd pour
     * la base tout comme dans l'application.
     *
     * @param cptItem
     */
    public boolean updateCptItem(BeanItem<FwaCpt> cptItem) {

        // This writes the bean's password, tes flag and end date. A null end date picks the
        // variant without a date. Any exception is logged with a fixed message only and turns into
        // false.
        final FwaCpt cpt = cptItem.getBean();

        try {

            if (cpt.getDatFinCpt() != null) {
                fwaCptRepository.updateCpt(cpt.getPwdCpt(), KEY, cpt.getTesCpt(), cpt.getDatFinCpt(), cpt.getId().getIdUti(), cpt.getLoginCpt(), cpt
                        .getId().getCodApp());
            } else {
                fwaCptRepository.updateCpt(cpt.getPwdCpt(), KEY, cpt.getTesCpt(), cpt.getId().getIdUti(), cpt.getLoginCpt(), cpt.getId().getCodApp());
            }
            return true;
        } catch (final Exception e) {
            logger.error(" erreur a la modification d'un compte");
            return false;
        }
    }

    /**
     *
     * @param fwaCpt
     */
    public void updateDateCpt(FwaCpt fwaCpt) {

        // Only the last-connection date is written, keyed by the bean's composite id.
        fwaCptRepository.update(fwaCpt.getDatDerConCpt(), fwaCpt.getId().getIdUti(), fwaCpt.getId().getLoginCpt(), fwaCpt.getId().getCodApp());
    }

    /**
     * Sauvegarde d'un nouveau compte
     *
     * @param cptItem
     */
    public boolean saveCptItem(BeanItem<FwaCpt> cptItem) {

        final FwaCpt cpt = cptItem.getBean();

        try {

            // A null end date picks the insert without a date column value. Any exception turns
            // into false.
            if (cpt.getDatFinCpt() == null) {
                fwaCptRepository.insertCpt(cpt.getLoginCpt(), cpt.getId().getIdUti(), cpt.getId().getCodApp(), cpt.getPwdCpt(), KEY, cpt.getTesCpt());
            } else {
                fwaCptRepository.insertCpt(cpt.getLoginCpt(), cpt.getId().getIdUti(), cpt.getId().getCodApp(), cpt.getPwdCpt(), KEY, cpt.getTesCpt(),
                        cpt.getDatFinCpt());
            }
            return true;
        } catch (final Exception e) {
            logger.error(" erreur a la sauvegarde d'un nouveau compte");
            return false;
        }
    }

    public String getPassword(String login) {

        // The generator is the one chosen by the fwa.pwdgenerator.class property.
        return fwaPasswordGenerator.getPassword(login);
    }

    /**
     *
     * @param cpt
     */
    public void deleteCpt(FwaCpt cpt) {

        // The application code is read through fwaApp, so fwaApp must be non-null or this throws
        // NullPointerException.
        fwaCptRepository.deleteCpt(cpt.getId().getIdUti(), cpt.getLoginCpt(), cpt.getFwaApp().getCodApp());
    }

}
