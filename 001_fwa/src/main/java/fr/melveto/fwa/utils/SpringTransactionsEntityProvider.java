package fr.melveto.fwa.utils;

/**
 * Holds the body of runInTransaction that the kept AspectJ closure
 * SpringTransactionsEntityProvider$AjcClosure1 calls. It must not carry @Transactional: ajc would
 * write its own closure over the kept one.
 */
public class SpringTransactionsEntityProvider {

	public static void runInTransaction_aroundBody0(SpringTransactionsEntityProvider provider, Runnable operation) {
		operation.run();
	}
}
