/*
 * JPA entity for table fwa_uti with Lombok-generated accessors, equals, hashCode and toString;
 * @NotNull and @Size are Bean Validation rules, separate from the column definitions.
 */
package fr.melveto.fwa.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Entity
@Table(name = "fwa_uti")
@Data
//on utilise les annotations de la spec JPA, autrement dit on est indépendant de Hibernate
public class FwaUti {
    
    /**
     * There is no generation strategy, so the caller must set idUti before persisting; a new
     * object starts at 0.
     */
    @Id
    @Column(name = "ID_UTI")
    private int idUti;

    @NotNull
    @Column(name = "LOGIN_UTI", length = 20)
    private String loginUti;

    @Size(max = 60) 
    @NotNull
    @Column(name = "NOM_UTI")
    private String nomUti;

    @Size(max = 30)
    @NotNull
    @Column(name = "PRENOM_UTI")
    private String prenomUti;

    @Size(max = 100)
    @Column(name = "MAIL_UTI")
    private String mailUti;

    @Column(name = "TES_UTI")
    @NotNull
    private char tesUti;
}
