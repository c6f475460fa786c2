/*
 * Runs the around-advised body: run takes the provider from args[0] and the Runnable from the
 * captured state's slot 1, calls the body, and returns null.
 */
package fr.melveto.fwa.utils;

import org.aspectj.runtime.internal.AroundClosure;

/** AspectJ closure running the body of runInTransaction
 * 
 */
public class SpringTransactionsEntityProvider$AjcClosure1 extends AroundClosure {
	public SpringTransactionsEntityProvider$AjcClosure1(Object[] state) {
		super(state);
	}
	
	public Object run(Object[] args) {
		Object[] state = super.state;
		SpringTransactionsEntityProvider.runInTransaction_aroundBody0((SpringTransactionsEntityProvider) args[0], (Runnable) state[1]);
		return null;
	}
}
