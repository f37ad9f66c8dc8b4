/*
 * Immutable loop node: construction refuses a null condition or body, and accept hands both to
 * visitWhile.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

public final class PrgWhile extends Prg {
	public final IExp cond;
	public final Prg body;
	
	public PrgWhile(IExp cond, Prg body) {

		if (cond==null || body==null) throw new NullPointerException();
		this.cond = cond;
		this.body = body;
	}
	
	@Override public <T> T accept(PrgVisitor<T> v) { return v.visitWhile(this, cond, body); }
}
