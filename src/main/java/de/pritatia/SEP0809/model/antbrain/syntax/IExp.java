/*
 * Base of the expression tree: subclasses implement only accept. eval and print run a new
 * evaluating or printing visitor over the node on each call.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

import de.pritatia.SEP0809.model.antbrain.IExpVisitorEval;
import de.pritatia.SEP0809.model.antbrain.Memory;
import de.pritatia.SEP0809.model.antbrain.Sensor;

import java.io.Serializable;
import java.util.Random;

/** Arithmetic expressions
 */
public abstract class IExp implements Serializable {
	public abstract <T> T accept(IExpVisitor<T> v);

	public Integer eval(Sensor obs, Memory mem, Random rand) {
		return accept(new IExpVisitorEval(obs, mem, rand));
	}

	String print() {
		return accept(new IExpVisitorPrint());
	}
}
