/*
 * Runs one program node against the ant's memory and sensor and returns a packed action code, or
 * null as soon as an expression evaluates to null. Composition and loops defer their remaining
 * work by pushing it onto the shared evalstack, which the caller passes in, and then descend into
 * the first part. A single call therefore returns at an action, an assignment or a loop whose
 * condition is 0 or below.
 */
package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitor;

import java.util.Deque;
import java.util.Random;

class PrgVisitorOneStep implements PrgVisitor<Integer> {

	private Memory mem;
	private Random rand;
	private Sensor obs;
	private Deque<Prg> evalstack;
	
	PrgVisitorOneStep(Memory mem, Random rand, Sensor obs, Deque<Prg> evalstack) {
		this.mem = mem;
		this.rand = rand;
		this.obs = obs;
		this.evalstack = evalstack;
	}
	
	@Override
	public Integer visitComp(Prg self, Prg first, Prg second) {
		evalstack.push(second);
		// second is pushed before first runs, so anything first pushes lands above it and is
		// finished before second.
		return first.accept(this);
	}

	@Override
	public Integer visitWhile(Prg self, IExp cond, Prg body) {
		Integer value = cond.eval(obs, mem, rand);
		if (value == null) {
			return null;
		}
		if (value > 0) {
			// The loop itself goes back beneath the body, so its condition is tested again once
			// the body is done.
			evalstack.push(self);
			return body.accept(this);
		} else {
			return Action.pack(Action.SKIP);
		}
	}

	@Override
	public Integer visitIf(Prg self, IExp cond, Prg thenBranch, Prg elseBranch) {
		Integer value = cond.eval(obs, mem, rand);
		if (value == null) {
			return null;
		}

		if (value > 0) { 
			return thenBranch.accept(this);
		} else { 
			return elseBranch.accept(this);
		}
	}

	@Override
	public Integer visitAction(Prg self, int action, IExp exp) {
		Integer r = null;
		if (exp != null) {
			r = exp.eval(obs, mem, rand);
			if (r != null) {
				// The argument is narrowed to a byte, e.g. 300 becomes 44.
				return Action.pack(action, r.byteValue());
			} else {
				return null;
			}
		} else {
			return Action.pack(action);
		}
	}

	@Override
	public Integer visitAssign(Prg self, String variable, IExp exp) {
		Integer value = exp.eval(obs, mem, rand);
		if (value == null) {
			return null;
		} else {
			// An assignment yields SKIP as this round's action.
			mem.set(variable, value);
			return Action.pack(Action.SKIP);
		}
	}

}
