package de.pritatia.SEP0809.model.antbrain.syntax;

import de.pritatia.SEP0809.model.antbrain.Action;

/**
 * Parses an ant brain program in the Lexer and converts it to an abstract syntax tree.
 */
public class Parser {
    /**
     * The parser consumes tokens from this lexer as it goes, so a Parser is good for one parse.
     */
    private final Lexer lex;

    public Parser(Lexer lex) {
        this.lex = lex;
    }

    // Operator helpers

    /**
     * Checks if the string is a keyword.
     * @param id The string to check
     * @return True if the string is a keyword and false if not.
     */
    private boolean isKeyword(String id) {
        // These words are lexed as plain Id tokens. Listing a word here stops it from being used
        // as a variable name or an assignment target.
        return id.equals("if")
            || id.equals("then")
            || id.equals("else")
            || id.equals("while")
            || id.equals("do")
            || id.equals("rand")
            || id.equals("sense")
            || id.equals("turn")
            || id.equals("leavescent")
            || id.equals("clearscent")
            || id.equals("pickup")
            || id.equals("drop")
            || id.equals("walk")
            || id.equals("here")
            || id.equals("ahead")
            || id.equals("food")
            || id.equals("obstacle")
            || id.equals("home")
            || id.equals("foehome")
            || id.equals("ownscent")
            || id.equals("skip")
            || id.equals("foescent")
            || id.equals("friend")
            || id.equals("foe")
            || id.equals("carriesfood")
            || id.equals("true")
            || id.equals("false");
    }

    /**
     * Checks if a Token is an operator token.
     * @param t The Token to check
     * @return True if it is an operator token, false if not
     */
    private boolean isOperator(Token t) {
        // Only tokens with a level in getOperatorPrecedence count. Assign, Semicolon and the Bit
        // tokens get 0, so an expression ends before them.
        return getOperatorPrecedence(t) > 0;
    }

    /**
     * Gets the precedence for an operator Token.
     * @param t The token to get the operator precedence from
     * @return The precedence for the token or 0 for non-operator tokens
     */
    private int getOperatorPrecedence(Token t) {
        // Levels 1 (lowest) to 5; parseIExpP treats level 6 as unary. "a || b && c" parses as a ||
        // (b && c).
        switch (t.kind) {
            case Or: return 1;
            case And: return 2;
            case Equals:
            case Leq:
            case Lt:
            case Geq:
            case Gt: return 3;
            case Plus:
            case Minus: return 4;
            case Times:
            case Divides:
            case Modulo: return 5;
            default: return 0;
        }
    }

