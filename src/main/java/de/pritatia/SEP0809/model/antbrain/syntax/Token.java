/*
 * One lexical token with its source position. The String constructor makes an Id token, the
 * Integer one a Num token, and the kind-only one leaves id and num null.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

class Token {
	public final TokenKind kind;
	public final String id;
	public final Integer num;
	public final int pos;
	public final int line;
	public final int column;
	
	Token(TokenKind k, int pos, int line, int column) { kind = k; id = null; num = null; this.pos = pos; this.line = line; this.column = column; }
	Token(String id, int pos, int line, int column) { kind = TokenKind.Id; this.id = id; num = null; this.pos = pos; this.line = line; this.column = column; }
	Token(Integer num, int pos, int line, int column) { kind = TokenKind.Num; id = null; this.num = num; this.pos = pos; this.line = line; this.column = column; }
}
