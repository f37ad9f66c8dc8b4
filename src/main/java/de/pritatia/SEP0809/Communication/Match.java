package de.pritatia.SEP0809.Communication;

import java.io.Serializable;

/**
 * Ein Spiel, wie es ein Client anzeigt und abspielt: Startbrett, Stämme und
 * die Aktionen jeder Runde.
 */
public interface Match {
	/** Die Arten von Aktionen, in der Reihenfolge ihrer Codes. */
	public static enum ActionKind {
		None, Drop, LeaveScent, ClearScent, Walk, Turn, Pickup, Die
	}

	/** Eine Aktion einer Ameise auf dem Feld (x, y). */
	public static class Action implements Serializable {
		private static final long serialVersionUID = 1L;
		public short x, y;
		public byte param;
		public ActionKind kind;
	}

	/** Gibt den Namen des Spiels zurück. */
	public String getName();

	/** Gibt das Spielbrett vor der ersten Runde zurück. */
	public BoardServerToClient getStartBoard();

	/** Gibt die Namen der Stämme in der Reihenfolge ihrer Farben zurück. */
	public String[] getTribeNames();

	/** Gibt die Anzahl der Runden zurück. */
	public int getNumberOfRounds();

	/** Gibt das Spielbrett vor der Runde round zurück. */
	public BoardServerToClient getBoardBeforeRound(int round);

	/** Gibt die Aktionen der Runde round zurück. */
	public Action[] getActionsInRound(int round);

	/** Gibt die Aktionen von nrounds Runden ab startround zurück. */
	public Action[][] getActionsInRounds(int startround, int nrounds);

	/** Gibt die Nahrung zurück, die der Stamm am Ende im Hügel hat. */
	public int getFinalAmountOfFood(String tribeName);
}
