/*
 * Maps variable names to int values for one ant. The copy constructor builds a separate HashMap,
 * while getVars hands out the live key set.
 */
package de.pritatia.SEP0809.model.antbrain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/** Ant's Gedachtnis */
public class Memory implements Serializable {
	private HashMap<String,Integer> map;

	Memory () {
		this.map = new HashMap<String,Integer>();
	}

	Memory (Memory mem) {
		this.map = new HashMap<String,Integer>(mem.map);
	}

	/**
	 * An unset name yields null, which the evaluators treat as failure.
	 */
	public Integer lookup(String var) {
		return this.map.get(var);
	}

	public void set(String var, int val) {
		this.map.put(var, val);
	}

	public void clear() {
		this.map.clear();
	}

	public Set<String> getVars() {
		return this.map.keySet();
	}
}
