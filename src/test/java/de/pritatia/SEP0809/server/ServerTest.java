/*
 * Starts the Server class in a separate JVM, waits for its RMI registry entry, and checks the
 * arenas it publishes: their names and order, and for the two open arenas the ant hill size,
 * colour count, tribe list and submission flag. It then submits a guest tribe to the second open
 * arena, starts a match against one listed tribe, and compares the match delivered by callback
 * with the arena's first stored match. Callbacks arrive through result objects exported as RMI
 * remote objects. The child process is destroyed and awaited in finally, even when an assertion
 * fails.
 */
package de.pritatia.SEP0809.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Arena;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.Communication.ResultNotifier;
import de.pritatia.SEP0809.Communication.ServerInterface;
import de.pritatia.SEP0809.model.AntDescr;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServerTest {
	static final String[] TRIBES = { "AAAAA", "Ameisenhaufen", "AntiBrain", "ANTique", "Ants_in_a_Game",
			"A-Team", "BeTiJuMaPh", "Farmhouse_Games", "Fatal_Error", "mod", "Mukumuku", "Nimm_Das",
			"Ohne_Name", "Rabbids_42", "Space_Cowboys", "Sunny_Bee", "Vereinte_Nationen" };

	/**
	 * Polls the registry on localhost port 1099 every 100 ms; after 601 failed attempts, roughly a
	 * minute, it fails the test with the last exception as cause.
	 */
	static ServerInterface lookup() throws InterruptedException {
		for (int i = 0;; i++) {
			try {
				return (ServerInterface) LocateRegistry.getRegistry("localhost", 1099).lookup("ServerInterface");
			} catch (Exception e) {
				if (i == 600)
					throw new AssertionError("server did not start", e);
				Thread.sleep(100);
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T> ResultNotifier<T> export(ArenaClassTest.Result<T> result) throws Exception {
		// Port 0 lets RMI pick an anonymous port; the returned stub is what the server calls back.
		return (ResultNotifier<T>) UnicastRemoteObject.exportObject(result, 0);
	}

	@Test(timeout = 120000)
	public void startsAndServesItsArenasOverRmi() throws Exception {
		// Makes stubs exported by this test JVM advertise localhost to the server.
		System.setProperty("java.rmi.server.hostname", "localhost");
		// Location of the compiled Server class, used as the child JVM's classpath.
		String classes = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getPath();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.rmi.server.hostname=localhost", "-cp", classes, Server.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/server-test.log")).start();
		try {
			List<Arena> arenas = lookup().getArenas();
			// 23 is two open arenas, 17 placement rounds at indexes 2 to 18, and the third-place
			// game at 22; indexes 19 to 21 are not checked.
			assertEquals(23, arenas.size());
			assertEquals("Offene Arena: Vorrundenspielfeld", arenas.get(0).getName());
			assertEquals("Offene Arena: Finalspielfeld", arenas.get(1).getName());
			for (int i = 0; i < TRIBES.length; i++)
				assertEquals("Platzierungsrunde: " + TRIBES[i], arenas.get(2 + i).getName());
			assertEquals("Spiel um dritten Platz", arenas.get(22).getName());
			for (Arena open : arenas.subList(0, 2)) {
				assertEquals(37, open.getAntHillSize());
				assertEquals(2, open.getNumberOfColours());
				assertArrayEquals(TRIBES, open.getTribeNames());
				assertTrue(open.submissionAllowed());
			}

			Arena open = arenas.get(1);
			ArenaClassTest.Result<Object> submitted = new ArenaClassTest.Result<Object>();
			open.submitTribe("Gast", new AntClientToServer[] { new AntDescr("g", 2, "while true do walk", 0) },
					export(submitted));
			assertEquals(Arrays.asList("accepted"), submitted.events);
			ArenaClassTest.Result<Match> started = new ArenaClassTest.Result<Match>();
			open.newMatch(new String[] { "Gast", "Sunny_Bee" }, export(started));
			// The match callback must report pending before accepted.
			assertEquals(Arrays.asList("pending", "accepted"), started.events);
			assertArrayEquals(new String[] { "Gast", "Sunny_Bee" }, started.value.getTribeNames());
			Match stored = open.getStoredMatches().get(0);
			assertEquals(started.value.getFinalAmountOfFood("Sunny_Bee"), stored.getFinalAmountOfFood("Sunny_Bee"));
			assertTrue(stored.getActionsInRound(0).length > 0);
		} finally {
			server.destroy();
			// Waiting makes sure the child has exited before the test returns.
			server.waitFor();
		}
	}
}