    /**
     * Parses a short integer expression.
     * @return A parsed integer expression (IExp) from the lexer depending on the first token
     * @throws ParseException
     */
    IExp parseIExpAtom() throws ParseException {
        // The token is consumed before it is inspected, so every branch below starts at the
        // following token.
        Token t = lex.nextToken();
        lex.consumeToken();

        if (t.kind == TokenKind.Num)
            return new IExpConst(t.num);
        else if (t.kind == TokenKind.Id && t.id.equals("true"))
            return new IExpConst(1);
        else if (t.kind == TokenKind.Id && t.id.equals("false"))
            return new IExpConst(0);
        else if (t.kind == TokenKind.Id && t.id.equals("rand"))
            return new IExpRand();
        else if (t.kind == TokenKind.Id && t.id.equals("sense"))
        {
            SenseWhere senseWhere;

            // Form is sense(here|ahead, kind). Only ownscent takes a third argument: sense(ahead,
            // ownscent, 3).
            consumeToken(TokenKind.LeftParen);
            t = lex.nextToken();
            if (t.kind == TokenKind.Id && t.id.equals("here"))
                senseWhere = SenseWhere.Here;
            else if (t.kind == TokenKind.Id && t.id.equals("ahead"))
                senseWhere = SenseWhere.Ahead;
            else
                throw new ParseException("Keyword 'here' or 'ahead'", t.line, t.column);

            // Consumed only after the check, so an error points at the offending token.
            lex.consumeToken();
            consumeToken(TokenKind.Comma);

            t = lex.nextToken();
            if (t.kind != TokenKind.Id)
                throw new ParseException("Keyword 'food', 'friend', 'foe', 'carriesfood', 'foescent', 'ownscent', obstacle', 'home' or 'foehome'", t.line, t.column);
            lex.consumeToken();

            IExp e;

            if (t.id.equals("food"))
                e = new IExpSense(senseWhere, Sense.Food);
            else if (t.id.equals("obstacle"))
                e = new IExpSense(senseWhere, Sense.Obstacle);
            else if (t.id.equals("home"))
                e = new IExpSense(senseWhere, Sense.Home);
            else if (t.id.equals("foehome"))
                e = new IExpSense(senseWhere, Sense.FoeHome);
            else if (t.id.equals("friend"))
                e = new IExpSense(senseWhere, Sense.Friend);
            else if (t.id.equals("foe"))
                e = new IExpSense(senseWhere, Sense.Foe);
            else if (t.id.equals("carriesfood"))
                e = new IExpSense(senseWhere, Sense.CarriesFood);
            else if (t.id.equals("foescent"))
                e = new IExpSense(senseWhere, Sense.FoeScent);
            else if (t.id.equals("ownscent"))
            {
                consumeToken(TokenKind.Comma);

                e = parseIExp();
                e = new IExpSense(senseWhere, Sense.OwnScent, e);
            }
            else
                throw new ParseException("Keyword 'food', 'friend', 'foe', 'carriesfood', foescent', 'obstacle', 'home' or 'foehome'", t.line, t.column);

            consumeToken(TokenKind.RightParen);

            return e;
        }
        else if (t.kind == TokenKind.Id)
        {
            // Any non-keyword id is a variable. A keyword here, such as "while", gives "Keyword
            // 'while' not expected".
            if (!isKeyword(t.id))
                return new IExpVar(t.id);
            else
                throw new ParseException("Keyword '" + t.id + "' not", t.line, t.column);
        }
        else
            throw new ParseException("Integer expression", t.line, t.column);
    }

    /**
     * Helper method for parseIExpP.
     * Parses a unary expression: negation, logical not, a parenthesized expression or an atom.
     * @return The parsed integer expression.
     * @throws ParseException
     */
    IExp parseIExpU() throws ParseException {
        // Peeks rather than consumes, because the default case leaves the token for parseIExpAtom.
        Token t = lex.nextToken();
        IExp e;

        switch (t.kind) {
            case Minus:
                lex.consumeToken();
                e = parseIExpU();
                // Unary minus becomes 0 - e, and '!' becomes e == 0. Recursion allows stacking, as
                // in "--x".
                return new IExpBinOp(IExpBinOpType.Minus, new IExpConst(0), e);
            case Not:
                lex.consumeToken();
                e = parseIExpU();
                return new IExpBinOp(IExpBinOpType.Equals, e, new IExpConst(0));
            case LeftParen:
                lex.consumeToken();
                // Parentheses restart at the lowest level, so anything may appear inside.
                e = parseIExpP(1);
                consumeToken(TokenKind.RightParen);
                return e;
            default:
                return parseIExpAtom();
        }
    }

