package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaMsg;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * A message is shown only while CURRENT_DATE is strictly before DAT_FIN_MSG, so it disappears on
 * its end date. Only applications where the user has an account count, and messages listed for the
 * user in fwa_not_msg are excluded.
 */
@Repository
public interface FwaMsgRepository extends JpaRepository<FwaMsg, Integer> {
	
	/** 
	 * Obtention des actualités valides pour un utilisateur en fonction de ses moyens d'authentification
	 * @param idUti
	 * @return
	 */
	@Query(value = "SELECT DISTINCT * FROM fwa_msg WHERE COD_APP IN (SELECT COD_APP FROM fwa_cpt WHERE ID_UTI = :iduti) "
				+ "AND CURRENT_DATE < DAT_FIN_MSG "
				+ "AND NUM_MSG NOT IN (SELECT NUM_MSG FROM fwa_not_msg WHERE ID_UTI = :iduti)", nativeQuery = true)
	public List<FwaMsg> findActual(@Param("iduti")int idUti);
	
	/** 
	 * Obtention des actualités valides pour une application et pour un utilisateur en fonction de ses moyens d'authentification
	 * @param idUti
	 * @return
	 */
	@Query(value = "SELECT DISTINCT * FROM fwa_msg WHERE COD_APP = :codapp AND COD_APP IN (SELECT COD_APP FROM fwa_cpt WHERE ID_UTI = :iduti) "
				+ "AND CURRENT_DATE < DAT_FIN_MSG " 
				+ " AND NUM_MSG NOT IN (SELECT NUM_MSG FROM fwa_not_msg WHERE ID_UTI = :iduti)", nativeQuery = true)
	public List<FwaMsg> findActualForApp(@Param("iduti")int idUti, @Param("codapp")String codApp);
}
