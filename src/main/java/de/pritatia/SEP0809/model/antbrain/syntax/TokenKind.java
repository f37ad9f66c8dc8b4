/*
 * Kinds of lexical token, from identifiers and numbers through punctuation and operators to end of
 * input. show returns the fixed spelling of a kind, such as "<=" for Leq; Id, Num and Eof fall
 * through to the empty string.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

enum TokenKind { 
	Id, Num,
	LeftParen, RightParen, LeftBrace, RightBrace,
	Comma, Semicolon,
	Plus, Minus, Times, Divides, Modulo, BitAnd, BitOr, BitNot,
	Leq, Lt, Geq, Gt, Equals, And, Or, Not,
	Assign, Eof;
	
	public static String show(TokenKind k) {
		switch (k) {
			case LeftParen: return "(";
			case RightParen: return ")";
			case LeftBrace: return "{";
			case RightBrace: return "}";
			case Comma: return ",";
			case Semicolon: return ";";
			case Plus: return "+";
			case Minus: return "-";
			case Times: return "*";
			case Divides: return "/";
			case Modulo: return "%";
			case BitAnd: return "&";
			case BitOr: return "|";
			case BitNot: return "~";
			
			case Leq: return "<=";
			case Lt: return "<";
			case Geq: return ">=";
			case Gt: return ">";
			case Equals: return "==";
			case And: return "&&";
			case Or: return "||";
			case Not: return "!";
			
			case Assign: return "=";
			default: return "";
		}
	}
}
