/*
 * JPA metamodel for the FwaNotMsgPk key, giving Criteria queries typed handles to numMsg and
 * idUti.
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaNotMsgPk.class)
public abstract class FwaNotMsgPk_ {

	public static volatile SingularAttribute<FwaNotMsgPk, Integer> numMsg;
	public static volatile SingularAttribute<FwaNotMsgPk, Integer> idUti;

}
