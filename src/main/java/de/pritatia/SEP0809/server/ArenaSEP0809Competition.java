/*
 * Serves a read-only RMI arena whose only content is a fixed list of stored matches named by
 * classpath resources. Each call to getStoredMatches reads and parses those resources again and
 * keeps the ones that load. Requests to start a match or submit a tribe are refused through the
 * caller's notifier, and submissionAllowed reports false.
 */
package de.pritatia.SEP0809.server;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Arena;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.Communication.Notifier;
import de.pritatia.SEP0809.Communication.ResultNotifier;
import de.pritatia.SEP0809.model.Board;
import de.pritatia.SEP0809.model.MatchSerializable;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class ArenaSEP0809Competition extends UnicastRemoteObject implements
		Arena {

	private final String arenaName;
	/**
	 * Resource paths are resolved against this class and kept as given; their order is the order
	 * in which getStoredMatches returns the matches.
	 */
	private final List<String> matchResources;
	private final Logger LOGGER;

	/**
	 * Objekte dieses Typs sind Server für Arenen, deren Spiele aus
	 * abgespeicherten Spielen bestehen und keinen neuen Eingaben unterliegen.
	 * 
	 * @param name
	 *            Name der Arena.
	 * @param matchResources
	 *            Liste mit Requourcennamen für abgespeicherte Spiele dieser
	 *            Arena.
	 * @throws RemoteException
	 */
	public ArenaSEP0809Competition(final String name,
			final List<String> matchResources) throws RemoteException {
		arenaName = name;
		// The logger name joins ArenaClass's simple name and the arena name, e.g.
		// "ArenaClass:Finale".
		LOGGER = Logger.getLogger(ArenaClass.class.getSimpleName() + ':'
				+ arenaName);
		this.matchResources = matchResources;
	}

	@Override
	public int getAntHillSize() throws RemoteException {
		return 37;
	}

	@Override
	public String getName() throws RemoteException {
		return arenaName;
	}

	@Override
	public int getNumberOfColours() throws RemoteException {
		return 2;
	}

	@Override
	public List<Match> getStoredMatches() throws RemoteException {
		LOGGER.log(Level.INFO, "Loading matches.");
		InputStream is;
		// A new list is built on each call and nothing is cached, so a resource that fails is
		// tried again next time; the list is empty if none load.
		List<Match> storedMatchesList = new LinkedList<Match>();
		for (String res : matchResources) {
			is = getClass().getResourceAsStream(res);
			// A missing resource is logged and skipped rather than failing the whole list.
			if (is == null) {
				LOGGER.log(Level.INFO, "Could not load match " + res + ".");
				continue;
			}
			try {
				try {
					MatchSerializable match = MatchSerializable.loadXML(is);
					// A null result from loadXML counts as a failed load and is only logged.
					if (match != null)
						storedMatchesList.add(match);
					else
						LOGGER.log(Level.INFO, "Could not load match " + res + ".");
				} catch (SAXException e) {
					LOGGER.log(Level.INFO, "Match file is not valid XML: " + e);
				} catch (Board.ImpossibleAntPlacement e) {
					LOGGER.log(Level.INFO, "Match corrupted: " + e);
				} finally {
					// Closing in finally releases the stream whether parsing succeeded or threw.
					is.close();
				}
			} catch (IOException e) {
				// This outer catch also covers an IOException from close, so one bad resource
				// never stops the loop.
				LOGGER.log(Level.INFO, "Cannot load match: " + e);
			}
		}
		return storedMatchesList;
	}

	@Override
	public String[] getTribeNames() throws RemoteException {
		return new String[] {};
	}

	@Override
	public void newMatch(String[] tribeNames,
			ResultNotifier<Match> resultNotifier) throws RemoteException {
		if (resultNotifier == null)
			throw new IllegalArgumentException(
					"Kein Argument zu newMatch darf null sein.");
		// Every request with a non-null notifier is refused; the call returns normally and the
		// refusal goes only to the notifier.
		resultNotifier.rejected("Es dürfen keine neuen Spiele gestartet werden.");
	}

	@Override
	public void registerStoredMatchesChangedNotifier(final Notifier notifier)
			throws RemoteException {
	}

	@Override
	public void registerSubmissionsChangedNotifier(final Notifier notifier)
			throws RemoteException {
	}

	@Override
	public boolean submissionAllowed() throws RemoteException {
		return false;
	}

	@Override
	public void submitTribe(String tribeName, AntClientToServer[] antPopulation,
			ResultNotifier<?> resultNotifier) throws RemoteException {
		// All three arguments must be non-null, even though only the notifier is used to send the
		// refusal.
		if (tribeName == null || antPopulation == null
				|| resultNotifier == null)
			throw new IllegalArgumentException(
					"Kein Argument zu submitTribe darf null sein.");
		resultNotifier
				.rejected("Einreichungen sind in dieser Arena nicht erlaubt, sorry.");
	}

}
