/*
 * Spring Data JPA repository for FwaAdm, keyed by String, adding a login lookup.
 */
package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaAdm;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface FwaAdmRepository extends JpaRepository<FwaAdm, String> {
	
	/**
	 * Upper-casing both sides matches logins regardless of case; no match returns null.
	 */
	@Query("from FwaAdm adm where UPPER(adm.loginAdm) = UPPER(:loginAdm)")
	public FwaAdm findOneAdm(@Param("loginAdm")String loginAdm);
	
}
