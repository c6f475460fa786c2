package fr.melveto.fwa.repositories;

import fr.melveto.fwa.entities.FwaCpt;
import fr.melveto.fwa.entities.FwaCptPk;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * These native queries use MySQL AES_ENCRYPT and AES_DECRYPT. Every read must pass the same key
 * that was used when the password was written, or PWD_CPT cannot be read back.
 */
@Repository
public interface FwaCptRepository extends JpaRepository<FwaCpt, FwaCptPk> {
		
	/**
	 * Récupération des comptes pour un utilisateur 
	 * @param idUti
	 * @param key
	 * @return
	 */
	@Query(value = "SELECT LOGIN_CPT, fwa_cpt.ID_UTI, COD_APP, AES_DECRYPT(PWD_CPT, :key) AS PWD_CPT, TES_CPT, DAT_FIN_CPT, DAT_DER_CON_CPT from  fwa_cpt where ID_UTI = :id", nativeQuery = true)
	public List <FwaCpt> findCptForUser(@Param("id")int idUti, @Param("key")String key);
	
	/**
	 * Recherche d'un compte par utilisateur et par login 
	 * @param key
	 * @param loginUti
	 * @param loginCpt
	 * @param codApp
	 * @return
	 */
	@Query(value = "SELECT LOGIN_CPT, fwa_cpt.ID_UTI, COD_APP, AES_DECRYPT(PWD_CPT, :key) AS PWD_CPT, TES_CPT, DAT_FIN_CPT, DAT_DER_CON_CPT FROM fwa_cpt JOIN fwa_uti ON fwa_uti.ID_UTI = fwa_cpt.ID_UTI WHERE UPPER(LOGIN_UTI) = UPPER(:loginUti) AND LOGIN_CPT = :loginCpt AND COD_APP = :codApp", nativeQuery = true)
	public FwaCpt findOneByLoginUti(@Param("key")String key, @Param("loginUti")String loginUti, @Param("loginCpt")String loginCpt, @Param("codApp")String codApp);
	
	/**
	 * Récupération des comptes pour un utilisateur et pour une application
	 * @param login
	 * @return
	 */
	@Query(value = "SELECT LOGIN_CPT, fwa_cpt.ID_UTI, COD_APP, AES_DECRYPT(PWD_CPT, :key) AS PWD_CPT, TES_CPT, DAT_FIN_CPT, DAT_DER_CON_CPT FROM fwa_cpt JOIN fwa_uti ON fwa_uti.ID_UTI = fwa_cpt.ID_UTI WHERE UPPER(LOGIN_UTI) = UPPER(:login) AND COD_APP = :codApp", nativeQuery = true)
	public List <FwaCpt> findCptForUserAndApp(@Param("key")String key, @Param("login")String login, @Param("codApp")String codApp);
	
	/**
	 * Récupération des comptes pour un utilisateur, pour une application et qui sont ouverts 
	 * (condition sur le compte/moyen d'authentification)
	 * @param login
	 * @return
	 */
	@Query(value = "SELECT LOGIN_CPT, fwa_cpt.ID_UTI, COD_APP, AES_DECRYPT(PWD_CPT, :key) AS PWD_CPT, TES_CPT, DAT_FIN_CPT, DAT_DER_CON_CPT FROM fwa_cpt JOIN fwa_uti ON fwa_uti.ID_UTI = fwa_cpt.ID_UTI WHERE UPPER(LOGIN_UTI) = UPPER(:login) AND COD_APP = :codApp "
				+ "AND fwa_cpt.TES_CPT ='O' AND ( DAT_FIN_CPT IS NULL OR CURRENT_DATE <= DAT_FIN_CPT)", nativeQuery = true)
	public List <FwaCpt> findOpenCptForUserAndApp(@Param("key")String key, @Param("login")String login, @Param("codApp")String codApp);

	/**
	 * Mise à jour de tous les comptes pour un utilisateur et pour une application
	 * @param tes
	 * @param date
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "UPDATE fwa_cpt SET TES_CPT = :tes, DAT_FIN_CPT = :dateFin WHERE ID_UTI = :idUti AND COD_APP = :codApp", nativeQuery = true)
	public void updateAllCpt(@Param("tes")char tes, @Param("dateFin")Date date, @Param("idUti")int idUti, @Param("codApp")String codApp);
	
	/**
	 * Mise à jour de toutes les dates de compte pour un utilisateur et pour une application
	 * @param date
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "UPDATE fwa_cpt SET DAT_FIN_CPT = :dateFin WHERE ID_UTI = :idUti AND COD_APP = :codApp", nativeQuery = true)
	public void updateAllDateCpt(@Param("dateFin")Date date, @Param("idUti")int idUti, @Param("codApp")String codApp);
	
	/**
	 * Mise à jour de tous les comptes pour un utilisateur et pour une application
	 * @param tes
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "UPDATE fwa_cpt SET TES_CPT = :tes, DAT_FIN_CPT = null WHERE ID_UTI = :idUti AND COD_APP = :codApp", nativeQuery = true)
	public void updateAllCpt(@Param("tes")char tes, @Param("idUti")int idUti, @Param("codApp")String codApp);
	
	/**
	 * Mise à jour de toutes les dates de compte pour un utilisateur et pour une application
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "UPDATE fwa_cpt SET DAT_FIN_CPT = null WHERE ID_UTI = :idUti AND COD_APP = :codApp", nativeQuery = true)
	public void updateAllDateCpt(@Param("idUti")int idUti, @Param("codApp")String codApp);
	
	/**
	 * Mise à jour de tous les Tes compte pour un utilisateur et pour une application
	 * @param tes
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "UPDATE fwa_cpt SET TES_CPT = :tes WHERE ID_UTI = :idUti AND COD_APP = :codApp", nativeQuery = true)
	public void updateAllTesCpt(@Param("tes")char tes, @Param("idUti")int idUti, @Param("codApp")String codApp);
	
	/**
	 * Insert d'un compte
	 * @param loginCpt
	 * @param idUti
	 * @param codApp
	 * @param pwdCpt
	 * @param key
	 * @param tesCpt
	 * @param dateFin
	 */
	@Transactional
	@Modifying(clearAutomatically=true)
	@Query(value = "INSERT INTO fwa_cpt (LOGIN_CPT, ID_UTI, COD_APP, PWD_CPT, TES_CPT, DAT_FIN_CPT) VALUES (:loginCpt, :idUti, :codApp, AES_ENCRYPT(:pwdCpt, :key), :tesCpt, :dateFin)", nativeQuery = true)
	public void insertCpt(@Param("loginCpt")String loginCpt, @Param("idUti")int idUti, @Param("codApp")String codApp, @Param("pwdCpt")String pwdCpt, @Param("key")String key, 
			@Param("tesCpt")char tesCpt, @Param("dateFin") Date dateFin);
	
