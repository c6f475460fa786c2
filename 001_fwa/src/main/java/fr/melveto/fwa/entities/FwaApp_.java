/*
 * JPA static metamodel for FwaApp, whose attribute handles let criteria queries refer to
 * application columns without string names.
 */
package fr.melveto.fwa.entities;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

//@formatter:off
@StaticMetamodel(FwaApp.class)
public abstract class FwaApp_ {
	public static volatile SingularAttribute<FwaApp, Date> datFinCloApp;
	/**
	 * The primitive int field is exposed here in its boxed form, Integer.
	 */
	public static volatile SingularAttribute<FwaApp, Integer> ordApp;
	public static volatile SingularAttribute<FwaApp, String> formId;
	public static volatile SingularAttribute<FwaApp, Date> datDebCloApp;
	public static volatile SingularAttribute<FwaApp, String> urlApp;
	public static volatile SingularAttribute<FwaApp, String> codApp;
	/**
	 * The primitive char field is exposed here in its boxed form, Character.
	 */
	public static volatile SingularAttribute<FwaApp, Character> tesApp;
	/**
	 * The domaines relation is a List, so it is typed as a ListAttribute rather than a
	 * SingularAttribute.
	 */
	public static volatile ListAttribute<FwaApp, FwaDom> domaines;
	public static volatile SingularAttribute<FwaApp, String> bdApp;
	public static volatile SingularAttribute<FwaApp, String> libApp;
	public static volatile SingularAttribute<FwaApp, String> configApp;
	public static volatile SingularAttribute<FwaApp, String> urlJnlp;
}
//@formatter:on
