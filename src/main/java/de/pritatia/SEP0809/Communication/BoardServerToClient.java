package de.pritatia.SEP0809.Communication;

import java.util.List;

/**
 * Ein Spielbrett, wie es ein Client zeichnet und mit den Aktionen eines Spiels
 * fortschreibt.
 */
public interface BoardServerToClient {
	public int getXSize();

	public int getYSize();

	public int getNumberOfColours();

	public boolean getObstacle(int x, int y);

	public int getFood(int x, int y);

	/** Gibt an, ob auf (x, y) der Hügel der Farbe colour liegt. */
	public boolean getHome(int colour, int x, int y);

	/** Gibt die Farbe des Hügels auf (x, y) zurück, -1 für keinen. */
	public int getHome(int x, int y);

	/** Gibt an, ob auf (x, y) der Duft i der Farbe colour liegt. */
	public boolean getScent(int colour, int x, int y, int i);

	/** Name der Ameise auf (x, y) oder null. */
	public String getAntName(int x, int y);

	/** Ausrichtung der Ameise auf (x, y) oder null. */
	public Integer getAntDirection(int x, int y);

	/** Ob die Ameise auf (x, y) Nahrung trägt, oder null. */
	public Boolean getAntHasFood(int x, int y);

	/** Farbe der Ameise auf (x, y) oder null. */
	public Integer getAntColour(int x, int y);

	/** Führt die Aktionen einer Runde auf dem Brett aus. */
	public void makeActions(List<Match.Action> actions);
}
