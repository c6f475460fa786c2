/*
 * JPA metamodel for FwaCpt: the provider sets these static handles when the persistence unit
 * starts, for use in Criteria queries.
 */
package fr.melveto.fwa.entities;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaCpt.class)
public abstract class FwaCpt_ {

	public static volatile SingularAttribute<FwaCpt, Date> datFinCpt;
	/**
	 * Key parts are reached from this attribute's path with FwaCptPk_, for example
	 * get(FwaCpt_.id).get(FwaCptPk_.loginCpt).
	 */
	public static volatile SingularAttribute<FwaCpt, FwaCptPk> id;
	public static volatile SingularAttribute<FwaCpt, FwaUti> fwaUti;
	public static volatile SingularAttribute<FwaCpt, FwaApp> fwaApp;
	public static volatile SingularAttribute<FwaCpt, String> pwdCpt;
	public static volatile SingularAttribute<FwaCpt, Character> tesCpt;
	public static volatile SingularAttribute<FwaCpt, Date> datDerConCpt;

}
