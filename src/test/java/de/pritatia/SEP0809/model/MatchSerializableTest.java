/*
 * Tests MatchSerializable: matches are built from a board together with tribe names and ant lists,
 * the actions of each round are replayed onto the board before it, ants are placed on hill centres
 * and rings, final food is counted per tribe, and matches round-trip through XML. Two loadXML
 * checks cover a DOCTYPE naming an external file and a truncated document. The board and tribe
 * helpers come from BoardTest.
 */
package de.pritatia.SEP0809.model;

import static de.pritatia.SEP0809.model.BoardTest.assertSameCells;
import static de.pritatia.SEP0809.model.BoardTest.loadBoard;
import static de.pritatia.SEP0809.model.BoardTest.loadTribe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Match;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class MatchSerializableTest {
	/**
	 * Tribe i in the name list and ant list i share the same index; the board is handed over as it
	 * is.
	 */
	static MatchSerializable match(String name, Board board, int rounds, String... tribes) throws Exception {
		List<List<? extends AntClientToServer>> ants = new ArrayList<List<? extends AntClientToServer>>();
		for (String tribe : tribes)
			ants.add(loadTribe(tribe));
		return new MatchSerializable(name, board, rounds, Arrays.asList(tribes), ants);
	}

	@Test
	public void loadsATribe() throws Exception {
		// The mod tribe must yield two ants; the second is named mod1, has direction 5 and a brain
		// that contains leavescent(0).
		List<AntDescr> ants = loadTribe("mod");
		assertEquals(2, ants.size());
		assertEquals("mod1", ants.get(1).getName());
		assertEquals(5, ants.get(1).getDirection());
		assertTrue(ants.get(1).getBrainSrc().contains("leavescent(0)"));
	}

	@Test
	public void replayingTheActionsOfARoundGivesTheNextBoard() throws Exception {
		// The match has 100000 rounds, but only the first 1500 are replayed here.
		Match match = match("Replay", loadBoard("platzierungsrunde.xml"), 100000, "mod", "AAAAA");
		Set<Match.ActionKind> kinds = new HashSet<Match.ActionKind>();
		for (int round = 0; round < 1500; round++) {
			// makeActions changes this board in place, and afterwards it must match the board the
			// match itself reports before the next round.
			Board board = (Board) match.getBoardBeforeRound(round);
			Match.Action[] actions = match.getActionsInRound(round);
			for (Match.Action a : actions)
				kinds.add(a.kind);
			board.makeActions(Arrays.asList(actions));
			assertSameCells((Board) match.getBoardBeforeRound(round + 1), board);
		}
		// The replay must have met these five kinds at least once, so that the comparisons covered
		// more than a few action kinds; Die and ClearScent are not required.
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList(Match.ActionKind.Walk,
				Match.ActionKind.Turn, Match.ActionKind.Pickup, Match.ActionKind.Drop,
				Match.ActionKind.LeaveScent)));
	}

	@Test
	public void placesAntsOnTheHillsCentreAndRingsAndCountsTheFood() throws Exception {
		// Food is placed on (5,5), (4,2) and (14,14), and below an ant is put on (5,5) before the
		// match is built.
		Board board = loadBoard("platzierungsrunde.xml");
		board.setFood(5, 5, 3);
		board.setFood(4, 2, 1);
		board.setFood(14, 14, 4);
		List<AntDescr> ants = new ArrayList<AntDescr>();
		// Eight ants with the brain "skip", named a0 to a7, with directions 0 to 5 and then 0 and
		// 1 again.
		for (int i = 0; i < 8; i++)
			ants.add(new AntDescr("a" + i, i % 6, "skip", i));
		List<List<? extends AntClientToServer>> tribes = new ArrayList<List<? extends AntClientToServer>>();
		tribes.add(ants);
		tribes.add(loadTribe("AAAAA"));
		board.new Ant(0, 5, 5);
		// Built without a name and with 10 rounds; the following assertion shows the board passed
		// in still has only its one ant.
		MatchSerializable match = new MatchSerializable(board, 10, Arrays.asList("skip", "AAAAA"), tribes);
		assertEquals(1, board.getAnts().size());

		// The ant placed earlier is not on the start board, which holds exactly 8 plus the AAAAA
		// ants.
		Board start = match.getStartBoard();
		Set<Point> ring = new HashSet<Point>();
		for (int d = 0; d < 6; d++)
			ring.add(new Point(Board.xmove(5, 5, d), Board.ymove(5, d)));
		assertEquals("a0", start.getAntName(5, 5));
		// a0 sits on the centre (5,5); every other colour-0 ant except a7 must remove one of the
		// six ring cells, and remove returns false for a duplicate or a cell outside the ring, so
		// a1 to a6 take the ring once each.
		for (Board.Ant ant : start.getAnts())
			if (ant.getColour() == 0 && !ant.getName().equals("a0") && !ant.getName().equals("a7"))
				assertTrue(ant.getName(), ring.remove(new Point(ant.getX(), ant.getY())));
		assertTrue(ring.isEmpty());
		assertEquals(8 + loadTribe("AAAAA").size(), start.getAnts().size());
		// a7, the eighth ant, does not fit in the first ring and is placed on (3,5).
		assertEquals("a7", start.getAntName(3, 5));
		assertEquals("aaa0", start.getAntName(14, 14));

		// Both tribes expect 4: for skip that is 3 on (5,5) plus 1 on (4,2), for AAAAA the 4 on
		// (14,14). A tribe name that is not in the match gives 0.
		assertEquals(4, match.getFinalAmountOfFood("skip"));
		assertEquals(4, match.getFinalAmountOfFood("AAAAA"));
		assertEquals(0, match.getFinalAmountOfFood("nobody"));
	}

	@Test
	public void savedMatchLoadsWithItsTribesSeedsAndScores() throws Exception {
		MatchSerializable match = match("Probe", loadBoard("finals.xml"), 3000, "Sunny_Bee", "mod");
		// The scores are computed before saving, so they can be compared after loading.
		match.computeFinalAmountOfFood();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		match.saveXML(out);
		MatchSerializable loaded = MatchSerializable.loadXML(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("Probe", loaded.getName());
		assertEquals(3000, loaded.getNumberOfRounds());
		assertArrayEquals(new String[] { "Sunny_Bee", "mod" }, loaded.getTribeNames());
		for (String tribe : match.getTribeNames())
			assertEquals(match.getFinalAmountOfFood(tribe), loaded.getFinalAmountOfFood(tribe));
		assertSameCells(match.getStartBoard(), loaded.getStartBoard());
		// An equal board before round 3000 shows that the loaded match plays to the same state,
		// not just from the same start.
		assertSameCells(match.getBoardBeforeRound(3000), loaded.getBoardBeforeRound(3000));
	}

	static MatchSerializable loadXML(String xml) throws Exception {
		return MatchSerializable.loadXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void loadXmlReadsOnlyTheStreamAndThrowsOnMalformedFiles() throws Exception {
		String match = "<match name='m' nrounds='1'><board xsize='5' ysize='5'/></match>";
		// The DOCTYPE refers to a parameter entity in a file that does not exist; loading still
		// succeeds, so the entity is never fetched.
		assertEquals("m", loadXML("<!DOCTYPE match [<!ENTITY % dtd SYSTEM 'file:///nicht/da.dtd'> %dtd;]>"
				+ match).getName());
		try {
			loadXML(match.substring(0, 40));
			fail();
		} catch (SAXParseException e) {
			assertEquals(1, e.getLineNumber());
		}
	}
}
