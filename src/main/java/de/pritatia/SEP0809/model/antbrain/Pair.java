/*
 * Holds two final references, fst and snd, of any types.
 */
package de.pritatia.SEP0809.model.antbrain;

/** Ein Paar A,B */
class Pair<A,B> {
	public final A fst;
	public final B snd;

	Pair(A a, B b) {
		this.fst = a;
		this.snd = b;
	}
}
