/*
 * Finds the competition arenas of a fresh Server by name. The stored matches of
 * "Platzierungsrunde: mod" and "Finale" must load with their names, round counts, tribe order and
 * final food. "Halbfinale" must reject both a submission and a new match with fixed messages.
 */
package de.pritatia.SEP0809.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.pritatia.SEP0809.Communication.Arena;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.model.AntDescr;
import de.pritatia.SEP0809.Communication.AntClientToServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ArenaSEP0809CompetitionTest {
	/**
	 * Returns the first arena with this exact name and fails with an AssertionError naming it when
	 * there is none.
	 */
	static Arena arena(String name) throws Exception {
		for (Arena arena : new Server().getArenas())
			if (arena.getName().equals(name))
				return arena;
		throw new AssertionError(name);
	}

	/**
	 * Every stored match is expected to have 100000 rounds, and its tribes in the given order with
	 * the given final food.
	 */
	static void assertStored(Match match, String name, String first, int firstFood, String second,
			int secondFood) {
		assertEquals(name, match.getName());
		assertEquals(100000, match.getNumberOfRounds());
		assertArrayEquals(new String[] { first, second }, match.getTribeNames());
		assertEquals(firstFood, match.getFinalAmountOfFood(first));
		assertEquals(secondFood, match.getFinalAmountOfFood(second));
	}

	@Test
	public void replaysTheStoredMatchesAndSkipsMissingOnes() throws Exception {
		// This arena must report exactly one stored match, mod against Mukumuku with 14 and 30
		// food.
		List<Match> placement = arena("Platzierungsrunde: mod").getStoredMatches();
		assertEquals(1, placement.size());
		assertStored(placement.get(0), "Platzierungsrunde--mod--Mukumuku", "mod", 14, "Mukumuku", 30);

		// The Finale also holds one match, Sunny_Bee against AntiBrain with 7 and 34.
		List<Match> finals = arena("Finale").getStoredMatches();
		assertEquals(1, finals.size());
		assertStored(finals.get(0), "Finale", "Sunny_Bee", 7, "AntiBrain", 34);
	}

	@Test
	public void rejectsSubmissionsAndNewMatches() throws Exception {
		Arena arena = arena("Halbfinale");
		ArenaClassTest.Result<Object> submitted = new ArenaClassTest.Result<Object>();
		// Here the submission is refused with a message of its own, not one of the ArenaClassTest
		// state messages.
		arena.submitTribe("Neu", new AntClientToServer[] { new AntDescr("a", 0, "walk", 0) }, submitted);
		assertEquals(Arrays.asList("rejected: Einreichungen sind in dieser Arena nicht erlaubt, sorry."),
				submitted.events);
		ArenaClassTest.Result<Match> started = new ArenaClassTest.Result<Match>();
		arena.newMatch(new String[] { "mod", "AAAAA" }, started);
		// New matches are refused even between tribes such as mod and AAAAA.
		assertEquals(Arrays.asList("rejected: Es d\u00fcrfen keine neuen Spiele gestartet werden."),
				started.events);
	}
}
