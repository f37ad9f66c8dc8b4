package de.pritatia.SEP0809.model.antbrain.syntax;

/**
 * Exception that are called by errors during the parsing of an ant brain program.
 */
public class ParseException extends Exception {
    /**
     * These stay -1 when no position is given.
     */
    public int line = -1;
    public int column = -1;
    private final String expected;

    public ParseException() { expected = new String(); }
    public ParseException(String msg)
    {
        // The message is the expected item plus " expected". getExpected returns it without the
        // suffix, so callers can extend it.
        super(msg + " expected");
        expected = msg;
    }
    public ParseException(String msg, int line, int column)
    {
        super(msg + " expected in line: " + line + ", column: " + column);
        expected = msg;
        this.line = line;
        this.column = column;
    }
    public String getExpected() { return expected; }
}
