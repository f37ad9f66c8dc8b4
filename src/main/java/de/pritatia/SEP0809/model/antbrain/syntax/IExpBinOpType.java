/*
 * Operators carry a printed symbol and a binding strength from 1 (||) to 5 (*, /, %). Atoms rank 6
 * in the precedence visitor, above every operator, so they never need parentheses.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Binary operators
 */
public enum IExpBinOpType {
	// Logische Operationen
	Or(1, "||"),
	And(2, "&&"),
	// Vergleichsoperatoren
	Leq(3, "<="),
	Lt(3, "<"),
	Geq(3, ">="),
	Gt(3, ">"),
	Equals(3, "=="),
	// Arithmetische Operationen
	Plus(4, "+"),
	Minus(4, "-"),
	Times(5, "*"),
	Div(5, "/"),
	Modulo(5, "%");
	
	private int precedence;
	private String name;
	IExpBinOpType(int precedence, String name) {
		this.precedence = precedence;
		this.name = name;
	}
	
	int getPrecedence() {
		return precedence;
	}
	
	public String toString() {
		return name;
	}
}
