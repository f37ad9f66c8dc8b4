package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.Sense;
import de.pritatia.SEP0809.model.antbrain.syntax.SenseWhere;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * Führt ein Programm in Bytecode aus
 */

public class BytecodePrg implements Serializable {

	/**
	 * Thrown by the checking Instruction constructor when a constant argument is outside 0..5.
	 */
	static class InvalidInstructionException extends RuntimeException {
	}

	/** Eine einzelne Anweisung des Bytecodes */
	static class Instruction implements Serializable {
		public static final int ADD = 0;
		public static final int MUL = 1;
		public static final int SUB = 2;
		public static final int DIV = 3;
		public static final int MOD = 4;
		public static final int OR = 5;
		public static final int AND = 6;
		public static final int NOT = 7;
		public static final int LEQ = 8;
		public static final int LT = 9;
		public static final int EQ = 10;
		public static final int SKIP = 11;
		public static final int DROP = 12;
		public static final int LEAVESCENT = 13;
		public static final int CLEARSCENT = 14;
		public static final int WALK = 15;
		public static final int TURN = 16;
		public static final int PICKUP = 17;
		public static final int SENSE = 18;
		public static final int RND = 19;
		public static final int MOV = 20;
		public static final int JZ = 21;
		public static final int ABORTZ = 22;

		/** Der Typ des Arguments. Entweder Konstante (direkt) oder Register. */
		public enum ArgType {
			REGISTER, CONSTANT
		};

		/** Konstruiert eine Instruktion mit zwei Argumenten.
		 * Die Argumente können entweder direkte Werte sein oder aus Registern
		 * stammen von denen gelesen wird. arg2 kann bei JZ auch eine direkte
		 * Sprungweite angeben, die im Fall eines Sprunges zum Programmzähler
		 * addiert wird.
		 */
		Instruction(int type, int arg1, ArgType argtype1, int arg2,
				ArgType argtype2, int reg) {

			// Constants must lie in 0..5, the range of the modulo-6 arithmetic. JZ's second
			// argument is exempt because it is a jump offset, which may be negative or larger.
			if (argtype1 == ArgType.CONSTANT && (arg1 < 0 || arg1 >= 6))
				throw new InvalidInstructionException();
			if (argtype2 == ArgType.CONSTANT && type != JZ
					&& (arg2 < 0 || arg2 >= 6))
				throw new InvalidInstructionException();

			this.type = type;
			direct1 = argtype1 == ArgType.CONSTANT;
			this.arg1 = arg1;
			direct2 = argtype2 == ArgType.CONSTANT;
			this.arg2 = arg2;
			resreg = reg;
		}

		/**
		 * Both arguments are taken as registers, and nothing is range-checked.
		 */
		Instruction(int type, int arg1, int arg2, int reg) {
			this.type = type;
			this.arg1 = arg1;
			direct1 = false;
			this.arg2 = arg2;
			direct2 = false;
			resreg = reg;
		}

		/** Der Befehlstyp */
		final int type;
		/** Erstes Argument */
		final int arg1;
		/** Zweites Argument */
		final int arg2;
		/** Zielregister des Resultates */
		final int resreg;
		/** Ist das erste Argument direkt (true) oder ein Register (false)? */
		final boolean direct1;
		/** Ist das zweite Argument direkt (true) oder ein Register (false)? */
		final boolean direct2;
		/**
		 * Feld wie ein Sense-Befehl ausgewertet wird (Nahbereich, Durchschnitt
		 * etc.) für Sense Befehle.
		 */
		SenseWhere where;
		/** Um was für eine Sense Funktion es sich handeln soll (Leer, Feind? etc) */
		Sense sense;
	};

	/**
	 * The register file holds one more slot than the highest register index used, e.g. highest
	 * index 4 gives 5 registers, all starting at 0.
	 */
	BytecodePrg(List<Instruction> prg) {
		this.prg = prg.toArray(new Instruction[prg.size()]);
		int nregs = 0;
		for (Instruction ins : this.prg) {
			// Direct arguments are values, not indices, so they do not size the file. resreg
			// always counts, even for instructions that write nothing.
			if (!ins.direct1)
				nregs = Math.max(ins.arg1, nregs);
			if (!ins.direct2)
				nregs = Math.max(ins.arg2, nregs);
			nregs = Math.max(ins.resreg, nregs);
		}
		regs = new int[nregs + 1];
		ip = 0;
	}

