package de.pritatia.SEP0809.Communication;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Eine Arena des Servers: ein Spielfeld mit den eingereichten Stämmen und
 * den gespeicherten Spielen.
 */
public interface Arena extends Remote {
	/** Gibt die Anzahl der Felder eines Ameisenhügels zurück. */
	public int getAntHillSize() throws RemoteException;

	/** Gibt den Namen der Arena zurück. */
	public String getName() throws RemoteException;

	/** Gibt die Anzahl der Farben (Stämme) eines Spiels zurück. */
	public int getNumberOfColours() throws RemoteException;

	/** Gibt die gespeicherten Spiele der Arena zurück. */
	public List<Match> getStoredMatches() throws RemoteException;

	/** Gibt die Namen der Stämme zurück, die gegeneinander spielen können. */
	public String[] getTribeNames() throws RemoteException;

	/**
	 * Startet ein Spiel zwischen den genannten Stämmen. Das Ergebnis wird über
	 * den resultNotifier gemeldet.
	 */
	public void newMatch(String[] tribeNames,
			ResultNotifier<Match> resultNotifier) throws RemoteException;

	/** Meldet einen Notifier für Änderungen der gespeicherten Spiele an. */
	public void registerStoredMatchesChangedNotifier(Notifier notifier)
			throws RemoteException;

	/** Meldet einen Notifier für Änderungen der eingereichten Stämme an. */
	public void registerSubmissionsChangedNotifier(Notifier notifier)
			throws RemoteException;

	/** Gibt an, ob Stämme eingereicht werden dürfen. */
	public boolean submissionAllowed() throws RemoteException;

	/**
	 * Reicht einen Stamm ein. Das Ergebnis wird über den resultNotifier
	 * gemeldet.
	 */
	public void submitTribe(String tribeName, AntClientToServer[] antPopulation,
			ResultNotifier<?> resultNotifier) throws RemoteException;
}
