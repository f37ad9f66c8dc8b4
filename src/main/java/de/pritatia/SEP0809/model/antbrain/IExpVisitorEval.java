/*
 * Evaluates integer expressions to values in 0..5, reading variables from the ant's Memory, sensor
 * readings from its Sensor and random numbers from the given Random. A null result marks failure,
 * such as an unset variable or a zero divisor. Binary operators and sense arguments pass that null
 * upward unchanged.
 */
package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.IExpBinOpType;
import de.pritatia.SEP0809.model.antbrain.syntax.IExpVisitor;
import de.pritatia.SEP0809.model.antbrain.syntax.Sense;
import de.pritatia.SEP0809.model.antbrain.syntax.SenseWhere;

import java.util.Random;

/**
 * Evaluator fuer Integer-Ausdrucke
 */
public class IExpVisitorEval implements IExpVisitor<Integer> {

	/** Sensor der Ameise */
	private final Sensor obs;

	/** Speicher der Ameise */
	private final Memory mem;

	/** Programmeigener Generator */
	private final Random rand;

	public IExpVisitorEval(Sensor obs, Memory mem, Random rand) {
		this.obs  = obs;
		this.mem  = mem;
		this.rand = rand;
	}

	/**
	 * Evaluiert einen gegebenen IExp mit Hilfe des Visitor-Patterns
	 *
	 * @param e IExp, der Evaluiert werden soll
	 * @return Integer Ergebns der Auswertung. Null falls ein Fehler auftritt.
	 *         Bsp.: Lookup lieferte null
	 */
	private Integer eval(IExp e) {
		return e.accept(this);
	}

	public Integer visitVar(IExp self, String id) {
		return this.mem.lookup(id);
	}

	public Integer visitConst(IExp self, int val) {
		// Folds any int into 0..5, negatives included: -7 % 6 is -1, plus 6 is 5, and 5 % 6 is 5.
		return ((val % 6)+6)%6;
	}

	public Integer visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2) {

		// Both operands are evaluated before the null check, so a random draw in e2 still happens
		// when e1 fails.
		Integer i1 = eval(e1);
		Integer i2 = eval(e2);

		if(i1==null||i2==null)
			return null;
		else {

			switch(kind) {
			case Plus   : return (i1+i2)%6;
			case Times  : return (i1*i2)%6;
			// The extra +6 keeps negative differences in range: 1 - 4 gives -3, then 3.
			case Minus  : return (((i1-i2)%6)+6)%6;
			// A zero divisor gives null instead of throwing ArithmeticException.
			case Div    : return i2==0 ? null : (i1/i2%6);
			case Modulo : return i2==0 ? null : (i1%i2%6);
			// With operands in 0..5, the product is positive exactly when both are nonzero.
			case And    : return (i1*i2) > 0 ? 1 : 0;
			case Or     : return (i1+i2) > 0 ? 1 : 0;
			case Leq    : return i1<=i2 ? 1 : 0;
			case Lt     : return i1<i2 ? 1 : 0;
			case Geq    : return i1>=i2 ? 1 : 0;
			case Gt     : return i1>i2 ? 1 : 0;
			case Equals : return i1==i2 ? 1 : 0;
			}

		}

		// Reached only if kind matches no case of the switch above.
		System.err.println("Internal Error: Non-exhaustive match!");
		return 0;

	}

	public Integer visitRand(IExp self) {
		return this.rand.nextInt(6);
	}

	public Integer visitSense(IExp self, SenseWhere where, Sense s, IExp e) {
		// Without an argument the sensor is queried with 0. A failed argument returns null without
		// querying.
		if(e!=null) {
			Integer i = eval(e);
			return i == null ? null : this.obs.sense(where, s, i);
		}
		else
			return this.obs.sense(where, s, 0);
	}
}
