/*
 * Things an ant can sense; toString yields the lower-case keyword, such as "foescent" for
 * FoeScent.
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

public enum Sense {
	Food ("food"), Friend ("friend"), Foe ("foe"),
	CarriesFood ("carriesfood"), FoeScent ("foescent"),
	OwnScent ("ownscent"), Obstacle ("obstacle"),
	Home ("home"), FoeHome ("foehome"); 

	String name;

	Sense(String name) { this.name = name; }
	
	@Override public String toString() {return name;}
}
