package de.pritatia.SEP0809.model.antbrain.syntax;

import de.pritatia.SEP0809.model.antbrain.Action;

/**
 * Printer visitor implementation.
 * Gets used by Prg.print() to get a string representation of the Program command.
 */
class PrgVisitorPrint implements PrgVisitor<String> {

    // Helper string for indendations.
    private String lineprefix = "";
    /**
     * Each nesting level adds two spaces.
     */
    private static String indent = "  ";

    /**
     * Each side adds its own lineprefix, so this only inserts the separator. The last command gets
     * no ';', which matches the parser's rejection of a trailing semicolon.
     */
    public String visitComp(Prg self, Prg b1, Prg b2) {
        return b1.accept(this) + ";\n" + b2.accept(this);
    }

    public String visitWhile(Prg self, IExp cond, Prg body) {
        // The prefix is saved and restored around the body, so nested bodies are one level deeper
        // and the closing brace lines up with "while". The body is always wrapped in braces,
        // because the parser accepts only one atom as a body.
        String lp = lineprefix;

        String s = lineprefix + "while " + cond.print() + " do {\n";
        lineprefix = lineprefix + indent;
        s += body.accept(this) + "\n";
        lineprefix = lp;
        s += lineprefix + "}";

        return s;
    }

    public String visitIf(Prg self, IExp cond, Prg b1, Prg b2) {
        String lp = lineprefix;

        String s = lineprefix + "if " + cond.print() + " then {\n";
        lineprefix = lineprefix + indent;
        s += b1.accept(this) + "\n";
        lineprefix = lp;
        s += lineprefix + "} else { \n";
        lineprefix = lineprefix + indent;
        s += b2.accept(this) + "\n";
        lineprefix = lp;
        s += lineprefix + "}";

        return s;
    }

    /**
     * These codes must match the ones the Parser gives PrgAction. An unknown code fails the
     * assertion when assertions are on, and otherwise prints as an empty string.
     */
    public String visitAction(Prg self, int act, IExp param) {
        switch (act) {
            case Action.SKIP: return lineprefix + "skip";
            case Action.DROP: return lineprefix + "drop";
            case Action.LEAVESCENT: return lineprefix + "leavescent(" + param.print() + ")";
            case Action.CLEARSCENT: return lineprefix + "clearscent(" + param.print() + ")";
            case Action.WALK: return lineprefix + "walk";
            case Action.TURN: return lineprefix + "turn(" + param.print() + ")";
            case Action.PICKUP: return lineprefix + "pickup";
            default: assert(false); return "";
        }
    }

    /**
     * No surrounding parentheses or ';' are added; visitComp supplies the separator.
     */
    public String visitAssign(Prg self, String varname, IExp exp) {
        return lineprefix + varname + " = " + exp.print();
    }
}
