/*
 * JPA static metamodel for FwaAdm, giving typed attribute handles for criteria queries; the
 * persistence provider fills these fields at startup.
 */
package fr.melveto.fwa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

//@formatter:off
@StaticMetamodel(FwaAdm.class)
public abstract class FwaAdm_ {
	public static volatile SingularAttribute<FwaAdm, Character> tesAdm;
	public static volatile SingularAttribute<FwaAdm, String> loginAdm;
}
//@formatter:on
