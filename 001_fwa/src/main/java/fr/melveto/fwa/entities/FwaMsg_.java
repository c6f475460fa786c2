/*
 * JPA metamodel for FwaMsg, set by the provider at startup; codApp and fwaApp both lead to the
 * COD_APP value, one as a plain column and one as the related FwaApp.
 */
package fr.melveto.fwa.entities;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaMsg.class)
public abstract class FwaMsg_ {

	public static volatile SingularAttribute<FwaMsg, FwaApp> fwaApp;
	public static volatile SingularAttribute<FwaMsg, Date> datDebMsg;
	public static volatile SingularAttribute<FwaMsg, Integer> numMsg;
	public static volatile SingularAttribute<FwaMsg, String> codApp;
	public static volatile SingularAttribute<FwaMsg, String> libMsg;
	public static volatile SingularAttribute<FwaMsg, Date> datFinMsg;

}
