/*
 * Parses programs with Lexer and Parser. It checks the shape of the resulting tree, that printing
 * a parsed program and parsing the output again prints the same text, error messages with their
 * line and column, the precedence and left binding of binary operators, and that PrgVisitorVars
 * collects each variable once.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ParserTest {
	/**
	 * The source has a // comment, a while whose condition uses && and !, sense with an ownscent
	 * argument, and a unary minus.
	 */
	static final String SRC = "x = 2; // Zähler\n"
			+ "while x > 0 && !sense(ahead, obstacle) do { turn(x); x = x - 1 };\n"
			+ "if sense(here, ownscent, y + 1) == 1 then leavescent(rand) else { z = 3 % 2 * -x; walk }";

	static Prg parse(String src) throws ParseException {
		return new Parser(new Lexer(src)).parsePrg();
	}

	@Test
	public void parsesProgramAndPrintsItAgain() throws ParseException {
		// The top is a composition of the assignment to x with a second composition, which holds
		// the while and then the if.
		Prg p = parse(SRC);
		PrgComp c = (PrgComp) p;
		assertEquals("x", ((PrgAssign) c.b1).varname);
		PrgComp rest = (PrgComp) c.b2;
		assertTrue(rest.b1 instanceof PrgWhile);
		PrgIf pIf = (PrgIf) rest.b2;
		assertEquals(2, ((PrgAction) pIf.b1).actiontype);
		// Printed output must parse again and print the same text, so print is stable under a
		// second parse.
		assertEquals(p.print(), parse(p.print()).print());
	}

	/**
	 * Checks the message and also the line and column fields of the exception.
	 */
	private static void assertError(String src, String message, int line, int column) {
		try {
			parse(src);
			fail(src);
		} catch (ParseException e) {
			assertEquals(message, e.getMessage());
			assertEquals(line, e.line);
			assertEquals(column, e.column);
		}
	}

	@Test
	public void badProgramsGiveParseErrorsWithTheirPosition() {
		// A trailing semicolon on the second line is reported just past it, in column 6.
		assertError("walk;\nskip;", "Program command expected in line: 2, column: 6", 2, 6);
		assertError("x = 1;\n  y = while", "Keyword 'while' not expected in line: 2, column: 7", 2, 7);
		assertError("{walk skip}", "'}' or ';' expected in line: 1, column: 7", 1, 7);
		// Counting from 1, "$" is character 13 of "walk; x = 1 $ 2", and the lexer rejects it
		// there.
		assertError("walk; x = 1 $ 2", "Keyword, name, number or operator expected in line: 1, column: 13", 1, 13);
		try {
			// A null argument is refused for OwnScent with a NullPointerException, whereas Food
			// accepts null and prints without an argument.
			new IExpSense(SenseWhere.Here, Sense.OwnScent, null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("sense(here, food)", new IExpSense(SenseWhere.Here, Sense.Food, null).print());
		}
	}

	@Test
	public void operatorsBindByPrecedenceAndFromTheLeft() throws ParseException {
		// 8 - 3 - 2 must group as (8 - 3) - 2: the outer Minus has 2 as its right operand and
		// evaluates to 3; constants evaluate without memory, rand or sensor.
		IExpBinOp minus = (IExpBinOp) new Parser(new Lexer("8 - 3 - 2")).parseIExp();
		assertEquals(IExpBinOpType.Minus, minus.type);
		assertEquals(2, ((IExpConst) minus.e2).val);
		assertEquals(Integer.valueOf(3), minus.eval(null, null, null));

		// || binds weaker than &&, so && ends up as the right operand of ||.
		IExpBinOp or = (IExpBinOp) new Parser(new Lexer("a || b && c")).parseIExp();
		assertEquals(IExpBinOpType.Or, or.type);
		assertEquals(IExpBinOpType.And, ((IExpBinOp) or.e2).type);

		// <= binds weaker than + and *, and print adds parentheses only where the grouping needs
		// them, as in 8 - (3 - 2).
		IExpBinOp plus = (IExpBinOp) new Parser(new Lexer("1 + 2 * 3 <= 4")).parseIExp();
		assertEquals(IExpBinOpType.Leq, plus.type);
		assertEquals("1 + 2 * 3 <= 4", plus.print());
		assertEquals("8 - (3 - 2)", new Parser(new Lexer("8 - (3 - 2)")).parseIExp().print());
	}

	@Test
	public void collectsEveryVariableOnce() throws ParseException {
		// x occurs several times in SRC, yet the result is exactly {x, y, z}.
		assertEquals(new HashSet<String>(Arrays.asList("x", "y", "z")),
				parse(SRC).accept(new PrgVisitorVars()));
	}
}
