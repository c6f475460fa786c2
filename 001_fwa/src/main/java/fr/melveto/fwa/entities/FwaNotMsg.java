package fr.melveto.fwa.entities;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

/**
 * Message qu'un utilisateur a choisi de ne plus voir.
 */
@Entity
@Table(name = "fwa_not_msg")
@Data
public class FwaNotMsg {

    // clé primaire composée (utilisateur, message)
    @EmbeddedId
    private FwaNotMsgPk id;

}
