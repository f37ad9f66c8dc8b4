/*
 * A leaf naming a variable. A null id is refused, so visitors can use id directly.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/** Variables
 */
public final class IExpVar extends IExp {
	public final String id;
	
	public IExpVar(String id) {
		if (id == null) {
			throw new NullPointerException();
		}
		this.id = id;
	}

	@Override
	public <T> T accept(IExpVisitor<T> v) {
		return v.visitVar(this, id);
	}
}
