/*
 * Runs one brain program under BrainDebug and under the bytecode brain with the same seed and the
 * same fixed sensor, and expects identical action lists. Programs that read an undefined variable
 * or divide by zero must stop both brains, and loadSrc must return the parse error as text.
 * BrainDebug is also driven by hand through its evaluation stack, and those micro steps must
 * produce the same actions as nextAction.
 */
package de.pritatia.SEP0809.model.antbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.Sense;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BrainTest {
	/**
	 * Variables, arithmetic, rand, sense, nested loops and both branches of if are used, so that
	 * over 500 steps every action type from SKIP to PICKUP turns up.
	 */
	static final String SRC = "n = 0;\n"
			+ "while true do {\n"
			+ "  if sense(ahead, foe) + n > 3 && sense(here, ownscent, n) then pickup else turn(rand);\n"
			+ "  n = (n + 4) * 5 - rand / 2;\n"
			+ "  if n % 3 >= 1 then leavescent(n) else { clearscent(n + 1); walk };\n"
			+ "  while rand < 2 do drop\n"
			+ "}";

	/** Liefert Werte, die nur von der Frage abhängen; das Argument zählt nur für ownscent. */
	static final Sensor SENSOR = (where, what, arg) -> what == Sense.OwnScent ? arg % 2
			: (where.ordinal() * 3 + what.ordinal()) % 4;

	/**
	 * loadSrc must return null, meaning no error; the fixed seed 42 lets two brains draw the same
	 * rand values.
	 */
	static Brain load(BrainFactory factory, String src) {
		Brain brain = factory.createBrain();
		assertNull(brain.loadSrc(src));
		brain.setRandomSeed(42);
		return brain;
	}

	static List<Integer> run(Brain brain, int steps) {
		List<Integer> actions = new ArrayList<Integer>();
		for (int i = 0; i < steps; i++)
			actions.add(brain.nextAction(SENSOR));
		return actions;
	}

	@Test
	public void debugAndBytecodeBrainsTakeTheSameActions() {
		List<Integer> debug = run(load(BrainFactory.getBrainDebugFactory(), SRC), 500);
		List<Integer> bytecode = run(load(BrainFactory.getBrainBytecodeFactory(), SRC), 500);
		assertEquals(debug, bytecode);
		// The loop runs over the type codes from SKIP to PICKUP, which assumes they are
		// consecutive; each one must occur at least once.
		for (int type = Action.SKIP; type <= Action.PICKUP; type++) {
			final int t = type;
			assertTrue("action " + t, debug.stream().anyMatch(a -> Action.getType(a) == t));
		}
	}

	@Test
	public void undefinedValuesStopBothBrains() {
		// One program reads the undefined y and the other divides by zero. Under both factories
		// the first action must be WALK and every action from the third on must be SKIP; the
		// second one is not checked.
		for (String src : new String[] { "while true do { walk; x = y + 1 }",
				"while true do { walk; turn(3 / 0) }" }) {
			for (BrainFactory f : new BrainFactory[] { BrainFactory.getBrainDebugFactory(),
					BrainFactory.getBrainBytecodeFactory() }) {
				List<Integer> actions = run(load(f, src), 20);
				assertEquals(src, Action.WALK, (int) actions.get(0));
				for (int a : actions.subList(2, actions.size()))
					assertEquals(src, Action.SKIP, a);
			}
		}
	}

	@Test
	public void loadSrcReturnsTheParseError() {
		// "walk;" has nothing after the semicolon, so both brain kinds must report the error in
		// column 6, just past the five characters.
		assertEquals("Program command expected in line: 1, column: 6",
				BrainFactory.getBrainDebugFactory().createBrain().loadSrc("walk;"));
		assertEquals("Program command expected in line: 1, column: 6",
				BrainFactory.getBrainBytecodeFactory().createBrain().loadSrc("walk;"));
	}

	@Test
	public void microStepsYieldTheActionsOfNextAction() {
		// Two debug brains with the same source and seed: one is run with nextAction, the other by
		// micro steps.
		BrainDebug whole = (BrainDebug) load(BrainFactory.getBrainDebugFactory(), SRC);
		BrainDebug micro = (BrainDebug) load(BrainFactory.getBrainDebugFactory(), SRC);
		// Before any step, the whole program sits on the stack as one composition (P1;P2).
		assertTrue(micro.getCurrentInstruction().accept(new PrgVisitorMicroStepDescr())
				.startsWith("Der Stack E hat die Form (P1;P2):F"));
		List<Integer> actions = new ArrayList<Integer>();
		boolean explainedAssign = false;
		while (actions.size() < 200) {
			// Each micro step pops the top instruction and runs it against the brain's memory,
			// rand and stack, pushing onto that stack whatever is left to do; it returns an action
			// or null.
			Prg top = micro.getEvalStack().pop();
			if (top.accept(new PrgVisitorMicroStepDescr()).startsWith("Der Stack E hat die Form (x = t):F"))
				explainedAssign = true;
			Integer a = top.accept(new PrgVisitorMicroStep(micro.getMemory(), micro.rand, SENSOR,
					micro.getEvalStack()));
			if (a != null)
				actions.add(a);
		}
		// At least one step must have been an assignment described in the form (x = t).
		assertTrue(explainedAssign);
		assertEquals(run(whole, 200), actions);
	}
}