	BytecodePrg(BytecodePrg prg) {
		// Registers and ip are per copy, so copies run independently on the shared instruction
		// array.
		this.prg = prg.prg;
		this.regs = prg.regs.clone();
		this.ip = prg.ip;
	}

	int nextAction(Sensor obs, Random random) {
		// Runs until an action instruction returns. Because ip is kept, the next call resumes
		// after that action. Once ip reaches the end, every call returns skip.
		while (ip < prg.length) {
			Instruction ins = prg[ip++];
			int v1 = ins.direct1 ? ins.arg1 : regs[ins.arg1];
			/*
			 * Die Interpretation des zweiten Argumentes als Konstante oder
			 * Registernummer wird von jedem Befehl selbst vorgenommen. In einem
			 * Fall (JZ) wird das Argument immer als Sprungweite interpretiert
			 * und nicht als zweites Argument.
			 */
			int v2;

			switch (ins.type) {
			case Instruction.ADD:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				// Results wrap modulo 6, e.g. 4 + 5 = 9 gives 3.
				regs[ins.resreg] = (v1 + v2) % 6;
				break;
			case Instruction.MUL:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				// Example: 4 * 5 = 20 gives 2.
				regs[ins.resreg] = (v1 * v2) % 6;
				break;
			case Instruction.SUB:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				// Adding 6 keeps the result non-negative for inputs in 0..5, e.g. 1 - 4 gives 3.
				regs[ins.resreg] = (v1 - v2 + 6) % 6;
				break;
			case Instruction.DIV:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				try {
					// Division by zero ends the program: ip jumps to the end, so this and all
					// later calls return skip.
					regs[ins.resreg] = v1 / v2;
				} catch (ArithmeticException e) {
					// Division by Zero
					ip = prg.length;
				}
				break;
			case Instruction.MOD:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				try {
					regs[ins.resreg] = v1 % v2;
				} catch (ArithmeticException e) {
					// Division durch 0
					ip = prg.length;
				}
				break;
			case Instruction.OR:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				// Values of 0 or below count as false and positive values as true. The result is
				// always 0 or 1.
				regs[ins.resreg] = (v1 <= 0 && v2 <= 0) ? 0 : 1;
				break;
			case Instruction.AND:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				regs[ins.resreg] = (v1 <= 0 || v2 <= 0) ? 0 : 1;
				break;
			case Instruction.LEQ:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				regs[ins.resreg] = (v1 <= v2) ? 1 : 0;
				break;
			case Instruction.LT:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				regs[ins.resreg] = (v1 < v2) ? 1 : 0;
				break;
			case Instruction.EQ:
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				regs[ins.resreg] = (v1 == v2) ? 1 : 0;
				break;
			case Instruction.SKIP:
				return Action.pack(Action.SKIP);
			case Instruction.DROP:
				return Action.pack(Action.DROP);
			case Instruction.LEAVESCENT:
				// The argument is packed into 3 bits, so values 0 to 7 pass through unchanged.
				return Action.pack(Action.LEAVESCENT, v1);
			case Instruction.CLEARSCENT:
				return Action.pack(Action.CLEARSCENT, v1);
			case Instruction.WALK:
				return Action.pack(Action.WALK);
			case Instruction.TURN:
				return Action.pack(Action.TURN, v1);
			case Instruction.PICKUP:
				return Action.pack(Action.PICKUP);
			case Instruction.SENSE:
				regs[ins.resreg] = obs.sense(ins.where, ins.sense, v1);
				break;
			case Instruction.RND:
				// Draws 0..5 from the brain's own generator, so seeding the brain makes this
				// reproducible.
				regs[ins.resreg] = random.nextInt(6);
				break;
			case Instruction.MOV:
				regs[ins.resreg] = v1;
				break;
			case Instruction.JZ:
				// das zweite Argument enthält den Sprungoffset
				v2 = ins.direct2 ? ins.arg2 : regs[ins.arg2];
				// The offset is relative to the already advanced ip: 0 falls through, 2 skips the
				// next two instructions, and a negative offset jumps back.
				if (v1 == 0)
					ip += v2;
				break;
			case Instruction.ABORTZ:
				// Ends the program for good when v1 is 0.
				if (v1 == 0)
					ip = prg.length;
				break;
			}
		}
		// Also returned on every call after the program has ended.
		return Action.pack(Action.SKIP);
	}

	final Instruction[] prg;
	int ip;
	int[] regs;
}
