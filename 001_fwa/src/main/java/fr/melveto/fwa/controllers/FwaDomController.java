/*
 * Gives a user's in-service domains for one application as a Vaadin container.
 */
package fr.melveto.fwa.controllers;

import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.filter.Compare;

import fr.melveto.fwa.entities.FwaDom;
import fr.melveto.fwa.entities.FwaDom_;
import fr.melveto.fwa.repositories.FwaDomRepository;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FwaDomController {

    @Resource
    private transient FwaDomRepository fwaDomRepository;
    /**
     * <p>
     * Code pour Temoin en service
     * </p>
     */
    @Value("${base.temoinEnService}")
    private transient char TES;

    /**
     *
     * @param login
     * @param codApp
     * @return BeanItemContainer<FwaDom>
     */
    public BeanItemContainer<FwaDom> getOpenDomsForUserAndApp(String login, String codApp) {

        final BeanItemContainer<FwaDom> fwaDomContainer = new BeanItemContainer<FwaDom>(FwaDom.class, fwaDomRepository.findDomForUser(login, codApp));

        // The in-service selection is a container filter applied in memory after loading. Rows
        // whose tesDom differs from the configured code are hidden, not removed, and removing the
        // filter shows them again.
        fwaDomContainer.addContainerFilter(new Compare.Equal(FwaDom_.tesDom.getName(), TES));

        return fwaDomContainer;
    }

}
