/*
 * Decides whether a login belongs to an administrator by looking up its admin row and checking its
 * in-service flag.
 */
package fr.melveto.fwa.controllers;

import fr.melveto.fwa.entities.FwaAdm;
import fr.melveto.fwa.repositories.FwaAdmRepository;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FwaAdmController {

    @Resource
    private transient FwaAdmRepository fwaAdmRepository;
    /**
     *
     * Code pour Temoin en service
     */
    @Value("${base.temoinEnService}")
    private transient char TES;

    /**
     *
     * @param login
     * @return boolean
     */
    public boolean isAdmin(String login) {

        final FwaAdm admin = fwaAdmRepository.findOneAdm(login);
        // A missing row, or any flag other than the configured in-service code, gives false.
        if (admin != null && admin.getTesAdm() == TES) {
            return true;

        }
        return false;
    }

}
