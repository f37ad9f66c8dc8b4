package de.pritatia.SEP0809.model.antbrain;

import java.io.Serializable;

/**
 * Diese Fabrik liefert Objekte der Klasse BrainDebug
 */

public class BrainDebugFactory extends BrainFactory implements Serializable {

	/**
     * Ein Brain-Objekt ohne Prg und mit leerem Memory
     * 
     * @return ein Debug-Brain
     */
	@Override
	public Brain createBrain() {
		// Each call returns a new brain with an empty stack. It returns skip until loadSrc
		// succeeds.
		return new BrainDebug();
	}

}
