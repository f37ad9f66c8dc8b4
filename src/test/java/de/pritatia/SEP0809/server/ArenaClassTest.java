/*
 * Tests ArenaClass on arenas taken from a fresh Server. Tribe submissions are accepted or rejected
 * with exact reasons, and the oldest submitted tribe gives way after twenty. newMatch computes and
 * stores matches while keeping only the last five. Tables of submission model and state decide
 * what the arena allows, and registered notifiers are called while ones that throw are dropped.
 * Result records every callback as text, so whole sequences such as pending followed by accepted
 * can be compared.
 */
package de.pritatia.SEP0809.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.Communication.Notifier;
import de.pritatia.SEP0809.Communication.ResultNotifier;
import de.pritatia.SEP0809.model.AntDescr;
import de.pritatia.SEP0809.server.ArenaClass.ArenaState;
import de.pritatia.SEP0809.server.ArenaClass.SubmissionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class ArenaClassTest {
	/** Merkt sich, was ein Arena-Aufruf meldet. */
	static class Result<T> implements ResultNotifier<T> {
		/**
		 * Callbacks may come from threads other than the test's, so the list is copy-on-write and
		 * value is volatile.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		volatile T value;

		public void accepted(T result) {
			events.add("accepted");
			value = result;
		}

		public void rejected(String reason) {
			events.add("rejected: " + reason);
		}

		/**
		 * Only "pending" is recorded, without the message, so comparisons do not depend on its
		 * text.
		 */
		public void pending(String message) {
			events.add("pending");
		}
	}

	ArenaClass arena;

	@Before
	public void openArena() throws Exception {
		// Each test starts from a new Server, so submissions and matches from one test never reach
		// another.
		arena = (ArenaClass) new Server().getArenas().get(0);
	}

	/**
	 * Ant i is named "a" + i and gets direction 0 and the given brain.
	 */
	static AntClientToServer[] ants(String... brains) {
		AntClientToServer[] ants = new AntClientToServer[brains.length];
		for (int i = 0; i < brains.length; i++)
			ants[i] = new AntDescr("a" + i, 0, brains[i], 0);
		return ants;
	}

	/**
	 * assignments(n) yields "walk; v0 = 0; …; v(n-1) = n-1", a program with exactly n distinct
	 * variables.
	 */
	static String assignments(int variables) {
		String src = "walk";
		for (int i = 0; i < variables; i++)
			src += "; v" + i + " = " + i;
		return src;
	}

	/**
	 * Returns the recorded events as soon as submitTribe returns; the tests compare them at once,
	 * so the result is expected before the call ends.
	 */
	List<String> submit(String name, AntClientToServer... ants) throws Exception {
		Result<Object> result = new Result<Object>();
		arena.submitTribe(name, ants, result);
		return result.events;
	}

	@Test
	public void acceptsAndListsATribeAndRejectsBadOnes() throws Exception {
		// Arena 0 starts with 17 tribes, so the new one is at index 17 of 18. Twelve variables are
		// still allowed.
		assertEquals(Arrays.asList("accepted"), submit("Neu", ants("walk", assignments(12))));
		String[] names = arena.getTribeNames();
		assertEquals(18, names.length);
		assertEquals("Neu", names[17]);

		// The faulty program belongs to the ant at index 1, and the message calls it "Nummer 1",
		// so ants are counted from 0.
		assertEquals(Arrays.asList("rejected: Das Programm der Ameise Nummer 1 ist kein g\u00fcltiges "
				+ "AntBrain-Programm:\nProgram command expected in line: 1, column: 6"),
				submit("Kaputt", ants("walk", "walk;")));
		assertEquals(Arrays.asList("rejected: Es sind nur Programme mit maximal 12 Variablen erlaubt."),
				submit("Viele", ants(assignments(13))));
		assertEquals(Arrays.asList("rejected: Ein Ameisenstamm mit diesem Namen ist schon vorhanden."),
				submit("mod", ants("walk")));
		// None of the three rejected tribes was added.
		assertEquals(18, arena.getTribeNames().length);
	}

	@Test
	public void theTwentyFirstSubmissionEvictsTheOldestSubmittedTribe() throws Exception {
		// The 17 tribes present at the start are never evicted and stay first, in their order.
		List<String> constant = Arrays.asList(arena.getTribeNames());
		for (int i = 0; i <= 20; i++)
			assertEquals(Arrays.asList("accepted"), submit("T" + i, ants("walk")));
		List<String> names = Arrays.asList(arena.getTribeNames());
		// After 21 submissions, 17 + 20 = 37 names remain: T0 is gone, and T1 to T20 follow in the
		// order they were submitted.
		assertEquals(37, names.size());
		assertEquals(constant, names.subList(0, 17));
		assertFalse(names.contains("T0"));
		assertEquals("T1", names.get(17));
		assertEquals("T20", names.get(36));
	}

	@Test
	public void newMatchIsComputedStoredAndOnlyTheLastFiveAreKept() throws Exception {
		List<Match> computed = new ArrayList<Match>();
		for (int i = 0; i < 6; i++) {
			Result<Match> result = new Result<Match>();
			arena.newMatch(new String[] { "AAAAA", "mod" }, result);
			// Each newMatch reports pending and then accepted before it returns.
			assertEquals(Arrays.asList("pending", "accepted"), result.events);
			computed.add(result.value);
		}
		Match match = computed.get(5);
		assertEquals(100000, match.getNumberOfRounds());
		assertTrue(match.getFinalAmountOfFood("AAAAA") + match.getFinalAmountOfFood("mod") > 0);
		List<Match> stored = arena.getStoredMatches();
		// The sixth match is at index 4, so only five are stored.
		assertSame(match, stored.get(4));
		arena.newMatch(new String[] { "AAAAA", "mod" }, new Result<Match>());
		// The list fetched before the seventh match still holds matches 2 to 6, so a list already
		// handed out is not changed by later matches.
		assertEquals(computed.subList(1, 6), stored);
	}

	/**
	 * The submitted name includes model and state, so no call fails merely because the name
	 * already exists. With allowed matches, an empty tribe list gets past the state check and
	 * fails for having no players; otherwise the state rejection comes first. getStoredMatches
	 * throws IllegalStateException where it is not allowed.
	 */
	private void assertRules(SubmissionModel model, ArenaState state, boolean submissions,
			boolean newMatches, boolean storedMatches) throws Exception {
		arena.setSubmissionModel(model);
		arena.setState(state);
		String which = model + " " + state;
		assertEquals(which, submissions, arena.submissionAllowed());
		assertEquals(which, submissions, submit("X" + which, ants("walk")).equals(Arrays.asList("accepted")));
		Result<Match> result = new Result<Match>();
		arena.newMatch(new String[0], result);
		assertEquals(which, newMatches ? "rejected: Es wurden keine Mitspieler festgelegt."
				: "rejected: Momentan duerfen keinen neuen Spielpartien gestartet werden.", result.events.get(0));
		try {
			arena.getStoredMatches();
			assertTrue(which, storedMatches);
		} catch (IllegalStateException e) {
			assertFalse(which, storedMatches);
		}
	}

	@Test
	public void submissionModelsDecideWhatEachStateAllows() throws Exception {
		// In SUBMISSIONS and FIGHT, DONT_CARE allows all three. STRICT allows submissions only in
		// SUBMISSIONS and matches plus stored matches only in FIGHT. ANALYSE allows only stored
		// matches, and NEW and TERMINATED allow nothing.
		assertRules(SubmissionModel.DONT_CARE, ArenaState.NEW, false, false, false);
		assertRules(SubmissionModel.DONT_CARE, ArenaState.SUBMISSIONS, true, true, true);
		assertRules(SubmissionModel.DONT_CARE, ArenaState.FIGHT, true, true, true);
		assertRules(SubmissionModel.DONT_CARE, ArenaState.ANALYSE, false, false, true);
		assertRules(SubmissionModel.DONT_CARE, ArenaState.TERMINATED, false, false, false);
		assertRules(SubmissionModel.STRICT, ArenaState.NEW, false, false, false);
		assertRules(SubmissionModel.STRICT, ArenaState.SUBMISSIONS, true, false, false);
		assertRules(SubmissionModel.STRICT, ArenaState.FIGHT, false, true, true);
		assertRules(SubmissionModel.STRICT, ArenaState.ANALYSE, false, false, true);
		assertRules(SubmissionModel.STRICT, ArenaState.TERMINATED, false, false, false);
	}

	/** Zählt seine Aufrufe; auf Wunsch scheitert er dabei. */
	static class CountingNotifier implements Notifier {
		/**
		 * One permit per call, so await waits for a single asynchronous call, for at most 10
		 * seconds.
		 */
		final Semaphore calls = new Semaphore(0);
		final AtomicInteger count = new AtomicInteger();
		final boolean fails;

		CountingNotifier(boolean fails) {
			this.fails = fails;
		}

		/**
		 * The count rises before the exception, so the failing call itself is still counted.
		 */
		public void doNotify() {
			count.incrementAndGet();
			calls.release();
			if (fails)
				throw new IllegalStateException("Client weg");
		}

		void await() throws InterruptedException {
			if (!calls.tryAcquire(10, TimeUnit.SECONDS))
				fail("not notified");
		}
	}

	@Test
	public void notifiersAreCalledAndFailingOnesDropped() throws Exception {
		// This test uses arena 1, and its new match pits the new tribe against mod.
		arena = (ArenaClass) new Server().getArenas().get(1);
		CountingNotifier submissions = new CountingNotifier(false);
		CountingNotifier matches = new CountingNotifier(false);
		CountingNotifier failing = new CountingNotifier(true);
		arena.registerSubmissionsChangedNotifier(submissions);
		arena.registerSubmissionsChangedNotifier(failing);
		arena.registerStoredMatchesChangedNotifier(matches);

		submit("Erster", ants("walk"));
		submissions.await();
		failing.await();
		arena.newMatch(new String[] { "Erster", "mod" }, new Result<Match>());
		matches.await();
		// The pauses let any late notifications arrive before the counts are taken.
		Thread.sleep(300);
		submit("Zweiter", ants("walk"));
		submissions.await();
		Thread.sleep(300);
		// The failing notifier was called once and was not called again for the second submission;
		// the match notifier counts only the one newMatch.
		assertEquals(1, failing.count.get());
		assertEquals(2, submissions.count.get());
		assertEquals(1, matches.count.get());
	}
}
