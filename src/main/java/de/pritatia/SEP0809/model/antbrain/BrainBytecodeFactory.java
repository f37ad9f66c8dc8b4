package de.pritatia.SEP0809.model.antbrain;

import java.io.Serializable;

/**
 * Diese Fabrik liefert Objekt der Klasse BrainBytecode
 */

public class BrainBytecodeFactory extends BrainFactory implements Serializable {

	/**
     * Neue Brain-Instanz. Der Quellcode ist noch nicht geladen
     * worden, daher ist diese Instanz nicht zur Ausführung
     * geeignet.
     * 
     * @return ein Bytecode-Brain
     */
	@Override
	public Brain createBrain() {
		// Each call returns a new, independent brain. loadSrc must succeed before nextAction is
		// called.
		return new BrainBytecode();
	}

}
