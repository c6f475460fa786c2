package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaApp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Both queries reach applications through fwa_cpt and use no DISTINCT, so an application appears
 * once per account the user holds on it. Rows are ordered by ORD_APP.
 */
@Repository
public interface FwaAppRepository extends JpaRepository<FwaApp, String> {
	
	/**
	 * Récupération des applis pour un utilisateur
	 * @param login
	 * @return
	 */
	@Query(value = "SELECT * FROM fwa_app app join fwa_cpt cpt ON cpt.COD_APP = app.COD_APP JOIN fwa_uti uti ON cpt.ID_UTI = uti.ID_UTI where UPPER(LOGIN_UTI) = UPPER(:login) ORDER BY app.ord_app ASC", nativeQuery = true)
	public List<FwaApp> findAppForUser(@Param("login")String login);
	
	/**
	 * Récupération des applis pour un utilisateur qui sont ouvertes
	 * (condition sur l'application elle même)
	 * @param login
	 * @return
	 */
	@Query(value = "SELECT * FROM fwa_app app join fwa_cpt cpt ON cpt.COD_APP = app.COD_APP JOIN fwa_uti uti ON cpt.ID_UTI = uti.ID_UTI WHERE UPPER(LOGIN_UTI) = UPPER(:login) AND TES_APP = 'O' ORDER BY app.ORD_APP ASC", nativeQuery = true)
	public List<FwaApp> findOpenAppForUser(@Param("login")String login);
}
