package de.pritatia.SEP0809.model.antbrain;

/**
 * Diese abstrakte Klasse fabriziert Brain-Objekte. Je nach genutztem Debugger
 * werden auf BrainDebug basierende Objekte Instanziiert um zum Beispiel das Gehirn zu
 * debuggen und so zu sehen, was im Schädel der Ameise vorgeht. Für die
 * Hauptsimulation wird Bytecode-basierte Brains Instanziiert.
 */
public abstract class BrainFactory {

	/**
	 * Liefert ein Brain-Objekt.
	 * 
	 * @return Brain
	 */
	public abstract Brain createBrain();

	/**
     * Liefert eine Brain-Fabrik, die BrainDummy benutzt
     * @return Brain Fabrik, die BrainDummy benutzt
     */
	public static BrainFactory getBrainDummyFactory() {
		// Builds a new factory on every call, unlike the other two getters, which return shared
		// instances.
		return new BrainFactory() {
			@Override
			public Brain createBrain() {
				return new BrainDummy();
			}
		};
	}

	/**
     * Liefert die Standard-Debug-Brain-Fabrik,
     * 
     * @return Debug-Brain-Fabrik
     */
	public static BrainFactory getBrainDebugFactory() {
		// The same instance is returned every time. The factories have no fields, so one instance
		// serves all callers.
		return brainDebugFactory;
	}

	/**
     * Liefert die Standard-Bytecode-Brain-Fabrik
     * 
     * @return Bytecode-Brain-Fabrik
     */
	public static BrainFactory getBrainBytecodeFactory() {
		return brainBytecodeFactory;
	}

	/**
     * Die statische Instanz von BrainDebugFactory. Wird nur einmal
     * instanziiert.
     */
	private static BrainDebugFactory brainDebugFactory = new BrainDebugFactory();

	/**
     * Die statische Instanz von BrainBytecodeFactory. Wird nur einmal
     * instanziiert.
     */
	private static BrainBytecodeFactory brainBytecodeFactory = new BrainBytecodeFactory();

}
