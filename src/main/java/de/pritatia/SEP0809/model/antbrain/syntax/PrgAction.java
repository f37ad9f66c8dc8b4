package de.pritatia.SEP0809.model.antbrain.syntax;

import de.pritatia.SEP0809.model.antbrain.Action;

/**
 * Command to execute actions like skip, pickup or turn.
 */
public class PrgAction extends Prg {
    /**
     * One of the codes Action.SKIP to Action.PICKUP assigned in Parser.parsePrgAtom;
     * PrgVisitorPrint fails on any other value.
     */
    final public int actiontype;
    final public IExp param;

    /**
     * Leaves param null and does not check the type; only use it for skip, drop, walk and pickup.
     */
    public PrgAction(int type)
    {
        actiontype = type;
        param = null;
    }
    /**
     * Actions 2, 3 and 5 need a parameter; the other codes also accept null here.
     */
    public PrgAction(int actiontype, IExp param)
    {
        // leavescent (2), clearscent (3) and turn (5) need a parameter
        if (param == null && (actiontype == Action.LEAVESCENT
                || actiontype == Action.CLEARSCENT
                || actiontype == Action.TURN))
            throw new NullPointerException();

        this.actiontype = actiontype;
        this.param = param;
    }

    @Override
    public <T> T accept(PrgVisitor<T> v) {
        return v.visitAction(this, actiontype, param);
    }
}
