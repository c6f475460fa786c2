/*
 * Reads the domains a user can reach within one application, using a native SQL join that goes
 * from domain through the application-domain link, application and account to user.
 */
package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaDom;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Login is compared upper-cased on both sides, and rows come back ordered by domain label
 * ascending.
 */
@Repository
public interface FwaDomRepository extends JpaRepository<FwaDom, String> {
	
	/**
	 * Récupération des domaines  pour une application et pour un utilisateur 
	 * @param login
	 * @param codApp
	 * @return
	 */
	@Query(value = "SELECT * FROM fwa_dom DOM JOIN fwa_app_dom AD ON (DOM.COD_DOM = AD.COD_DOM ) JOIN fwa_app APP ON (APP.COD_APP = AD.COD_APP) JOIN fwa_cpt CPT ON (AD.COD_APP = CPT.COD_APP) JOIN fwa_uti UTI ON (CPT.ID_UTI = UTI.ID_UTI) "
				+ "WHERE APP.COD_APP = :codApp AND UPPER(LOGIN_UTI) = UPPER(:login) ORDER BY DOM.LIB_DOM ASC ", nativeQuery = true)
	public List<FwaDom> findDomForUser(@Param("login")String login, @Param("codApp")String codApp);
	
	
}
