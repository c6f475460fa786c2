package fr.melveto.fwa.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

//@formatter:off
@Entity
@Table(name="fwa_cpt")
@Data
@EqualsAndHashCode(of = "id")
@ToString(exclude = "fwaApp")
//@formatter:on
public class FwaCpt {

	// clé primaire composée (login, utilisateur, application)
	@EmbeddedId
	private FwaCptPk id;

	// Les colonnes ID_UTI et COD_APP forment une clé étrangère vers les tables
	// UTI et APP. Le tag insertable et updatable à faux permet de "masquer" ces
	// champs pour desactiver l'écriture en base dessus
	//@formatter:off
	@OneToOne
	@JoinColumn(name = "COD_APP", referencedColumnName = "COD_APP", insertable = false, updatable = false)
	//@formatter:on
	private FwaApp fwaApp;
	//@formatter:off
	@OneToOne
	@JoinColumn(name = "ID_UTI", referencedColumnName = "ID_UTI", insertable = false, updatable = false)
	//@formatter:on
	private FwaUti fwaUti;

	// Si le compte est encore en service
	@Column(name = "TES_CPT")
	@NotNull
	private char tesCpt;

	// Date de fin du compte
	@Column(name = "DAT_FIN_CPT")
	private Date datFinCpt;

	// Date de dernière interrogation du compte
	@Column(name = "DAT_DER_CON_CPT")
	private Date datDerConCpt;

	// Mot de passe de l'utilisateur pour le compte donné
	@Column(name = "PWD_CPT", unique = true)
	private String pwdCpt;

	/**
	 * Associe une application FWA au compte.
	 * 
	 * @param fwaApp
	 *            l'application FWA a associer au compte.
	 */
	public void setFwaApp(FwaApp fwaApp) {
		// COD_APP is read-only through the join, so the key is the only thing that writes it;
		// setting the relation updates the key to match. A null application clears the key's code.
		this.fwaApp = fwaApp;
		if (id == null) {
			id = new FwaCptPk();
		}
		id.setCodApp(fwaApp != null ? fwaApp.getCodApp() : null);
	}

	/**
	 * Associe un utilisateur FWA au compte.
	 * 
	 * @param fwaUti
	 *            L'utilisateur FWA a associer au compte.
	 */
	public void setFwaUti(FwaUti fwaUti) {
		this.fwaUti = fwaUti;
		// ID_UTI is likewise written only through the key, which is kept in step with the relation
		// here. A null user clears the key's id to 0.
		if (id == null) {
			id = new FwaCptPk();
		}
		id.setIdUti(fwaUti != null ? fwaUti.getIdUti() : 0);
	}

	/**
	 * @return Le login du compte.
	 */
	@Transient
	public String getLoginCpt() {
		// Delegates to the embedded key, so the login lives in one place only.
		return id.getLoginCpt();
	}

}
