package de.pritatia.SEP0809.Communication;

/**
 * Eine Ameise, wie sie ein Client dem Server übergibt: Name, Ausrichtung und
 * Quelltext des Gehirns.
 */
public interface AntClientToServer {
	public String getName();

	public int getDirection();

	public String getBrainSrc();
}
