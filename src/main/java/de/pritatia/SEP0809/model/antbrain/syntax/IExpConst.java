/*
 * A leaf holding a fixed int, which is passed to visitors as val.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/** Constants
 */
public final class IExpConst extends IExp {
	public final int val;
	
	public IExpConst(int val) {
		this.val = val;
	}

	@Override
	public <T> T accept(IExpVisitor<T> v) {
		return v.visitConst(this, val);
	}
}
