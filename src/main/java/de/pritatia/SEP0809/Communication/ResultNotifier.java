package de.pritatia.SEP0809.Communication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Rückruf eines Clients, über den der Server das Ergebnis einer Anfrage
 * meldet.
 * 
 * @param <T>
 *            Typ des Ergebnisses
 */
public interface ResultNotifier<T> extends Remote {
	/**
	 * Die Anfrage wurde angenommen.
	 * 
	 * @param result
	 *            das Ergebnis der Anfrage
	 */
	public void accepted(T result) throws RemoteException;

	/**
	 * Die Anfrage wurde abgelehnt.
	 * 
	 * @param reason
	 *            der Grund der Ablehnung
	 */
	public void rejected(String reason) throws RemoteException;

	/**
	 * Die Anfrage wird noch bearbeitet.
	 * 
	 * @param message
	 *            eine Nachricht zum Stand der Bearbeitung
	 */
	public void pending(String message) throws RemoteException;
}
