/*
 * An assignment command that pairs a variable name with the integer expression it receives, and is
 * dispatched to PrgVisitor.visitAssign.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Command to assign a value to a variable.
 */
public class PrgAssign extends Prg {
    final public String varname;
    final public IExp exp;

    public PrgAssign(String varname, IExp exp)
    {
        // Both parts are required, and a missing one fails at construction.
        if (varname == null || exp == null)
            throw new NullPointerException();

        this.varname = varname;
        this.exp = exp;
    }

    @Override
    public <T> T accept(PrgVisitor<T> v) {
        return v.visitAssign(this, varname, exp);
    }
}
