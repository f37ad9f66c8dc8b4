package de.pritatia.SEP0809.model.antbrain.syntax;

import java.io.Serializable;

/**
 * The abstract form of a program command.
 *
 * All known instances are implemented in classes PrgAction, PrgAssign, PrgComp, PrgIf and PrgWhile.
 * They break the control structure of the parsed abstract syntax tree down into all possible commands.
 */
public abstract class Prg implements Serializable {
    // Position of this command in the source text, -1 if unknown.
    public int srcpos = -1;

    /**
     * Converts this program to its source text.
     * @return The program as a string.
     */
    public String print()
    {
        // A fresh visitor is used on every call, because PrgVisitorPrint keeps its indentation in
        // a field that changes while it walks the tree.
        return accept(new PrgVisitorPrint());
    }

    /**
     * Visitor Pattern.
     *
     * The accept method is abstract and gets overwritten by the different classes to visit.
     *
     * @param v PrgVisitor
     * @param <T> Result type of the visitor
     * @return The visitor's result
     */
    public abstract <T> T accept(PrgVisitor<T> v);
}
