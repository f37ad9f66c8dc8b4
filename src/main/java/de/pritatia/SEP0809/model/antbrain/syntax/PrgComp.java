package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Command to execute a sequence of commands like b1; b2; b3.
 */
public final class PrgComp extends Prg {
    final public Prg b1;
    final public Prg b2;

    /**
     * Neither side may be null. The parser chains these to the right.
     */
    public PrgComp(Prg b1, Prg b2)
    {
        if (b1 == null || b2 == null)
            throw new NullPointerException();

        this.b1 = b1;
        this.b2 = b2;
    }

    @Override
    public <T> T accept(PrgVisitor<T> v) {
        return v.visitComp(this, b1, b2);
    }
}
