package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.Communication.Match;

/**
 * Handlungsklasse mit statischen Methoden zur Kompression von Aktionen in int-Werte.
 */
public class Action {
	/**
	 * Type codes must fit the 4-bit type field. Codes 8 to 15 have no name, and show and getAction
	 * match none of them.
	 */
	public static final int SKIP = 0;
	public static final int DROP = 1;
	public static final int LEAVESCENT = 2;
	public static final int CLEARSCENT = 3;
	public static final int WALK = 4;
	public static final int TURN = 5;
	public static final int PICKUP = 6;
	public static final int DIE = 7;

	/**
	 * Packt eine Aktion in einen int
	 * 
	 * @param type
	 *            der Aktionstyp
	 * @return die Aktion als int
	 */
	public final static int pack(int type) {
		return type & 0x0F;
	}

	/**
	 * Packt eine Aktion mit Parameter in einen int
	 * 
	 * @param type
	 *            der Aktionstyp
	 * @param param
	 *            der Parameter
	 * @return die Aktion als int
	 */
	public final static int pack(int type, int param) {
		// Bit layout: bits 0-3 hold the type, bits 4-6 the param (0..7), bits 7-16 x and bits
		// 17-26 y (0..1023 each). Larger values are masked without notice, e.g. a param of 8
		// becomes 0.
		return (type & 0x0F) | ((param & 0x07) << 4);
	}

	/**
	 * Packt eine Aktion mit Parameter und das Feld, wo die Aktion stattfindet,
	 * in einen int
	 * 
	 * @param type
	 *            der Aktionstyp
	 * @param param
	 *            der Parameter
	 * @param x
	 *            die x-Koordinate des Feldes
	 * @param y
	 *            die y-Koordinate des Feldes
	 * @return die Aktion als int
	 */
	public final static int pack(int type, int param, int x, int y) {
		// Example: pack(TURN, 2, 3, 4) = 5 | 2<<4 | 3<<7 | 4<<17 = 5 + 32 + 384 + 524288 = 524709.
		return (type & 0x0F) | ((param & 0x07) << 4) | ((x & 0x3FF) << 7)
				| ((y & 0x3FF) << 17);
	}

	/**
	 * Holt den Aktionstyp aus einem int
	 * 
	 * @param action
	 *            die Aktion als int
	 * @return der Aktionstyp
	 */
	public final static int getType(int action) {
		return action & 0x0F;
	}

	/**
	 * Holt den Parameter aus einem int
	 * 
	 * @param action
	 *            die Aktion als int
	 * @return der Parameter
	 */
	public final static int getParam(int action) {
		return (action >> 4) & 0x07;
	}

	/**
	 * Holt die x-Koordinate des Feldes an dem die Aktion stattfand aus einem
	 * int
	 * 
	 * @param action
	 *            die Aktion als int
	 * @return die x-Koordinate des Feldes an dem die Aktion stattfand
	 */
	public final static int getX(int action) {
		// Negative coordinates do not round-trip: x = -1 comes back as 1023.
		return (action >> 7) & 0x3FF;
	}

	/**
	 * Holt die y-Koordinate des Feldes an dem die Aktion stattfand aus einem
	 * int
	 * 
	 * @param action
	 *            die Aktion als int
	 * @return die y-Koordinate des Feldes an dem die Aktion stattfand
	 */
	public final static int getY(int action) {
		// Bits 27-31 are never set by pack, so a packed action is never negative.
		return (action >> 17) & 0x3FF;
	}

	public final static String show(int action) {
		switch (getType(action)) {
		case SKIP:
			return "skip";
		case DROP:
			return "drop";
		case LEAVESCENT:
			return "leavescent(" + getParam(action) + ")";
		case CLEARSCENT:
			return "clearscent(" + getParam(action) + ")";
		case WALK:
			return "walk";
		case TURN:
			return "turn(" + getParam(action) + ")";
		case PICKUP:
			return "pickup";
		case DIE:
			return "die";
		}
		// Reached only for type codes 8 to 15.
		assert false;
		return "";
	}

	/**
	 * Holt eine Aktion aus einem int in ein Rückgabeobjekt
	 * 
	 * @param action
	 *            eine Aktion als int
	 * @return die Aktion als Objekt
	 */
	public final static Match.Action getAction(int action) {
		Match.Action result = new Match.Action();
		// x and y are at most 1023, which fits a short, and the param is at most 7, which fits a
		// byte.
		result.x = (short) getX(action);
		result.y = (short) getY(action);
		result.param = (byte) getParam(action);
		switch (getType(action)) {
		case Action.SKIP:
			result.kind = Match.ActionKind.None;
			break;
		case Action.DROP:
			result.kind = Match.ActionKind.Drop;
			break;
		case Action.LEAVESCENT:
			result.kind = Match.ActionKind.LeaveScent;
			break;
		case Action.CLEARSCENT:
			result.kind = Match.ActionKind.ClearScent;
			break;
		case Action.WALK:
			result.kind = Match.ActionKind.Walk;
			break;
		case Action.TURN:
			result.kind = Match.ActionKind.Turn;
			break;
		case Action.PICKUP:
			result.kind = Match.ActionKind.Pickup;
			break;
		case Action.DIE:
			result.kind = Match.ActionKind.Die;
			break;
		}
		return result;
	}
	
}