	/**
     * Insert d'un compte 
     * @param loginCpt
     * @param idUti
     * @param codApp
     * @param pwdCpt
     * @param key
     * @param tesCpt
     */
    @Transactional
    @Modifying(clearAutomatically=true)
    @Query(value = "INSERT INTO fwa_cpt (LOGIN_CPT, ID_UTI, COD_APP, PWD_CPT, TES_CPT, DAT_FIN_CPT) VALUES (:loginCpt, :idUti, :codApp, AES_ENCRYPT(:pwdCpt, :key), :tesCpt, null)", nativeQuery = true)
    public void insertCpt(@Param("loginCpt")String loginCpt, @Param("idUti")int idUti, @Param("codApp")String codApp, @Param("pwdCpt")String pwdCpt, @Param("key")String key, 
                    @Param("tesCpt")char tesCpt);
	
    /**
     * Supprime un compte
     * @param idUti
     * @param loginCpt
     * @param codApp
     */
    @Transactional
    @Modifying(clearAutomatically=true)
    @Query(value = "DELETE FROM fwa_cpt where LOGIN_CPT = :loginCpt AND ID_UTI = :idUti AND COD_APP = :codApp ", nativeQuery = true)
    public void deleteCpt(@Param("idUti")int idUti, @Param("loginCpt")String loginCpt, @Param("codApp")String codApp);
    
    /**
     * Recherche d'un compte à partir d'un ID_UTI
     * @param idUti
     * @return
     */
	@Transactional
    @Query(value = "Select DISTINCT ID_UTI FROM fwa_cpt where ID_UTI = :idUti", nativeQuery = true)
    public Integer findOneCpt(@Param("idUti") int idUti);
	
	/**
     * Mise à jour d'un compte à partir du mot de passe, status, date de fin
     * @param pwdCpt
     * @param key
     * @param tesCpt
     * @param dateFin
     * @param idUti
     * @param loginCpt
     * @param codApp
     */
    @Transactional
    @Modifying(clearAutomatically=true)
    @Query(value = " UPDATE fwa_cpt SET PWD_CPT = AES_ENCRYPT(:pwdCpt, :key), TES_CPT = :tesCpt, DAT_FIN_CPT = :dateFin WHERE ID_UTI = :idUti AND LOGIN_CPT = :loginCpt AND COD_APP = :codApp", nativeQuery = true)
    public void updateCpt(@Param("pwdCpt")String pwdCpt, @Param("key")String key, @Param("tesCpt") char tesCpt , @Param("dateFin") Date dateFin, @Param("idUti")int idUti, @Param("loginCpt")String loginCpt, @Param("codApp")String codApp);
    
    /**
     * Mise à jour d'un compte à partir du mot de passe et du status
     * @param pwdCpt
     * @param key
     * @param tesCpt
     * @param idUti
     * @param loginCpt
     * @param codApp
     */
    @Transactional
    @Modifying(clearAutomatically=true)
    @Query(value = " UPDATE fwa_cpt SET PWD_CPT = AES_ENCRYPT(:pwdCpt, :key), TES_CPT = :tesCpt , DAT_FIN_CPT = null WHERE ID_UTI = :idUti AND LOGIN_CPT = :loginCpt AND COD_APP = :codApp", nativeQuery = true)
    public void updateCpt(@Param("pwdCpt")String pwdCpt, @Param("key")String key, @Param("tesCpt") char tesCpt , @Param("idUti")int idUti, @Param("loginCpt")String loginCpt, @Param("codApp")String codApp);
    
    /**
	 * Mise à jour d'une date de connexion
	 * @param dateDerCon
	 */
	@Transactional
    @Modifying(clearAutomatically=true)
    @Query(value = " UPDATE fwa_cpt SET DAT_DER_CON_CPT = :dateDerCon WHERE ID_UTI = :idUti AND LOGIN_CPT = :loginCpt AND COD_APP = :codApp", nativeQuery = true)
    public void update(@Param("dateDerCon")Date dateDerCon, @Param("idUti")int idUti, @Param("loginCpt")String loginCpt, @Param("codApp")String codApp);
	
}
