/*
 * Where a sense applies; toString gives "here" or "ahead".
 */
package de.pritatia.SEP0809.model.antbrain.syntax;

public enum SenseWhere {
	Here ("here"), Ahead ("ahead");
	
	String name;
	
	SenseWhere(String name) { this.name = name; }
	
	@Override public String toString() {return name;}
}