    /**
     * Parses an integer expression into an IExp.
     * @param prec The lowest operator precedence to parse here. At 6 a unary expression is parsed by calling parseIExpU
     * @return The parsed integer expression.
     * @throws ParseException
     */
    IExp parseIExpP(int prec) throws ParseException {
        // Precedence climbing. The left operand is parsed one level higher, and the loop folds
        // operators of exactly this level from the left: "8 - 3 - 2" becomes (8 - 3) - 2 = 3.
        IExp e1;
        if (prec == 6)
            e1 = parseIExpU();
        else
            e1 = parseIExpP(prec + 1);

        Token op = lex.nextToken();

        int precop = getOperatorPrecedence(op);

        // A lower-level operator ends the loop and is left for the caller at that level.
        while (isOperator(op) && precop == prec)
        {
            lex.consumeToken();

            // The right operand is parsed at precop + 1, so an equal-level operator is not
            // absorbed into it; this is what keeps chains left-associative.
            IExp e2 = parseIExpP(precop + 1);

            switch (op.kind) {
                case Or: e1 = new IExpBinOp(IExpBinOpType.Or, e1, e2); break;
                case And: e1 = new IExpBinOp(IExpBinOpType.And, e1, e2); break;
                case Equals: e1 = new IExpBinOp(IExpBinOpType.Equals, e1, e2); break;
                case Leq: e1 = new IExpBinOp(IExpBinOpType.Leq, e1, e2); break;
                case Lt: e1 = new IExpBinOp(IExpBinOpType.Lt, e1, e2); break;
                case Geq: e1 = new IExpBinOp(IExpBinOpType.Geq, e1, e2); break;
                case Gt: e1 = new IExpBinOp(IExpBinOpType.Gt, e1, e2); break;
                case Plus: e1 = new IExpBinOp(IExpBinOpType.Plus, e1, e2); break;
                case Minus: e1 = new IExpBinOp(IExpBinOpType.Minus, e1, e2); break;
                case Times: e1 = new IExpBinOp(IExpBinOpType.Times, e1, e2); break;
                case Divides: e1 = new IExpBinOp(IExpBinOpType.Div, e1, e2); break;
                case Modulo: e1 = new IExpBinOp(IExpBinOpType.Modulo, e1, e2); break;
                // Not reached while this switch covers every kind with a nonzero precedence.
                default: throw new ParseException("Internal error. (isIntOperator wrong)");
            }
            op = lex.nextToken();

            precop = getOperatorPrecedence(op);
        }

        return e1;
    }

    /**
     * Parses an integer expression into an IExp.
     * @return The parsed integer expression
     * @throws ParseException
     */
    IExp parseIExp() throws ParseException {
        return parseIExpP(1);
    }

    /**
     * Parses the shortest program commands.
     * @return The parsed program command.
     * @throws ParseException
     */
    Prg parsePrgAtom() throws ParseException {
        // srcpos is the character offset of the command's first token.
        Token t = lex.nextToken();
        int srcpos = t.pos;
        lex.consumeToken();

        // Skip
        if (t.kind == TokenKind.Id && t.id.equals("skip")) {
            // The action codes are those of Action; PrgVisitorPrint.visitAction must use the same.
            Prg p = new PrgAction(Action.SKIP);
            p.srcpos = srcpos;
            return p;
        }
        // '{' parsePrgSeq '}'
        else if (t.kind == TokenKind.LeftBrace) {
            Prg p = parsePrgSeq();
            // A missing ';' between commands also ends up here, so the message becomes "'}' or ';'
            // expected".
            try {
                consumeToken(TokenKind.RightBrace);
            } catch (ParseException e) {
                throw new ParseException(e.getExpected() + " or ';'", e.line, e.column);
            }
            // Replaces the sequence's own position with that of the '{'.
            p.srcpos = srcpos;
            return p;
        }
        // Walk
        else if (t.kind == TokenKind.Id && t.id.equals("walk")) {
            Prg p = new PrgAction(Action.WALK);
            p.srcpos = srcpos;
            return p;
        }
        // Drop
        else if (t.kind == TokenKind.Id && t.id.equals("drop")) {
            Prg p = new PrgAction(Action.DROP);
            p.srcpos = srcpos;
            return p;
        }
        // PickUp
        else if (t.kind == TokenKind.Id && t.id.equals("pickup")) {
            Prg p = new PrgAction(Action.PICKUP);
            p.srcpos = srcpos;
            return p;
        }
        // Turn
        else if (t.kind == TokenKind.Id && t.id.equals("turn")) {
            consumeToken(TokenKind.LeftParen);
            IExp dir = parseIExp();
            consumeToken(TokenKind.RightParen);
            Prg p = new PrgAction(Action.TURN, dir);
            p.srcpos = srcpos;
            return p;
        }
        // Leave scent
        else if (t.kind == TokenKind.Id && t.id.equals("leavescent")) {
            consumeToken(TokenKind.LeftParen);
            IExp kind = parseIExp();
            consumeToken(TokenKind.RightParen);
            Prg p = new PrgAction(Action.LEAVESCENT, kind);
            p.srcpos = srcpos;
            return p;
        }
        // Clear scent
        else if (t.kind == TokenKind.Id && t.id.equals("clearscent")) {
            consumeToken(TokenKind.LeftParen);
            IExp kind = parseIExp();
            consumeToken(TokenKind.RightParen);
            Prg p = new PrgAction(Action.CLEARSCENT, kind);
            p.srcpos = srcpos;
            return p;
        }
        // While
        else if (t.kind == TokenKind.Id && t.id.equals("while")) {
            // The body is a single atom; several commands need braces. The same holds for both
            // branches of if, and else is required.
            IExp cond = parseIExp();
            consumeId("do");
            Prg p = parsePrgAtom();
            p = new PrgWhile(cond, p);
            p.srcpos = srcpos;
            return p;
        }
        // If
        else if (t.kind == TokenKind.Id && t.id.equals("if")) {
            IExp cond = parseIExp();
            consumeId("then");
            Prg p1 = parsePrgAtom();
            consumeId("else");
            Prg p2 = parsePrgAtom();
            Prg p = new PrgIf(cond, p1, p2);
            p.srcpos = srcpos;
            return p;
        }
        // Assign
        else if (t.kind == TokenKind.Id && !isKeyword(t.id)) {
            String id = t.id;
            consumeToken(TokenKind.Assign);
            IExp rhs = parseIExp();
            Prg p = new PrgAssign(id, rhs);
            p.srcpos = srcpos;
            return p;
        }
        else
            throw new ParseException("Program command", t.line, t.column);
    }

