package de.pritatia.SEP0809.Communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Der Server, wie ihn ein Client über die RMI-Registry unter dem Namen
 * "ServerInterface" findet.
 */
public interface ServerInterface extends Remote {
	/**
	 * Gibt die Liste der vom Server verwalteten Arenen zurück.
	 */
	public List<Arena> getArenas() throws RemoteException;

	/**
	 * Meldet einen Notifier für Änderungen an den Spielfeldern an.
	 */
	public void registerBoardChangeNotifier(Notifier notifier)
			throws RemoteException;
}
