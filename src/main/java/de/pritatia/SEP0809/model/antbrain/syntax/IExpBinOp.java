/*
 * An immutable e1 op e2 node. The constructor rejects null for each part, so visitors can recurse
 * into e1 and e2 without checks.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/** Binary operator expressions (e1 op e2)
 */
public final class IExpBinOp extends IExp {
	public final IExpBinOpType type;
	public final IExp e1;
	public final IExp e2;

	public IExpBinOp(IExpBinOpType type, IExp e1, IExp e2) {
		if (type == null || e1 == null || e2 == null) {
			throw new NullPointerException();
		}
		this.type = type;
		this.e1 = e1;
		this.e2 = e2;
	}

	public <T> T accept(IExpVisitor<T> v) {
		return v.visitBinOp(this, type, e1, e2);
	}
}
