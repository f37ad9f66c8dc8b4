package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Interface for the visitor pattern of the Program commands.
 */
public interface PrgVisitor<T> {
    /**
     * self is passed so visitors can read fields such as srcpos; the children come already
     * unpacked.
     */
    T visitComp(Prg self, Prg b1, Prg b2);

    T visitWhile(Prg self, IExp cond, Prg body);

    T visitIf(Prg self, IExp cond, Prg b1, Prg b2);

    T visitAction(Prg self, int act, IExp param);

    T visitAssign(Prg self, String varname, IExp exp);

}
