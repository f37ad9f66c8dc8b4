package de.pritatia.SEP0809.Communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Rückruf eines Clients, mit dem der Server eine Änderung meldet.
 */
public interface Notifier extends Remote {
	/**
	 * Meldet dem Client, dass sich etwas geändert hat.
	 */
	public void doNotify() throws RemoteException;
}
