/*
 * JPA metamodel for FwaUti; the provider assigns these volatile static handles at startup so that
 * every thread sees them, for example cb.equal(root.get(FwaUti_.loginUti), login).
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FwaUti.class)
public abstract class FwaUti_ {

	public static volatile SingularAttribute<FwaUti, Character> tesUti;
	public static volatile SingularAttribute<FwaUti, String> prenomUti;
	public static volatile SingularAttribute<FwaUti, String> mailUti;
	public static volatile SingularAttribute<FwaUti, String> nomUti;
	public static volatile SingularAttribute<FwaUti, String> loginUti;
	public static volatile SingularAttribute<FwaUti, Integer> idUti;

}
