/*
 * Reads, creates and deletes the notification rows that link a user to a message, keyed by user id
 * and message number.
 */
package fr.melveto.fwa.controllers;

import fr.melveto.fwa.entities.FwaNotMsg;
import fr.melveto.fwa.entities.FwaNotMsgPk;
import fr.melveto.fwa.repositories.FwaNotMsgRepository;
import fr.melveto.fwa.repositories.FwaUtiRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class FwaNotMsgController {

    @Resource
    private transient FwaNotMsgRepository fwaNotMsgRepository;

    @Resource
    private transient FwaUtiRepository fwaUtiRepository;

    /**
     * Renvoi la liste des FwaNotMsg pour un id message donne
     *
     * @param numMsg
     * @result FwaNotMsgs correspondants.
     */
    public List<FwaNotMsg> findNotMsgByNum(int numMsg) {

        return fwaNotMsgRepository.findAllByNumMsg(numMsg);
    }

    public void deleteNotMsgNum(int numMsg) {

        // Loads the rows first, so the delete query only runs when at least one row exists for the
        // message number.
        if (!findNotMsgByNum(numMsg).isEmpty()) {
            fwaNotMsgRepository.deleteMsg(numMsg);
        }

    }

    /**
     * Sauvegarde d'un FWA_NOT_MSG
     *
     * @param idUti
     * @param numMsg
     */
    public void save(int idUti, int numMsg) {

        // The composite key alone identifies the row; no other field is set before saving.
        final FwaNotMsgPk notMsgPk = new FwaNotMsgPk(idUti, numMsg);
        final FwaNotMsg notMsg = new FwaNotMsg();
        notMsg.setId(notMsgPk);
        fwaNotMsgRepository.save(notMsg);
    }
}
