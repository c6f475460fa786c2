/*
 * JPA metamodel for FwaDom, filled by the provider at startup; Criteria queries use these handles
 * for typed paths and joins.
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaDom.class)
public abstract class FwaDom_ {

	public static volatile SingularAttribute<FwaDom, String> codDom;
	public static volatile SingularAttribute<FwaDom, String> libDom;
	/**
	 * This is a ListAttribute, not a SingularAttribute, because applications is a List; pass it to
	 * join to reach FwaApp rows.
	 */
	public static volatile ListAttribute<FwaDom, FwaApp> applications;
	public static volatile SingularAttribute<FwaDom, Character> tesDom;
	public static volatile SingularAttribute<FwaDom, Integer> ordDom;
	public static volatile SingularAttribute<FwaDom, String> urlDom;
	public static volatile SingularAttribute<FwaDom, String> formName;

}
