/*
 * JPA metamodel for FwaNotMsg, whose only listed attribute is its FwaNotMsgPk id.
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaNotMsg.class)
public abstract class FwaNotMsg_ {

	public static volatile SingularAttribute<FwaNotMsg, FwaNotMsgPk> id;

}
