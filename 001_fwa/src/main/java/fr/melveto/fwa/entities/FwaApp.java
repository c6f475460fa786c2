package fr.melveto.fwa.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

//@formatter:off
@Getter
@ToString(exclude = "domaines")
@Entity
@Table(name="fwa_app")
//@formatter:on
public class FwaApp implements Serializable {

	private static final long serialVersionUID = 223549386300052291L;

	// Clé primaire
	@Id
	@Column(name = "COD_APP", length = 30, nullable = false)
	private String codApp;

	// Libellé de l'application
	@Column(name = "LIB_APP", length = 60, nullable = false)
	private String libApp;

	// Nom la BD de scorpion
	@Column(name = "BD_APP", length = 14, nullable = false)
	private String bdApp;

	// Lien vers le CMS contenant le traitement scorpion
	@Column(name = "URL_JNLP")
	private String urlJnlp;

	// Nom du traitement dans le CMS (form id) utilisé par fwa pour récupèrer le
	// fichier jnlp contenant le traitement
	@Column(name = "FORMS_ID", length = 100, nullable = false)
	private String formId;

	// Si l'application est toujours en service
	@Setter
	@Column(name = "TES_APP", nullable = false)
	private char tesApp;

	// Numéro de l'application dans le contexte (pour navigation)
	@Column(name = "ORD_APP", nullable = false)
	private int ordApp;

	/*
	 * Date de début de période de fermeture / indisponibilité de l'application
	 * et de ses comptes liés
	 */
	@Setter
	@Column(name = "DAT_DEB_CLO_APP")
	private Date datDebCloApp;

	/*
	 * Date de fin de période de fermeture / indisponibilité de l'application et
	 * de ses comptes liés
	 */
	@Setter
	@Column(name = "DAT_FIN_CLO_APP")
	private Date datFinCloApp;

	/*
	 * Relation n-m avec Domaine (une application peut appartenir à plusieurs
	 * domaines)
	 */
	//@formatter:off
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "fwa_app_dom", joinColumns = { 
			@JoinColumn(name = "COD_APP", referencedColumnName = "COD_APP") }, inverseJoinColumns = {
					@JoinColumn(name = "COD_DOM", referencedColumnName = "COD_DOM") })
	//@formatter:on
	@OrderBy("libDom")
	private List<FwaDom> domaines;

	/*
	 * Configuration donnée à un logiciel en live : resolution d'un client ,
	 * rafraichissement d'un bureau , etc...
	 */
	@Column(name = "CONFIG_APP")
	private String configApp;

	// {@inheritDoc}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of a subclass is never equal to a plain
		// FwaApp.
		if (getClass() != obj.getClass())
			return false;
		final FwaApp other = (FwaApp) obj;
		if (codApp == null) {
			if (other.codApp != null)
				return false;
		} else if (!codApp.equals(other.codApp))
			return false;
		return true;
	}

	// {@inheritDoc}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: codApp "X" gives 31 + "X".hashCode(), and a null code gives 31. This stays
		// consistent with equals because both use codApp alone.
		result = prime * result
				+ ((codApp == null) ? 0 : codApp.hashCode());
		return result;
	}

}
