package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaUti;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Looks up by loginUti case-insensitively, not by the integer key. It returns null when nothing
 * matches and throws when several logins differ only by case.
 */
@Repository
public interface FwaUtiRepository extends JpaRepository<FwaUti, Integer> {
	
	/**
	 * Récupération de l'utilisateur en fonction de son identifiant (et non pas son id)
	 * @param loginUti
	 * @return {@link FwaUti}: un utilisateur
	 */
	@Query("from FwaUti uti where UPPER(uti.loginUti) = UPPER(:loginUti)")
	public FwaUti findOneByLoginUti(@Param("loginUti")String loginUti);
}
