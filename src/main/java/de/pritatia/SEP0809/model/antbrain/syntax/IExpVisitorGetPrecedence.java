/*
 * Gives each expression's binding strength for the printer. A binary node returns its operator's
 * precedence, and every other node returns 6, higher than any operator.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

class IExpVisitorGetPrecedence implements IExpVisitor<Integer> {

	@Override
	public Integer visitVar(IExp self, String id) {
		return 6;
	}

	@Override
	public Integer visitConst(IExp self, int val) {
		return 6;
	}

	@Override
	public Integer visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2) {
		return kind.getPrecedence();
	}

	@Override
	public Integer visitRand(IExp self) {
		return 6;
	}

	@Override
	public Integer visitSense(IExp self, SenseWhere where, Sense s, IExp e) {
		return 6;
	}

}
