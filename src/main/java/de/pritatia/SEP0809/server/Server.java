/*
 * Builds and publishes the competition server over RMI. The constructor assembles every arena at
 * once: two open arenas on boards read from XML, one stored-match arena per tribe holding its
 * placement matches against all other tribes, and four knockout arenas from fixed match files.
 * main settles the security policy and codebase, installs the security manager and makes sure no
 * registry already answers on the default port. Only then does it create the registry and bind a
 * new Server in it.
 */
package de.pritatia.SEP0809.server;

import de.pritatia.SEP0809.Communication.Arena;
import de.pritatia.SEP0809.Communication.Notifier;
import de.pritatia.SEP0809.Communication.ServerInterface;
import de.pritatia.SEP0809.model.Board;
import de.pritatia.SEP0809.model.antbrain.BrainFactory;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Der Server des Wettkampfs. Enthält auch die teilnehmenden Stämme zur
 * Platzierungsrunde.
 */

public class Server extends UnicastRemoteObject implements ServerInterface {
	private static final long serialVersionUID = -1;
	private static final Logger LOGGER = Logger.getLogger(Server.class
			.getSimpleName());
	private final List<Arena> arenas;

	private static final String compPath = "/de/pritatia/SEP0809/competition/";
	private static final String boardPath = "/de/pritatia/SEP0809/competition/boards/";
	private static final String tribePath = "/de/pritatia/SEP0809/competition/tribes/";
	private static final String matchesPath = "/de/pritatia/SEP0809/competition/matches/";
	/**
	 * This order sets the order of the per-tribe arenas and of each tribe's opponents; 17 names
	 * give 17 tribe resources and 17 × 16 = 272 placement-match resources.
	 */
	private final String[] tribeNames = new String[] {
			"AAAAA",
			"Ameisenhaufen", "AntiBrain", "ANTique",
			"Ants_in_a_Game", "A-Team", "BeTiJuMaPh", "Farmhouse_Games",
			"Fatal_Error", "mod", "Mukumuku", "Nimm_Das", "Ohne_Name",
			"Rabbids_42", "Space_Cowboys", "Sunny_Bee", "Vereinte_Nationen" };

	/**
	 * Generiert einen Server, der alle Spiele und die Ergebnisse der
	 * Wettkampfspiele lädt.
	 * 
	 * @throws RemoteException
	 */
	public Server() throws RemoteException {
		/* Finde alle Wettbewerbsdateien der Platzierungsrunde */
		List<String> tribeResourceNames = new LinkedList<String>();
		// Each tribe maps to one resource, e.g. "mod" becomes
		// "/de/pritatia/SEP0809/competition/tribes/mod.xml".
		for (String tribeName : tribeNames)
			tribeResourceNames.add(tribePath + tribeName + ".xml");
		// Both boards start from the same constructor arguments and are then filled from their own
		// XML files below.
		final Board platzierungsBoard = new Board(BrainFactory.getBrainDebugFactory(), 2, 20, 20);
		final Board finalsBoard = new Board(BrainFactory.getBrainDebugFactory(), 2, 20, 20);
		try {
			InputStream is = getClass().getResourceAsStream(
					boardPath + "platzierungsrunde.xml");
			platzierungsBoard.loadWorldXML(is);
			is.close();
			is = getClass().getResourceAsStream(boardPath + "finals.xml");
			finalsBoard.loadWorldXML(is);
			is.close();
		} catch (Exception e) {
			// Any exception while loading either board ends the process, so a Server that finishes
			// construction has both boards loaded.
			LOGGER.log(Level.SEVERE, "Cannot load example boards.\n" + e);
			System.exit(-1);
		}
		LOGGER
				.log(Level.INFO,
						"Loading arena 'Offene Arena: Vorrundenspielfeld'.");
		// Both open arenas use DONT_CARE submissions and share the same tribe resource list;
		// setState moves each one to SUBMISSIONS before it is listed.
		ArenaClass platzierungsArena = new ArenaClass(
				"Offene Arena: Vorrundenspielfeld",
				platzierungsBoard,
				ArenaClass.SubmissionModel.DONT_CARE,
				tribeResourceNames);
		platzierungsArena.setState(ArenaClass.ArenaState.SUBMISSIONS);
		// Capacity 0 is only a starting size; by the end of the constructor the list grows to 2 +
		// 17 + 4 = 23 arenas.
		arenas = new ArrayList<Arena>(0);
		arenas.add(platzierungsArena);
		
		LOGGER
		.log(Level.INFO,
				"Loading arena 'Offene Arena: Finalspielfeld'.");
		ArenaClass finalsArena = new ArenaClass(
				"Offene Arena: Finalspielfeld",
				finalsBoard,
				ArenaClass.SubmissionModel.DONT_CARE,
				tribeResourceNames);
		finalsArena.setState(ArenaClass.ArenaState.SUBMISSIONS);
		arenas.add(finalsArena);

		/* Spiele werden alle beim Start geladen. */
		LOGGER.log(Level.INFO, "Loading all contest matches.");
		// For each player, one arena holds its matches against every other tribe, e.g. "mod"
		// against "AAAAA" gives ".../matches/Platzierungsrunde--mod--AAAAA.xml"; each pair
		// therefore appears in two arenas, once under each name order.
		for (String player : tribeNames) {
			List<String> matchResources = new LinkedList<String>();
			for (String opponent : tribeNames) {
				// Skipping the player itself leaves 16 resources per arena.
				if (!player.equals(opponent))
					matchResources.add(matchesPath + "Platzierungsrunde--"
							+ player + "--" + opponent + ".xml");
			}
			ArenaSEP0809Competition compArena = new ArenaSEP0809Competition(
					"Platzierungsrunde: " + player, matchResources);
			arenas.add(compArena);
		}
		/* Füge die Arenen für die Wettkampfdateien hinzu. */
		String[] viertelFinale = {
				matchesPath + "Viertelfinale1.xml",
				matchesPath + "Viertelfinale2.xml",
				matchesPath + "Viertelfinale3.xml",
				matchesPath + "Viertelfinale4.xml" };
		String[] halbFinale = {
				matchesPath + "Halbfinale1.xml",
				matchesPath + "Halbfinale2.xml" };
		String[] finale = {
				matchesPath + "Finale.xml" };
		String[] dritter = { matchesPath + "Dritter.xml" };
		// The knockout arenas come after the per-tribe ones in the list, in quarterfinal,
		// semifinal, final and third-place order.
		arenas.add(new ArenaSEP0809Competition("Viertelfinale", Arrays
				.asList(viertelFinale)));
		arenas.add(new ArenaSEP0809Competition("Halbfinale", Arrays
				.asList(halbFinale)));
		arenas.add(new ArenaSEP0809Competition("Finale", Arrays.asList(finale)));
		arenas.add(new ArenaSEP0809Competition("Spiel um dritten Platz", Arrays
				.asList(dritter)));

	}