    /**
     * Parses a sequence of program commands.
     * @return The parsed Prg expression
     * @throws ParseException
     */
    Prg parsePrgSeq() throws ParseException {
        // Builds right-nested compositions: "a; b; c" becomes Comp(a, Comp(b, c)). A trailing ';'
        // before '}' or the end is rejected, because the recursive call then finds no command.
        Prg b = parsePrgAtom();

        Token t = lex.nextToken();

        if (t.kind == TokenKind.Semicolon) {
            lex.consumeToken();

            Prg b1 = parsePrgSeq();
            Prg bc = new PrgComp(b, b1);
            // A composition takes the position of its first command.
            bc.srcpos = b.srcpos;
            return bc;
        }
        else
            return b;
    }

    /**
     * Parses a whole program.
     * @return The parsed Prg expression
     * @throws ParseException
     */
    public Prg parsePrg() throws ParseException {
        // Any tokens left after the sequence are an error reported at the first of them.
        Prg b = parsePrgSeq();

        // Tokens left after the program
        if (lex.nextToken().kind != TokenKind.Eof)
            throw new ParseException("end of file", lex.nextToken().line, lex.nextToken().column);

        return b;
    }

    /**
     * Convenience method for consuming a token from the Lexer.
     * Throws a ParseException if the consuming token was not found.
     * @param k The TokenKind to consume
     * @throws ParseException
     */
    private void consumeToken(TokenKind k) throws ParseException {
        // Unlike lex.consumeToken, this fails on a mismatch, and the error points at the token
        // actually found.
        if (lex.nextToken().kind == k)
            lex.consumeToken();
        else {
            // TokenKind could have been an ocean of things.
            // That's not very helpful for the error, so every TokenKind gets displayed by different names
            String msg = "'" + TokenKind.show(k) + "'";

            throw new ParseException(msg, lex.nextToken().line, lex.nextToken().column);
        }
    }

    /**
     * Convenience method for consuming a token from the Lexer,
     * which has TokenKind.Id and a id.
     * Throws a ParseException if the consuming token was not found.
     * @param id The String to compare
     * @throws ParseException
     */
    private void consumeId(String id) throws ParseException {
        // Keywords arrive as Id tokens, so they are matched by text, not by kind.
        Token t = lex.nextToken();

        if (t.kind == TokenKind.Id && t.id.equals(id))
            lex.consumeToken();
        else {
            String msg = "Keyword '" + id + "'";

            throw new ParseException(msg, t.line, t.column);
        }
    }
}
