package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaNotMsg;
import fr.melveto.fwa.entities.FwaNotMsgPk;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Both queries filter on numMsg inside the composite id. The delete runs as a bulk JPQL statement,
 * and clearAutomatically then detaches every entity loaded earlier.
 */
@Repository
public interface FwaNotMsgRepository extends JpaRepository<FwaNotMsg, FwaNotMsgPk> {
	
	/**
	 * Suppression des non lus pour un message
	 * @param numMsg
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query("delete from FwaNotMsg where id.numMsg = :numMsg")
	public void deleteMsg(@Param("numMsg")int numMsg);
	
	/**
	 * Recherche de tous les non lus pour un numéro de message
	 * @param numMsg
	 * @return
	 */
	@Query("from FwaNotMsg notMsg where id.numMsg = :numMsg")
	public List<FwaNotMsg> findAllByNumMsg(@Param("numMsg")int numMsg);
}
