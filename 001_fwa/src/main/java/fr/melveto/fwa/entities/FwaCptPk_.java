/*
 * JPA metamodel for FwaCptPk: the provider fills these typed handles to codApp, loginCpt and idUti
 * for use in Criteria queries.
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaCptPk.class)
public abstract class FwaCptPk_ {

	public static volatile SingularAttribute<FwaCptPk, String> codApp;
	public static volatile SingularAttribute<FwaCptPk, String> loginCpt;
	public static volatile SingularAttribute<FwaCptPk, Integer> idUti;

}
