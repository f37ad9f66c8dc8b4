/*
 * Collects every variable name a program mentions by walking its statement tree. Conditions and
 * expressions go to IExpVisitorVars, and the results merge into fresh HashSets, so a name used
 * twice counts once.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

import java.util.HashSet;
import java.util.Set;

public class PrgVisitorVars implements PrgVisitor<Set<String>> {

	public Set<String> visitComp(Prg self, Prg b1, Prg b2) {
		Set<String> s = new HashSet<String>();
		s.addAll(b1.accept(this));
		s.addAll(b2.accept(this));
		return s;
	}

	public Set<String> visitWhile(Prg self, IExp cond, Prg body) {
		Set<String> s = new HashSet<String>();
		s.addAll(cond.accept(new IExpVisitorVars()));
		s.addAll(body.accept(this));
		return s;
	}

	public Set<String > visitIf(Prg self, IExp cond, Prg b1, Prg b2) {
		Set<String> s = new HashSet<String>();
		s.addAll(cond.accept(new IExpVisitorVars()));
		s.addAll(b1.accept(this));
		s.addAll(b2.accept(this));
		return s;
	}

	public Set<String> visitAction(Prg self, int act, IExp param) {
		// A null parameter is allowed here and adds no names. The other nodes call accept on their
		// expressions directly.
		if(param != null) {
			return param.accept(new IExpVisitorVars());
		}
		return new HashSet<String>();
	}

	public Set<String> visitAssign(Prg self, String varname, IExp exp) {
		Set<String> s = new HashSet<String>();
		s.addAll(exp.accept(new IExpVisitorVars()));
		s.add(varname);
		return s;
	}
}
