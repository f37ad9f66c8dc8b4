/*
 * Collects the variable names an expression reads, recursing through binary operands and the
 * optional sense argument. Constants and rand contribute nothing.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Computes the set of variables occurring in an arithmetic expression.
 */
public class IExpVisitorVars implements IExpVisitor<Set<String>> {
	@Override
	public Set<String> visitVar(IExp self, String id) {
		// The result is immutable and may be returned unchanged through visitSense, so callers
		// must not add to it.
		return Collections.singleton(id);
	}

	@Override
	public Set<String> visitConst(IExp self, int val) {
		return Collections.<String>emptySet();
	}

	@Override
	public Set<String> visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2) {
		// A fresh set merges both sides and drops duplicates, e.g. x + x gives {x}.
		Set<String> s = new HashSet<String>();
		s.addAll(e1.accept(this));
		s.addAll(e2.accept(this));
		return s;
	}

	@Override
	public Set<String> visitRand(IExp self) {
		return new HashSet<String>();
	}

	@Override
	public Set<String> visitSense(IExp self, SenseWhere where, Sense s, IExp e) {
		// A null argument means the sense reads no variables.
		if (e == null) {
			return new HashSet<String>();
		} else {
			return e.accept(this);
		}
	}
}
