package de.pritatia.SEP0809.model;

import java.io.Serializable;

/**
 * A single cell on a Board. Each cell on the board is represented by
 * this data structure.
 */
class Cell implements Serializable {
	/**
	 * Amount of food on this cell.
	 */
	public int food = 0;
	
	/**
	 * boolean variable to decide if an obstacle is on this cell (true)
	 * or not (false)
	 */
	public boolean obstacle = false;
	/**
	 * -1 means no ant hill on this cell; otherwise the colour of the ant hill
	 */
	public int antHillColour = -1;
	/**
	 * the magnitude of all subjectively smellable scents of different colours on this cell
	 */
	public byte[] scents = null;
	/**
	 * if there is an ant on this cell a reference to it is stored,
	 * otherwise it is null
	 */
	public Board.Ant ant = null;
}
