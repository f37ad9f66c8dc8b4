/*
 * Tests Board directly: a world saved to XML and loaded again keeps every cell, each round runs
 * one command of each ant's brain, an ant with five foes around it dies, and ants that cannot be
 * placed are refused both when built and when read from XML. loadBoard and loadTribe read the
 * competition boards and tribes from the classpath, and assertSameCells compares two boards cell
 * by cell. MatchSerializableTest imports all three helpers as well.
 */
package de.pritatia.SEP0809.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pritatia.SEP0809.model.antbrain.Action;
import de.pritatia.SEP0809.model.antbrain.BrainFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class BoardTest {
	/**
	 * Classpath folder under which the helpers look in boards/ and tribes/; loadBoard takes the
	 * full file name, while loadTribe appends ".xml" itself.
	 */
	static final String COMPETITION = "/de/pritatia/SEP0809/competition/";

	/**
	 * Uses the debug brain factory and then fills the empty board from the XML stream.
	 */
	static Board loadBoard(String name) throws Exception {
		Board board = new Board(BrainFactory.getBrainDebugFactory());
		board.loadWorldXML(BoardTest.class.getResourceAsStream(COMPETITION + "boards/" + name));
		return board;
	}

	/**
	 * Returns the ant descriptions of the tribe, which MatchSerializableTest passes on as lists of
	 * AntClientToServer.
	 */
	static List<AntDescr> loadTribe(String name) throws Exception {
		return TribeDescr.loadXML(BoardTest.class.getResourceAsStream(COMPETITION + "tribes/" + name + ".xml"))
				.getAntDescrs();
	}

	/** Vergleicht alle Felder zweier Bretter, mit ihren Ameisen. */
	static void assertSameCells(Board expected, Board actual) {
		// The sizes are compared first, so the loop below, which runs over the expected board's
		// size, cannot ask the actual board for a cell it lacks.
		assertEquals(expected.getXSize(), actual.getXSize());
		assertEquals(expected.getYSize(), actual.getYSize());
		for (int x = 0; x < expected.getXSize(); x++)
			for (int y = 0; y < expected.getYSize(); y++) {
				// Every assertion gets the cell as its message, e.g. "3,4", so a failure names the
				// cell.
				String cell = x + "," + y;
				assertEquals(cell, expected.getObstacle(x, y), actual.getObstacle(x, y));
				assertEquals(cell, expected.getFood(x, y), actual.getFood(x, y));
				assertEquals(cell, expected.getHome(x, y), actual.getHome(x, y));
				// Six scents, indices 0 to 5, are checked for each colour; ant names and brains
				// are not compared.
				for (int c = 0; c < expected.getNumberOfColours(); c++)
					for (int i = 0; i < 6; i++)
						assertEquals(cell, expected.getScent(c, x, y, i), actual.getScent(c, x, y, i));
				// These getters return null on a cell without an ant, so an ant that is on only
				// one of the boards also fails here.
				assertEquals(cell, expected.getAntColour(x, y), actual.getAntColour(x, y));
				assertEquals(cell, expected.getAntDirection(x, y), actual.getAntDirection(x, y));
				assertEquals(cell, expected.getAntHasFood(x, y), actual.getAntHasFood(x, y));
			}
	}

	@Test
	public void worldXmlSavesAndLoadsTheCells() throws Exception {
		Board board = loadBoard("platzierungsrunde.xml");
		// A scent and an ant with direction 3 are added, so the saved XML must carry changes made
		// after loading and not only what the file already held.
		board.setScent(1, 4, 3, 2, true);
		// Building an inner Ant puts it on its board, as the tests below see through getAnts and
		// getAntColour.
		board.new Ant(1, 2, 2).setDirection(3);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		board.saveWorldXML(out);
		Board loaded = new Board(BrainFactory.getBrainDebugFactory());
		loaded.loadWorldXML(new ByteArrayInputStream(out.toByteArray()));
		assertSameCells(board, loaded);
	}

	@Test
	public void oneRoundAppliesEachAntsAction() throws Exception {
		// The brain below has seven commands and runs one of them per round. Traced: pickup takes
		// food 2 → 1 from (3,3); leavescent(4) marks (3,3); walk moves from (3,3) to (4,3) with
		// direction 3; turn(2) makes 3 + 2 = 5; drop leaves 1 food on (4,3); clearscent removes a
		// scent set just before it; the final walk goes one step in direction 5.
		Board board = new Board(BrainFactory.getBrainDebugFactory(), 1, 8, 8);
		board.setFood(3, 3, 2);
		Board.Ant ant = board.new Ant(0, 3, 3);
		ant.setDirection(3);
		ant.loadBrain("pickup; leavescent(4); walk; turn(2); drop; clearscent(4); walk");

		board.executeOneRound();
		assertTrue(ant.hasFood());
		assertEquals(1, board.getFood(3, 3));
		board.executeOneRound();
		assertTrue(board.getScent(0, 3, 3, 4));
		// executeOneRound returns the packed actions of the round; here there is exactly one WALK,
		// whose coordinates 3,3 are the cell the ant left.
		List<Integer> walk = board.executeOneRound();
		assertEquals(Arrays.asList(Action.pack(Action.WALK, 0, 3, 3)), walk);
		assertEquals(Integer.valueOf(0), board.getAntColour(4, 3));
		assertNull(board.getAntColour(3, 3));
		board.executeOneRound();
		assertEquals(5, ant.getDirection());
		board.executeOneRound();
		assertFalse(ant.hasFood());
		assertEquals(1, board.getFood(4, 3));
		// Set between rounds so that the clearscent round has something to remove.
		board.setScent(0, 4, 4, 3, true);
		board.executeOneRound();
		assertFalse(board.getScent(0, 4, 4, 3));
		board.executeOneRound();
		// xmove needs the row as well as x, whereas ymove needs only y and the direction; the ant
		// is looked up on the cell one step from (4,3) in direction 5.
		assertEquals(Integer.valueOf(5), board.getAntDirection(Board.xmove(4, 3, 5), Board.ymove(3, 5)));
	}

	@Test
	public void anAntSurroundedByFiveFoesDies() throws Exception {
		// Victim at (4,4); four foes take the neighbours in directions 0 to 3, and neighbour 4
		// starts empty.
		Board board = new Board(BrainFactory.getBrainDebugFactory(), 2, 10, 10);
		Board.Ant victim = board.new Ant(0, 4, 4);
		for (int d = 0; d < 4; d++)
			board.new Ant(1, Board.xmove(4, 4, d), Board.ymove(4, d));
		// Der fünfte Feind läuft von Südosten nach Nordwesten auf das letzte freie Nachbarfeld.
		int x5 = Board.xmove(4, 4, 4), y5 = Board.ymove(4, 4);
		// The fifth foe starts two steps away in direction 4 and walks in direction 1, back onto
		// the free neighbour; that makes five foes around the victim in a single round.
		Board.Ant fifth = board.new Ant(1, Board.xmove(x5, y5, 4), Board.ymove(y5, 4));
		fifth.setDirection(1);
		fifth.loadBrain("walk");

		// The round must report a DIE at (4,4) and remove the victim both from its cell and from
		// the ant list, leaving the 5 foes.
		List<Integer> actions = board.executeOneRound();
		assertTrue(actions.contains(Action.pack(Action.DIE, 0, 4, 4)));
		assertNull(board.getAnt(4, 4));
		assertFalse(board.getAnts().contains(victim));
		assertEquals(5, board.getAnts().size());
	}

	@Test
	public void antsThatCannotBePlacedAreRejected() throws Exception {
		Board board = new Board(BrainFactory.getBrainDebugFactory(), 1, 5, 5);
		try {
			// The constructor throws ImpossibleAntPlacement for (0,0) on this 5×5 board, and the
			// board must still hold no ant afterwards.
			board.new Ant(0, 0, 0);
			fail();
		} catch (Board.ImpossibleAntPlacement e) {
			assertTrue(board.getAnts().isEmpty());
		}
		try {
			// An ant on the same cell read from XML is reported as a SAXParseException carrying
			// this exact message.
			board.loadWorldXML(new ByteArrayInputStream(("<world xsize='5' ysize='5'><ant typeId='a' x='0' y='0'"
					+ " direction='0' hasFood='false' colour='0'/></world>").getBytes("UTF-8")));
			fail();
		} catch (SAXParseException e) {
			assertEquals("Impossible to place ants as describled.", e.getMessage());
		}
	}
}
