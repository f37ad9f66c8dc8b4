package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.BytecodePrg.Instruction;
import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.IExpBinOpType;
import de.pritatia.SEP0809.model.antbrain.syntax.IExpConst;
import de.pritatia.SEP0809.model.antbrain.syntax.IExpVisitor;
import de.pritatia.SEP0809.model.antbrain.syntax.Sense;
import de.pritatia.SEP0809.model.antbrain.syntax.SenseWhere;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link BrainBytecode Bytecode}-Compiler für {@link IExp int-Ausdrücke}
 */
class IExpVisitorCompile
		implements IExpVisitor<Pair<List<Instruction>, Integer>> {

	/**
	 * Speert die belegten Register zum verwenden
	 */
	private Set<Integer> avoid;

	/**
	 * Durchsucht alle freien Register
	 *
	 * @return Die Nummer des Freien Registers
	 */
	private int getFreeReg() {
		// Returns the lowest register number not in avoid, without reserving it. A caller that
		// needs the register to survive later calls must add it to avoid itself.
		int i; for(i = 0; this.avoid.contains(i); i++); return i;
	}

	/**
	 * Worbelegung der Register zur Speicheradressierung
	 */
	private Map<String, Integer> memregs;
	/**
	 * Register mit Wahrheitswerten bezueglich der Gueltigkeit der Variablen
	 */
	private Map<String, Integer> memvalidregs;

	/**
	 * Der Konstruktor
	 *
	 * @param memregs     Unveraenderbare Vorbelegung fuer die Register
	 * @param memvalidregs Register, welche die Gueltigkeit der Variablen speichern
	 */
	public IExpVisitorCompile (Map<String, Integer> memregs, Map<String, Integer> memvalidregs) {
		this.memregs = memregs;
		this.memvalidregs = memvalidregs;
		this.avoid = new HashSet<Integer>();
		// Variable and validity registers stay reserved for the whole lifetime of this compiler,
		// so temporaries never land on them.
		this.avoid.addAll(memregs.values());
		this.avoid.addAll(memvalidregs.values());
	}

	public Pair<List<Instruction>, Integer> visitVar(IExp self, String id){
		List<Instruction> prg = new LinkedList<Instruction>();
		//Gueltigkeit der Variablen pruefen
		prg.add(new Instruction(Instruction.ABORTZ, this.memvalidregs.get(id), 0, 0));
		// Emits no copy: the result is read straight from the variable's own register, after
		// ABORTZ tests its validity register.
		return new Pair<List<Instruction>, Integer>(prg, this.memregs.get(id));
	}
	public Pair<List<Instruction>, Integer> visitConst(IExp self, int val) {
		int r1 = getFreeReg();
		List<Instruction> prg = new LinkedList<Instruction>();
		//Konstante in Register r1 schreiben
		prg.add(new Instruction(Instruction.MOV, (((val % 6)+6)%6), Instruction.ArgType.CONSTANT, 0, Instruction.ArgType.CONSTANT, r1));
		return new Pair<List<Instruction>, Integer>(prg, r1);
	}
	public Pair<List<Instruction>, Integer> visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2) {

		//Freies Register fuer spaeter benoetigen
		int r = getFreeReg();
		//Compiliere Parameter 1
		Pair<List<Instruction>, Integer> pr1 = e1.accept(this);
		// Reserves the first operand's register so compiling e2 cannot reuse it before the
		// operation reads it.
		this.avoid.add(pr1.snd);
		//Compiliere Parameter 2
		Pair<List<Instruction>, Integer> pr2 = e2.accept(this);
		//ArgType-Fallunterscheidung
		int arg1 = pr1.snd, arg2 = pr2.snd;
		Instruction.ArgType type1 = Instruction.ArgType.REGISTER
           , type2 = Instruction.ArgType.REGISTER;

		List<Instruction> p = new LinkedList<Instruction>();
		// Constant operands go inline as CONSTANT arguments and their load code is dropped, so the
		// register visitConst chose stays unused.
		if(e1 instanceof IExpConst) {
			IExpConst e1c = (IExpConst) e1;
			arg1 = ((e1c.val % 6)+6)%6;
			type1 = Instruction.ArgType.CONSTANT;
		} else {
			p.addAll(pr1.fst);
		}
		if(e2 instanceof IExpConst) {
			IExpConst e2c = (IExpConst) e2;
			arg2 = ((e2c.val % 6)+6)%6;
			type2 = Instruction.ArgType.CONSTANT;
		} else {
			p.addAll(pr2.fst);
		}

		//Ergebnis in Register r speichern
		switch(kind) {
		case Or     : p.add(new Instruction(Instruction.OR , arg1, type1, arg2, type2, r)); break;
		case And    : p.add(new Instruction(Instruction.AND, arg1, type1, arg2, type2, r)); break;
		case Leq    : p.add(new Instruction(Instruction.LEQ, arg1, type1, arg2, type2, r)); break;
		case Lt     : p.add(new Instruction(Instruction.LT , arg1, type1, arg2, type2, r)); break;
		// Geq and Gt reuse LEQ and LT with swapped operands, because a >= b is b <= a.
		case Geq    : p.add(new Instruction(Instruction.LEQ, arg2, type2, arg1, type1, r)); break;
		case Gt     : p.add(new Instruction(Instruction.LT , arg2, type2, arg1, type1, r)); break;
		case Equals : p.add(new Instruction(Instruction.EQ , arg1, type1, arg2, type2, r)); break;
		case Plus   : p.add(new Instruction(Instruction.ADD, arg1, type1, arg2, type2, r)); break;

		case Minus  : p.add(new Instruction(Instruction.SUB, arg1, type1, arg2, type2, r)); break;
		case Times  : p.add(new Instruction(Instruction.MUL, arg1, type1, arg2, type2, r)); break;
		case Div    : p.add(new Instruction(Instruction.DIV, arg1, type1, arg2, type2, r)); break;
		case Modulo : p.add(new Instruction(Instruction.MOD, arg1, type1, arg2, type2, r)); break;
		}

		return new Pair<List<Instruction>, Integer>(p, r);
	}

	public Pair<List<Instruction>, Integer> visitRand(IExp self) {
		int r = getFreeReg();
		List<Instruction> prg = new LinkedList<Instruction>();
		//Zufallswert in Register r
		prg.add(new Instruction(Instruction.RND, 0, 0, r));
		return new Pair<List<Instruction>, Integer>(prg, r);
	}

	public Pair<List<Instruction>, Integer> visitSense(IExp self, SenseWhere where, Sense s, IExp e) {
		int r = getFreeReg();
		List<Instruction> prg = new LinkedList<Instruction>();
		Instruction ins;
		// Only OwnScent compiles e; for every other sense, e is ignored.
		if(s == Sense.OwnScent) {
			Pair<List<Instruction>, Integer> pre = e.accept(this);
			prg.addAll(pre.fst);
			ins = new Instruction(Instruction.SENSE, pre.snd , 0, r);
		} else {
			ins = new Instruction(Instruction.SENSE, 0, 0, r);
		}
		ins.where = where;
		ins.sense = s;
		prg.add(ins);
		return new Pair<List<Instruction>, Integer>(prg, r);
	}
}
