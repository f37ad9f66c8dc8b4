/*
 * Runs one step of a program kept on a shared stack of pending statements. Each visit either
 * pushes sub-statements and returns null, meaning no action this step, or returns a packed action
 * code. When any expression evaluates to null, memory and stack are both cleared and null is
 * returned.
 */
package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitor;

import java.util.Deque;
import java.util.Random;

/**
 * Ausfuehrungseinheit fuer {@link Prg Programmstatements}
 */
public class PrgVisitorMicroStep implements PrgVisitor<Integer>{

	/** Gedaechtnis der Ameise */
	private Memory mem;

        /** Zufallsgenerator */
        private Random rand;

	/** Sensor der Ameise */
	private Sensor obs;

	/** Programmstack */
	private Deque<Prg> evalstack;

	/**
	 * Der Konstruktor
	 *
	 * @param mem Memory, das Gedacchtnis der Ameise
	 * @param rand Random, der Zufallsgenerator
	 * @param obs  Sensor, Antennen der Ameise
	 * @param evalstack Programmstack, Stack mit den Nachfolgeoperationen
	 */
	public PrgVisitorMicroStep (Memory mem, Random rand, Sensor obs, Deque<Prg> evalstack) {
		this.mem = mem;
		this.rand = rand;
		this.obs = obs;
		this.evalstack = evalstack;
	}

	public Integer visitComp(Prg self, Prg b1, Prg b2) {
		// Deque.push adds to the front, so b2 goes in first and b1 ends on top, which makes b1 run
		// first.
		this.evalstack.push(b2);
		this.evalstack.push(b1);
		return null;
	}

	public Integer visitWhile(Prg self, IExp cond, Prg body) {
		Integer i = cond.eval(this.obs, this.mem, this.rand);
		if (i == null) {
			this.mem.clear();
			this.evalstack.clear();
			return null;
		} else if (i > 0) {
			// The loop is pushed below its body, so after the body finishes the loop's condition
			// is tested again.
			this.evalstack.push(self);
			this.evalstack.push(body);
			return null;
		} else		return Action.pack(Action.SKIP);
	}

	public Integer visitIf(Prg self, IExp cond, Prg b1, Prg b2) {
		Integer i = cond.eval(this.obs, this.mem, this.rand);
		if (i == null) {
			this.mem.clear();
			this.evalstack.clear();
			return null;
		} else if (i > 0) {
			this.evalstack.push(b1);
		}
		else {
			this.evalstack.push(b2);
		}
		return null;
	}

	public Integer visitAction(Prg self, int act, IExp param) {
		Integer i = null;
		if (param != null) {
			i = param.eval(this.obs, this.mem, this.rand);
			if(i != null) {
				// byteValue keeps the low 8 bits, which leaves a result in 0..5 unchanged.
				return Action.pack(act, i.byteValue());
			}
			else {
				this.mem.clear();
				this.evalstack.clear();
				return null;
			}
		}
		else
		return Action.pack(act);
	}

	public Integer visitAssign(Prg self, String varname, IExp exp) {
		Integer i = exp.eval(this.obs, this.mem, this.rand);
		if (i == null) {
			this.mem.clear();
			this.evalstack.clear();
			return null;
		} else {
			this.mem.set(varname, i);
			// An assignment yields a packed SKIP, so it takes a step of its own.
			return Action.pack(Action.SKIP);
		}
	}
}