	/**
	 * Gibt die Liste der vom Server verwalteten Arenen zurück.
	 */
	@Override
	public List<Arena> getArenas() throws RemoteException {
		// The lock covers only the read of the reference; the returned object is the field's list,
		// and callers use it outside the lock.
		synchronized (arenas) {
			return arenas;
		}
	}

	@Override
	public void registerBoardChangeNotifier(final Notifier notifier)
			throws RemoteException {
		// Null is refused; a non-null notifier is accepted but not stored.
		if (notifier == null)
			throw new IllegalArgumentException("Notifier must not be null.");
	}

	/**
	 * Der Startpunkt des Servers.
	 */
	public static void main(String[] args) {

		/* Sicherheitsmanager setzen. */
		if (System.getProperty("java.security.policy") == null) {
			// When no policy property is given, a policy file bundled on the classpath is used and
			// its URL string becomes the property value; if that resource is missing, the process
			// ends.
			LOGGER
					.log(Level.WARNING,
							"No security policy specified, loading default security policy.");
			URL securityPolicy = ClassLoader
					.getSystemResource("de/pritatia/SEP0809/server/res/security.policy");
			if (securityPolicy == null) {
				LOGGER.log(Level.SEVERE, "Cannot find security policy.");
				System.exit(-1);
			}
			System
					.setProperty("java.security.policy", securityPolicy
							.toString());
		}
		// A codebase is set only when none was given, so a value passed at startup takes
		// precedence.
		if (System.getProperty("java.rmi.server.codebase") == null) {
			LOGGER
					.log(
							Level.INFO,
							"No codebase specified, using http://downloads.example/AntServer3.jar");
			System.setProperty("java.rmi.server.codebase",
					"http://downloads.example/AntServer3.jar");
		}
		// The manager is installed only after the policy property is settled, so its permission
		// checks use that policy.
		System.setSecurityManager(new RMISecurityManager());

		try { /* Prüfe, ob bereits eine registry läuft. */
			// getRegistry only builds a stub; list() makes the actual remote call, which succeeds
			// only when a registry answers on the default port, and in that case the process
			// exits.
			Registry old = LocateRegistry.getRegistry();
			old.list();
			LOGGER.log(Level.SEVERE, "A RMI registry is already running,"
					+ " please stop that first.");
			System.exit(-1);
		} catch (RemoteException e) {
			/* Registry läuft noch nicht */
		}

		// Reaching this point means the probe's RemoteException showed that no registry answered,
		// so startup continues.
		try {
			// Created in this process on the default port that was probed above.
			Registry reg = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
			// Building the Server loads both boards and all arena lists before anything is bound,
			// and it may end the process itself if a board fails to load.
			Server server = new Server();
			// rebind replaces any earlier binding under the name "ServerInterface".
			reg.rebind(ServerInterface.class.getSimpleName(), server);
			LOGGER.log(Level.INFO, "Server bound.");
		} catch (RemoteException e) {
			// A failure to create the registry or the server ends the process with exit code -1.
			LOGGER.log(Level.SEVERE, "Could not create server.\n" + e);
			System.exit(-1);
		}
	}
}
