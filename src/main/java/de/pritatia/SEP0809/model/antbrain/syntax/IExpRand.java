/*
 * A stateless leaf; its visitor receives only the node itself.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/** Random number generator
 */
public final class IExpRand extends IExp {
	@Override
	public <T> T accept(IExpVisitor<T> v) {
		return v.visitRand(this);
	}
}
