/*
 * Turns an ant brain program text into a list of tokens when the object is constructed, then hands
 * them to Parser one at a time. tokenize walks the string with an index plus a line and column
 * counter, so each token and each ParseException carries its source position. Keywords and
 * variable names both become word tokens here, and Parser tells them apart. nextToken peeks at the
 * head of the list and consumeToken removes it, but the final Eof token is never removed, so
 * reading past the end keeps returning Eof.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

import java.util.LinkedList;
import java.util.List;

/**
 * Lexer for the Ant brain programs
 */
public class Lexer {
    /**
     * Pending tokens in source order: index 0 is the next token, and after construction the last
     * element is always the Eof token.
     */
    private List<Token> tokens;

    public Lexer(String input) throws ParseException {
        tokenize(input);
    }

    /**
     * Transforms the input string into a list of tokens.
     * @param input The input string
     * @throws ParseException
     */
    private void tokenize(String input) throws ParseException {
        // line and column are 1-based and describe the character at index i, while i is the
        // 0-based offset stored as each token's position.
        int line = 1;
        int column = 1;
        int i = 0;

        tokens = new LinkedList<Token>();

        while (i < input.length()) {
            // Consume whitespace
            while (i < input.length() && Character.isWhitespace(input.charAt(i))) {
                // Each whitespace character, including tab and carriage return, counts as one
                // column, and a newline resets the column to 1 on the next line.
                ++column;
                if (input.charAt(i) == '\n') { ++line; column = 1; }
                ++i;
            }

            // Skip comments (one-line only!)
            if (i + 1 < input.length() && input.charAt(i) == '/'
                    && input.charAt(i + 1) == '/') {
                while (i < input.length() && input.charAt(i) != '\n') ++i;
                // Steps over the newline that ended the comment. The whitespace loop never sees
                // that newline, so line and column are advanced here by hand.
                ++i;
                ++line;
                column = 1;
                // Continue loop, as there might be consecutive whitespace and comments
                continue;
            }

            // Check for single or multi-char lexemes
            if (i < input.length()) {
                char c = input.charAt(i);
                // Single-character tokens advance index and column by one, and continue restarts
                // the outer loop so whitespace and comments are skipped again. A lone '/' lands
                // here as division because a pair of slashes was already taken as a comment.
                switch (c) {
                    case '!': tokens.add(new Token(TokenKind.Not, i, line, column)); ++i; ++column; continue;
                    case '+': tokens.add(new Token(TokenKind.Plus, i, line, column)); ++i; ++column; continue;
                    case '-': tokens.add(new Token(TokenKind.Minus, i, line, column)); ++i; ++column; continue;
                    case '*': tokens.add(new Token(TokenKind.Times, i, line, column)); ++i; ++column; continue;
                    case '/': tokens.add(new Token(TokenKind.Divides, i, line, column)); ++i; ++column; continue;
                    case '%': tokens.add(new Token(TokenKind.Modulo, i, line, column)); ++i; ++column; continue;
                    case '(': tokens.add(new Token(TokenKind.LeftParen, i, line, column)); ++i; ++column; continue;
                    case ')': tokens.add(new Token(TokenKind.RightParen, i, line, column)); ++i; ++column; continue;
                    case '=':
                        // '=', '<', '>', '&' and '|' look one character ahead to form '==', '<=',
                        // '>=', '&&' or '||', which start at the first character. For "x<=3", Leq
                        // gets position 1 and column 2, and i moves to 3.
                        if (i + 1 < input.length() && input.charAt(i + 1) == '=') {
                            tokens.add(new Token(TokenKind.Equals, i, line, column));
                            i += 2;
                            column += 2;
                        } else {
                            tokens.add(new Token(TokenKind.Assign, i, line, column));
                            ++i; ++column;
                        }
                        continue;
                    case '<':
                        if (i + 1 < input.length() && input.charAt(i + 1) == '=') {
                            tokens.add(new Token(TokenKind.Leq, i, line, column));
                            i += 2;
                            column += 2;
                        } else {
                            tokens.add(new Token(TokenKind.Lt, i, line, column));
                            ++i; ++column;
                        }
                        continue;
                    case '>':
                        if (i + 1 < input.length() && input.charAt(i + 1) == '=') {
                            tokens.add(new Token(TokenKind.Geq, i, line, column));
                            i += 2;
                            column += 2;
                        } else {
                            tokens.add(new Token(TokenKind.Gt, i, line, column));
                            ++i; ++column;
                        }
                        continue;
                    case '&':
                        if (i + 1 < input.length() && input.charAt(i + 1) == '&') {
                            tokens.add(new Token(TokenKind.And, i, line, column));
                            i += 2;
                            column += 2;
                        } else {
                            tokens.add(new Token(TokenKind.BitAnd, i, line, column));
                            ++i; ++column;
                        }
                        continue;
                    case '|':
                        if (i + 1 < input.length() && input.charAt(i + 1) == '|') {
                            tokens.add(new Token(TokenKind.Or, i, line, column));
                            i += 2;
                            column += 2;
                        } else {
                            tokens.add(new Token(TokenKind.BitOr, i, line, column));
                            ++i; ++column;
                        }
                        continue;
                    case '~': tokens.add(new Token(TokenKind.BitNot, i, line, column)); ++i; ++column; continue;
                    case ';': tokens.add(new Token(TokenKind.Semicolon, i, line, column)); ++i; ++column; continue;
                    case ',': tokens.add(new Token(TokenKind.Comma, i, line, column)); ++i; ++column; continue;
                    case '{': tokens.add(new Token(TokenKind.LeftBrace, i, line, column)); ++i; ++column; continue;
                    case '}': tokens.add(new Token(TokenKind.RightBrace, i, line, column)); ++i; ++column; continue;
                    // All other lexemes (keywords, names; single-token only)
                    default:
                        // word collects the longest run of letters and digits. It stays empty when
                        // the current character is neither, such as '#', and then fails both
                        // checks below. A run like "12ab" is neither a name nor a number, so it
                        // also raises the error.
                        String word = "";
                        while (i < input.length() && Character.isLetterOrDigit(input.charAt(i))) {
                            word += input.charAt(i);
                            ++i;
                            ++column;
                        }
                        // Add word as keyword, id or num
                        if (isId(word))
                            tokens.add(new Token(word, i - word.length(), line, column - word.length()));
                        else if (isNum(word))
                            try {
                                // After the loop, column is one past the word, so subtracting its
                                // length gives its first column. For "42" starting at column 5,
                                // column is 7 and 7 - 2 gives 5.
                                tokens.add(new Token(new Integer(word), i - word.length(), line, column - word.length()));
                            } catch (NumberFormatException e) {
                                // Digit strings above Integer.MAX_VALUE make the Integer
                                // constructor throw NumberFormatException, which is reported at
                                // the number's first column.
                                throw new ParseException("Number up to " + Integer.MAX_VALUE, line, column - word.length());
                            }
                        else
                            throw new ParseException("Keyword, name, number or operator", line, column);
                        continue;
                }
            }
        }
        // Added once the index passes the end, with position input.length() and the final line and
        // column; Parser checks for it to detect the end of the program.
        tokens.add(new Token(TokenKind.Eof, input.length(), line, column));
    }

    private boolean isId(String s) {
        // Rejects the empty word, which is produced when the current character matched nothing,
        // and any word that starts with a digit.
        if (s.length() == 0 || !Character.isLetter(s.charAt(0))) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isLetterOrDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    private boolean isNum(String s) {
        // A sign is never part of a number token, so "-5" is lexed as Minus followed by 5.
        if (s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Gets the next token in the list.
     * @return The next token in the list or null at the end of the list.
     */
    public Token nextToken() {
        // After construction the list holds at least Eof, and consumeToken only removes when more
        // than one token is left, so this branch is not reached.
        if (tokens.size() == 0)
            return null;

        return tokens.get(0);
    }

    /**
     * Removes a token from the list.
     */
    public void consumeToken() {
        // Consume every token, except the scanner has reached the end of the program (Eof)
        if (tokens.size() > 1)
            tokens.remove(0);
    }
}
