package de.pritatia.SEP0809.model.antbrain;

/**
 * Ein Brain, das immer nur die Aktion Skip liefert
 */
public class BrainDummy extends Brain {

	/** erstellt ein BrainDummy. */
	public BrainDummy() { }

	/**
	 * Kopiert ein BrainDummy
	 * 
	 * @param other BrainDummy, der kopiert wird
	 */
	public BrainDummy(BrainDummy other) {
		super(other);
	}

	@Override
	public int nextAction(Sensor obs) {
		// Returns the raw code. This equals Action.pack(Action.SKIP), because SKIP is 0.
		return Action.SKIP;
	}
	
	/**
	 * Klont dieses Brain.
	 * 
	 * @return ein Brain das eine Kopie von this ist
	 */
	@Override
	public Brain clone() {
		// The copy keeps the name, the source and the state of the random generator.
		return new BrainDummy(this);
	}
	
}
