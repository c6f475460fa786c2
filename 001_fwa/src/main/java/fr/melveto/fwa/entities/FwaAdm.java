package fr.melveto.fwa.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

//@formatter:off
@Entity
@Table(name="fwa_adm")
@Data
//@formatter:on
public class FwaAdm {

	// la clé primaire est le login de l'administrateur
	@Id
	@Column(name = "LOGIN_ADM", length = 20, nullable = false)
	@NotNull
	private String loginAdm;

	// Si l'utilisateur est toujours administrateur
	@Column(name = "TES_ADM", nullable = false)
	private char tesAdm;

}
