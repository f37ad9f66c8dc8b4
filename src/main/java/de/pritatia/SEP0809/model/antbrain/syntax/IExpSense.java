package de.pritatia.SEP0809.model.antbrain.syntax;

/** Sensor expressions, with an optional argument
 */
public final class IExpSense extends IExp {
	public final SenseWhere where;
	public final Sense kind;
	public final IExp arg;

	/**
	 * For senses without an argument; arg stays null.
	 */
	public IExpSense(SenseWhere where, Sense kind) {
		if (where == null || kind == null) {
			throw new NullPointerException();
		}
		this.where = where;
		this.kind = kind;
		this.arg = null;
	}

	/**
	 * arg must not be null with Sense.OwnScent; where and kind are not checked here.
	 */
	public IExpSense(SenseWhere where, Sense kind, IExp arg) {
		if (arg == null) {
			if (kind == Sense.OwnScent) {
				throw new NullPointerException();
			}
		}
		this.where = where;
		this.kind = kind;
		this.arg = arg;
	}

	@Override
	public <T> T accept(IExpVisitor<T> v) {
		return v.visitSense(this, where, kind, arg);
	}
}
