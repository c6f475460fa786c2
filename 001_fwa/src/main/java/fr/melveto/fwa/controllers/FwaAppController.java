/*
 * Serves applications from the repository to the UI, wrapped in Vaadin bean containers, and saves
 * edits. The list of all applications and the list of a user's applications are sorted by
 * application code. The open applications of a user are left in repository order.
 */
package fr.melveto.fwa.controllers;

import com.vaadin.data.util.BeanItemContainer;

import fr.melveto.fwa.entities.FwaApp;
import fr.melveto.fwa.entities.FwaApp_;
import fr.melveto.fwa.repositories.FwaAppRepository;

import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FwaAppController {

    @Resource
    private transient FwaAppRepository fwaAppRepository;
    @PersistenceContext
    private transient EntityManager entityManager;
    /**
     *
     * Code pour Temoin en service
     */
    @Value("${base.temoinEnService}")
    private transient char TES;

    /**
     *
     * @return BeanItemContainer<FwaApp>
     */
    public BeanItemContainer<FwaApp> getApps() {

        final BeanItemContainer<FwaApp> appContainer = new BeanItemContainer<FwaApp>(FwaApp.class, fwaAppRepository.findAll());
        // The sort property comes from the JPA metamodel, so it follows the entity field; true
        // means ascending.
        appContainer.sort(new Object[] { FwaApp_.codApp.getName() }, new boolean[] { true });

        return appContainer;
    }

    /**
     *
     * @param login
     * @return List<FwaApp>
     */
    public List<FwaApp> getAppForUser(String login) {

        return fwaAppRepository.findAppForUser(login);
    }

    /**
     *
     * @param login
     * @return BeanItemContainer<FwaApp>
     */
    public BeanItemContainer<FwaApp> getAppContainerForUser(String login) {

        // Reuses getAppForUser, so both calls return the same set for a login.
        final BeanItemContainer<FwaApp> appContainer = new BeanItemContainer<FwaApp>(FwaApp.class, getAppForUser(login));
        appContainer.sort(new Object[] { FwaApp_.codApp.getName() }, new boolean[] { true });

        return appContainer;
    }

    /**
     *
     * @param login
     * @return BeanItemContainer<FwaApp>
     */
    public BeanItemContainer<FwaApp> getOpenAppContainerForUser(String login) {

        // No sort here, unlike the other container methods.
        return new BeanItemContainer<FwaApp>(FwaApp.class, fwaAppRepository.findOpenAppForUser(login));
    }

    /**
     * Sauvegarde d'une Application
     *
     * @param app
     * @return boolean
     */
    public boolean save(FwaApp app) {

        // Any exception from the save is swallowed and reported only as false, with no logging.
        try {
            fwaAppRepository.save(app);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

}
