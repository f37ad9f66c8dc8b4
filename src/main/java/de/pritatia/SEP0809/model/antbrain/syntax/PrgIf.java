/*
 * An if/then/else command holding a condition and two branch commands, dispatched to
 * PrgVisitor.visitIf, which receives all three.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Command for an if/then/else structure.
 */
public final class PrgIf extends Prg {
    final public IExp cond;
    final public Prg b1;
    final public Prg b2;

    public PrgIf(IExp cond, Prg b1, Prg b2)
    {
        // All three parts are required, because Parser always requires an else branch.
        if (cond == null || b1 == null || b2 == null)
            throw new NullPointerException();

        this.cond = cond;
        this.b1 = b1;
        this.b2 = b2;
    }

    @Override
    public <T> T accept(PrgVisitor<T> v) {
        return v.visitIf(this, cond, b1, b2);
    }
}
