package de.pritatia.SEP0809.model.antbrain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Hilfsklasse zum Klonen von Objekten über Serialisierung
 * 
 *
 */
public class GenClone
{
	/**
	 * Generische Methode zur Objekt Kopie
	 * @param c erwartet das zu klonende Objekt
	 * @return liefert das Ergebnisobjekt vom geforderten Typ
	 */
	public static <C extends Serializable> C clone(C c)
	{
		// Deep copy via serialization: everything reachable from c must be Serializable.
		C copy = null;
		ObjectOutputStream out=null;
		try
		{
			//Kopie über Serializable mit simuliertem File
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			out = new ObjectOutputStream(buf);
			out.writeObject(c);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray()));
			// Unchecked cast. readObject returns an object of the same class that was written.
			copy = (C)in.readObject();//downcast
		}
		catch (ClassNotFoundException ex)
		{
			// With assertions disabled, a failed copy returns null.
			assert false;
		} catch (IOException ex)
		{
			assert false;
		}
		return copy;
	}
}
