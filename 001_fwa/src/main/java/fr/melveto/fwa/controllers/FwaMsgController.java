package fr.melveto.fwa.controllers;

import com.vaadin.data.util.BeanItemContainer;

import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.entities.FwaMsg;
import fr.melveto.fwa.entities.FwaMsg_;
import fr.melveto.fwa.repositories.FwaMsgRepository;

import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FwaMsgController {

    private Logger logger = LoggerFactory.getLogger(FwaCptController.class);
    private static final String DOT = ".";
    @Resource
    private transient FwaMsgRepository fwaMsgRepository;

    @PersistenceContext
    private transient EntityManager entityManager;

    /**
     * Renvoi les messages Actuels pour l'utilisateur
     *
     * @param iduti
     *            L'identifiant de l'utilisateur
     * @result La liste des messages actuels pour l'utilisateur
     */
    public List<FwaMsg> findActualMsgsForUser(int iduti) {

        return fwaMsgRepository.findActual(iduti);

    }

    /**
     * Renvoi les messages Actuels pour l'utilisateur et pour une application
     *
     * @param iduti
     *            L'identifiant de l'utilisateur
     * @param codApp
     *            Le code de l'application
     *
     * @result La liste des messages actuels d'une application pour l'utilisateur
     */
    public List<FwaMsg> findActualMsgsForUserAndApp(int iduti, String codApp) {

        return fwaMsgRepository.findActualForApp(iduti, codApp);

    }

    /**
     * Renvoi le container des tous les messages
     *
     * @result Le container des messages
     */
    public BeanItemContainer<FwaMsg> getMsgs() {

        final BeanItemContainer<FwaMsg> msgContainer = new BeanItemContainer<FwaMsg>(FwaMsg.class, fwaMsgRepository.findAll());
        // This adds a nested fwaApp.libApp column so each message can show its application's
        // label.
        msgContainer.addNestedContainerProperty(FwaMsg_.fwaApp.getName() + DOT + FwaApp_.libApp.getName());
        // Messages are sorted ascending by libMsg.
        msgContainer.sort(new Object[] { FwaMsg_.libMsg.getName() }, new boolean[] { true });

        return msgContainer;
    }

    /**
     * Sauvegarde d'un FWA_MSG
     *
     * @param fwaMsg
     * @return boolean
     */
    public boolean save(FwaMsg fwaMsg) {

        // Any exception is logged with its cause and turns into false.
        try {
            fwaMsgRepository.save(fwaMsg);
            return true;
        } catch (final Exception e) {
            logger.error(" erreur a la sauvegarde d'un msg", e);
            return false;
        }
    }

    /**
     * Suppression d'un FWA_MSG
     *
     * @param fwaMsg
     */
    public void delete(FwaMsg fwaMsg) {

        // The row is deleted directly. Any FwaNotMsg rows for this message are not touched here.
        fwaMsgRepository.delete(fwaMsg);
    }

}
