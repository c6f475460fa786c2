/*
 * Embeddable composite key that pairs ID_UTI with NUM_MSG; Lombok @Data gives value-based equals
 * and hashCode over both fields, which JPA relies on to match identities.
 */
package fr.melveto.fwa.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@Embeddable
@AllArgsConstructor
public class FwaNotMsgPk implements Serializable {
    
    private static final long serialVersionUID = 1L;


    @Column(name = "ID_UTI", nullable = false)
    private int idUti;

    @Column(name = "NUM_MSG", nullable = false)
    private int numMsg;
    
}
