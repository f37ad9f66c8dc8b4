/*
 * Lets expression evaluation ask what the ant senses, as an int.
 */
package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.Sense;
import de.pritatia.SEP0809.model.antbrain.syntax.SenseWhere;

public interface Sensor {
	public int sense(SenseWhere where, Sense what, int arg);
}
