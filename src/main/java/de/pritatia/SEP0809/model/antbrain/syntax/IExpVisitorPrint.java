package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Converts an arithmetic expression to a string in a readable form appropri-
 * ate for the language. Precedence is used to leave out unnecessary
 * parentheses.
 */
public class IExpVisitorPrint implements IExpVisitor<String> {
	@Override
	public String visitVar(IExp self, String id) {
		return id;
	}

	@Override
	public String visitConst(IExp self, int val) {
		return val + "";
	}

	/**
	 * The left operand is wrapped only at lower precedence, the right one also at equal
	 * precedence. So a - (b - c) keeps its parentheses, while (a - b) - c prints as a - b - c.
	 */
	@Override
	public String visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2) {
		String s1 = e1.accept(this);
		String s2 = e2.accept(this);

		int precedence = kind.getPrecedence();
		if (e1.accept(new IExpVisitorGetPrecedence()) < precedence) {
			s1 = "(" + s1 + ")";
		}
		if (e2.accept(new IExpVisitorGetPrecedence()) <= precedence) {
			s2 = "(" + s2 + ")";
		}

		return s1 + " " + kind + " " + s2;
	}

	@Override
	public String visitRand(IExp self) {
		return "rand";
	}

	@Override
	public String visitSense(IExp self, SenseWhere where, Sense s, IExp e) {
		// Only OwnScent carries an argument to print.
		if (s == Sense.OwnScent) {
			return "sense(" + where + ", " +
				   s + ", " +
				   e.accept(this) + ")";
		} else {
			return "sense(" + where + ", " +
				   s + ")";
		}
	}

}
