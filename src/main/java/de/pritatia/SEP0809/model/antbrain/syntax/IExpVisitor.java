package de.pritatia.SEP0809.model.antbrain.syntax;

/** Generic visitor pattern for pattern matching over arithmetic expres- 
 * sions.
 * 
 */
public interface IExpVisitor<T> {
	public T visitVar(IExp self, String id);
	public T visitConst(IExp self, int val);
	public T visitBinOp(IExp self, IExpBinOpType kind, IExp e1, IExp e2);
	public T visitRand(IExp self);
	/**
	 * arg is null for sense expressions built without an argument.
	 */
	public T visitSense(IExp self, SenseWhere where, Sense kind, IExp arg);
}
