package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.BytecodePrg.Instruction;
import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link BrainBytecode Bytecode-Compiler} fuer {@link Prg Programme}
 */
class PrgVisitorCompile implements PrgVisitor<List<Instruction>> {

	/** Vorbelegung der Register zur Variablenadressierung */
	private Map<String,Integer> memregs
	/** Register mit Wahrheitswerten bezueglich der Gueltigkeit der Variablen */
	,  memvalidregs
	;

	/**
	 * Der Konstruktor
	 *
	 * @param varnames Set mit den im Programm vorkommenden Variablen
	 */
	PrgVisitorCompile (Set<String> varnames) {
		this.memregs = new HashMap<String,Integer>();
		this.memvalidregs = new HashMap<String,Integer>();
		// Variable number i gets value register i and validity register i + nvars. With three
		// variables, 0..2 hold values and 3..5 hold flags. The set's iteration order decides which
		// variable gets which number.
		int nvars = varnames.size();
		int i = 0;
		for (String s: varnames) {
			this.memregs.put(s, i);
			this.memvalidregs.put(s, i + nvars);
			i++;
		}
	}

	public List<Instruction> visitComp(Prg self, Prg b1, Prg b2) {
		List<Instruction> p = b1.accept(this);
		p.addAll(b2.accept(this));
		return p;
	}

	public List<Instruction> visitWhile(Prg self, IExp cond, Prg body) {
		//Bedingung compilieren
		Pair<List<Instruction>, Integer> prcond = cond.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));
		//Body compilieren
		List<Instruction> pbody = body.accept(this);
		//Compiliertes Programm endsprechend der Bedingung anordnen
		List<Instruction> p = new LinkedList<Instruction>();
		p.addAll(prcond.fst);
		// Offset pbody.size()+1 skips the body and the back jump.
		p.add(new Instruction(Instruction.JZ, prcond.snd, Instruction.ArgType.REGISTER, pbody.size()+1, Instruction.ArgType.CONSTANT, 0));
		p.addAll(pbody);
		// The back offset -(c + b + 2) counts the condition, the conditional jump, the body and
		// this jump itself. With a 2-instruction condition and a 3-instruction body it is -7.
		p.add(new Instruction(Instruction.JZ, 0, Instruction.ArgType.CONSTANT, -(prcond.fst.size()+pbody.size()+2), Instruction.ArgType.CONSTANT, 0));
		// Mirrors PrgVisitorMicroStep, which yields Action.pack(Action.SKIP) when a loop exits.
		p.add(new Instruction(Instruction.SKIP, 0, 0, 0));
		return p;
	}

	public List<Instruction> visitIf(Prg self, IExp cond, Prg b1, Prg b2) {

		//Bedingung compilieren
		Pair<List<Instruction>, Integer> prcond = cond.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));
		//Positive Variante compilieren
		List<Instruction> p1 = b1.accept(this);
		//Negative Variante compilieren
		List<Instruction> p2 = b2.accept(this);

		//Programm entsprechend der Bedingung anordnen
		List<Instruction> p = new LinkedList<Instruction>();
		p.addAll(prcond.fst);
		p.add(new Instruction(Instruction.JZ, prcond.snd, Instruction.ArgType.REGISTER, p1.size()+1, Instruction.ArgType.CONSTANT, 0));
		p.addAll(p1);
		// Runs at the end of the then-branch and skips the p2.size() instructions of the
		// else-branch.
		p.add(new Instruction(Instruction.JZ, 0, Instruction.ArgType.CONSTANT, p2.size(), Instruction.ArgType.CONSTANT, 0));
		p.addAll(p2);

		return p;
	}

	public List<Instruction> visitAction(Prg self, int act, IExp param) {
		Pair<List<Instruction>, Integer> prparam = null;
		List<Instruction> p = new LinkedList<Instruction>();
		//Aktionen 2, 3 und 5 erwarten einen Parameter
		switch(act) {
		case Action.SKIP:
			p.add(new Instruction(Instruction.SKIP, 0, 0, 0)); break;
		case Action.DROP:
			p.add(new Instruction(Instruction.DROP, 0, 0, 0)); break;
		case Action.LEAVESCENT:
			prparam = param.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));
			p.addAll(prparam.fst);
			p.add(new Instruction(Instruction.LEAVESCENT, prparam.snd  , 0, 0)); break;
		case Action.CLEARSCENT:
			prparam = param.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));
			p.addAll(prparam.fst);
			p.add(new Instruction(Instruction.CLEARSCENT, prparam.snd  , 0, 0)); break;
		case Action.WALK:
			p.add(new Instruction(Instruction.WALK, 0, 0, 0)); break;
		case Action.TURN: {
			prparam = param.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));
			p.addAll(prparam.fst);
			p.add(new Instruction(Instruction.TURN, prparam.snd  , 0, 0)); break;
		}
		case Action.PICKUP:
			p.add(new Instruction(Instruction.PICKUP, 0, 0, 0)); break;
		}
		return p;
	}

	public List<Instruction> visitAssign(Prg self, String varname, IExp exp) {
		Pair<List<Instruction>, Integer> prexp = exp.accept(new IExpVisitorCompile(this.memregs, this.memvalidregs));

		List<Instruction> p = prexp.fst;
		// Copies the result into the variable's register, then sets its validity flag to 1 so
		// later reads pass the ABORTZ check.
		p.add(new Instruction(Instruction.MOV, prexp.snd, Instruction.ArgType.REGISTER, 0, Instruction.ArgType.CONSTANT, this.memregs.get(varname)));
		p.add(new Instruction(Instruction.MOV, 1, Instruction.ArgType.CONSTANT, 0, Instruction.ArgType.CONSTANT, this.memvalidregs.get(varname)));
		// Matches PrgVisitorMicroStep.visitAssign, which yields Action.pack(Action.SKIP).
		p.add(new Instruction(Instruction.SKIP, 0, 0, 0));

		return p;
	}

}
