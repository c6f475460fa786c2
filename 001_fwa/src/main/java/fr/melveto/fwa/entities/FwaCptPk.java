package fr.melveto.fwa.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

//@formatter:off
@Embeddable
@Data
//@formatter:on
public class FwaCptPk implements Serializable {

	private static final long serialVersionUID = 1L;

	// Login du compte
	@NotNull
	@Size(max = 30)
	@Column(name = "LOGIN_CPT", nullable = false)
	private String loginCpt;
	// Clé étrangère vers la table FWA_UTI
	@NotNull
	@Column(name = "ID_UTI")
	private int idUti;
	// Clé étrangère vers la table FWA_APP
	@NotNull
	@Size(max = 14)
	@Column(name = "COD_APP", nullable = false)
	private String codApp;

}
