package de.pritatia.SEP0809.model.antbrain;

import java.io.Serializable;
import java.util.Random;

/**
 * Abstrakte Basisklasse eines Brains
 */

public abstract class Brain implements Serializable {

	/**
	 * Erzeugt ein Brain und setzt einen neuen Zufallszahlengenerator
	 */
	public Brain() {
		brainName = null;
		brainSrc = null;
		rand = new Random();
	}
	
	/**
	 * Kopiert ein Brain
	 * 
	 * @param other
	 *            Brain, welches kopiert wird
	 */
	public Brain(Brain other){
		brainName = other.brainName;
		brainSrc = other.brainSrc;
		// The generator is copied by serialization, so the copy continues the same random sequence
		// as the original but independently of it.
		rand = GenClone.clone(other.rand);
	}
	
	/**
	 * Gibt einem Brain einen Namen
	 * @param name der Name des Brains
	 */
	public void setName(String name){
		brainName = name;
	}
	
	/**
	 * Gibt einem Brain seinen Namen wieder
	 * @return name des Brains
	 */
	public String getName(){
		return brainName;
	}
	
	/**
	 * Merkt sich den Quelltext eines Brains (brs). Unterklassen prüfen den
	 * Quelltext und geben bei Fehlern eine Fehlermeldung zurück. Falls der
	 * Quelltext fehlerfrei ist wird "null" zurückgegeben.
	 * 
	 * @param brs
	 *            gibt der Brain seine Aktionen vor
	 * @return String
	 */
	public String loadSrc(String brs) {
		// The base version accepts any text and returns null. Subclasses call it first, so getSrc
		// returns the new text even when their own parse fails.
		brainSrc = brs;
		return null;
	}
	
	/**
	 * Gibt den Quelltext des Brains zurück
	 * 
	 * @return Quelltext des Brains
	 */
	public String getSrc(){
		return brainSrc;
	}
	
	/**
	 * Setzt den Seed für den Zufallszahlengenerator.
	 * 
	 * @param seed
	 *            neuer seed
	 */
	public void setRandomSeed(long seed){
		// The same seed with the same program gives the same sequence of random choices.
		rand.setSeed(seed);
	}
	
	
	/**
	 * Liefert die nächste auszuführende Handlung des Brains
	 * 
	 * @param obs
	 *            Beobachtung der Umgebung des Brains, auf der es seine Aktion
	 *            ausführen soll
	 * @return nächste Handlung die von der Ameise ausgeführt werden soll
	 */
	public abstract int nextAction(Sensor obs);
	
	/**
	 * Klont dieses Brain inkl. Zustand und gibt die Kopie zurück.
	 * 
	 * @return eine Kopie dieses Brains
	 */
	@Override
	public abstract Brain clone();
	
	

	/**
	 * Der Name des Brains.
	 */
	private String brainName;

	/**
	 * Der Quelltext des Brains.
	 */
	private String brainSrc;
	
	/** Zufallszahlengenerator. */
	protected Random rand;
}
