/*
 * JPA entity for table fwa_dom, keyed by the COD_DOM string; Lombok @Data supplies accessors,
 * equals, hashCode and toString.
 */
package fr.melveto.fwa.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.ToString;

@Entity
@Table(name = "fwa_dom")
@Data
@ToString(exclude = "applications")
// on utilise les annotations de la spec JPA, autrement dit on est indépendant de Hibernate
public class FwaDom implements Serializable {

    private static final long serialVersionUID = -849297982080215805L;

    @Id
    @Column(name = "COD_DOM", length = 14, nullable = false)
    private String codDom;

    @Column(name = "LIB_DOM", length = 60, nullable = false)
    private String libDom;

    @Column(name = "FORM_NAME", length = 60, nullable = false)
    private String formName;

    @Column(name = "TES_DOM", nullable = false)
    private char tesDom;

    @Column(name = "ORD_DOM", nullable = false)
    private int ordDom; // Ordre d'affichage

    /**
     * Because of mappedBy, the domaines field of FwaApp owns the join, so changes made only to
     * this list are not written; toString skips it.
     */
    @ManyToMany(mappedBy = "domaines")
    private List<FwaApp> applications;

}
