package de.pritatia.SEP0809.model;

import de.pritatia.SEP0809.Communication.AntClientToServer;

import java.io.Serializable;
import java.util.Random;

/**
 * An AntDescr describes the state of an ant in form of its name,
 * orientation and instructions for the brain.
 */
public class AntDescr implements AntClientToServer, Serializable {
	
	private String name;
	private int direction;
	private String brain;
	private long seed;
	
	private static Random rand = new Random(); 
	
	/**
	 * Constructs a new AntDescr with specified name, direction and brain source code.
	 * @param name of ant
	 * @param direction of ant
	 * @param brain source code as String
	 * @param seed for ant
	 */
	public AntDescr(String name, int direction, String brain, long seed) {
		if (name==null||brain==null) {throw new NullPointerException();}
		this.name = name;
		this.direction = direction;
		this.brain = brain;
		this.seed = seed;
	}
	
	/**
	 * Alternative constructor from an existing instance that implements AntClientToServer.
	 * The seed is chosen randomly.
	 * @param ant
	 */
	public AntDescr(AntClientToServer ant) {
		this(ant.getName(), ant.getDirection(), ant.getBrainSrc(), rand.nextLong());
	}

	public int getDirection() {
		return direction;
	}

	public String getName() {
		return name;
	}

	public String getBrainSrc() {
		return brain;
	}
	
	public long getSeed() {
		return seed;
	}
}
