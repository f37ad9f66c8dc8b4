/*
 * Models a hexagonal grid of cells, indexed [x][y], each holding an obstacle flag, a food count,
 * an ant-hill colour, a scent bitmask per colour and at most one ant, plus per-colour lists of the
 * ants on it. Ants are inner objects bound to their board; each asks its brain for an action
 * through doOneStep. executeOneRound runs every live ant once, applies surround kills after walks
 * and returns the packed actions, which makeActions can replay on another board to keep it in
 * step. A cell's ant reference and the tribe lists must agree, so placement, movement and removal
 * update both. World files are read with SAX and written with StAX.
 */
package de.pritatia.SEP0809.model;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.BoardServerToClient;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.model.antbrain.Action;
import de.pritatia.SEP0809.model.antbrain.Brain;
import de.pritatia.SEP0809.model.antbrain.BrainFactory;
import de.pritatia.SEP0809.model.antbrain.Sensor;
import de.pritatia.SEP0809.model.antbrain.syntax.Sense;
import de.pritatia.SEP0809.model.antbrain.syntax.SenseWhere;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.XMLEvent;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stores the data of the World
 */
public class Board implements Serializable, BoardServerToClient {
	/**
	 * Supplies a fresh brain to every Ant built on this board through the Ant field initializer,
	 * so each constructor sets it before any ant can be created.
	 */
	private BrainFactory brainFactory;

	public Board(BrainFactory brainFactory) {
		this.brainFactory = brainFactory;
		// Starts as a 0 by 0 world with no colours until loadWorldXML gives it a size.
		initBoard(0, 0, 0);
	}

	public Board(BrainFactory brainFactory, int ncolours, int xsize, int ysize) {
		this.brainFactory = brainFactory;
		initBoard(ncolours, xsize, ysize);
	}

	/**
	 * Copy cells and ants
	 */
	public Board(Board board) {
		// Copied first because each Ant built below draws an initial brain from it before Ant(Ant)
		// replaces that brain with a clone.
		brainFactory = board.brainFactory;
		initBoard(board.getNumberOfColours(), board.getXSize(), board
				.getYSize());
		// Cells are copied before the ants so the obstacle and occupancy checks in setPosition see
		// the layout the source ants stood on; cell ant references are not copied here but set by
		// each Ant constructor.
		for (int x = 0; x < xsize; x++)
			for (int y = 0; y < ysize; y++) {
				cells[x][y].antHillColour = board.cells[x][y].antHillColour;
				cells[x][y].food = board.cells[x][y].food;
				cells[x][y].obstacle = board.cells[x][y].obstacle;
				// The scent bytes are cloned so marking scent on the copy leaves the source board
				// unchanged.
				cells[x][y].scents = board.cells[x][y].scents.clone();
			}
		for (Board.Ant a : board.getAnts()) {
			try {
				// Inside this constructor the new Ant is bound to the board being built, so it
				// lands in this board's cells and tribe lists; ants flagged dead are copied with
				// their flag.
				new Board.Ant(a);
			} catch (Board.ImpossibleAntPlacement e) {
				assert (false); // This should not happen
			}
		}

	}

	@Override
	public Board clone() {
		// Deep copy with new cells, new ants and cloned brains, so a round can run on the copy
		// without touching this board.
		return new Board(this);
	}

	public void clearWorld() {
		// Keeps the size and colour count but discards ants, food, homes, scents and interior
		// obstacles; the border comes back as obstacles.
		initBoard(ncolours, xsize, ysize);
	}

	/**
	 * Discard everything & start again
	 */
	private void initBoard(int ncolours, int xsize, int ysize) {
		this.ncolours = ncolours;
		this.xsize = xsize;
		this.ysize = ysize;
		// Replaces all cells and tribe lists, so an Ant object still held elsewhere is no longer
		// recorded on this board.
		cells = new Cell[xsize][ysize];
		for (int x = 0; x < xsize; x++) {
			for (int y = 0; y < ysize; y++) {
				cells[x][y] = new Cell();
				// The outer ring is always obstacle and ants only stand on non-obstacle cells, so
				// every ant is at least one cell from the edge and its six neighbours from xmove
				// and ymove stay inside the array.
				cells[x][y].obstacle = x == 0 || y == 0 || x == xsize - 1
						|| y == ysize - 1;
				// One byte per colour; bits 0 to 5 are that colour's six scent markers.
				cells[x][y].scents = new byte[ncolours];
			}
		}

		// Index equals colour, so the list count must track ncolours; addColour grows both
		// together.
		antsByTribe = new ArrayList<List<Ant>>(ncolours);
		for (int c = 0; c < ncolours; c++)
			antsByTribe.add(new LinkedList<Ant>());
	}

	public int getXSize() {
		return xsize;
	}

	public int getYSize() {
		return ysize;
	}

	public boolean getObstacle(int x, int y) {
		return cells[x][y].obstacle;
	}

	/**
	 * The border of the world cannot be changed.
	 * 
	 * @pre (x>0,y>0),(x<xsize-1,y<ysize-1)
	 */
	public void setObstacle(int x, int y, boolean obs) {
		// Off-board and border cells are ignored without error, which is also what keeps the
		// loader's unchecked obstacle coordinates from throwing.
		if (x > 0 && y > 0 && x < xsize - 1 && y < ysize - 1)
			cells[x][y].obstacle = obs;
	}

	public int getFood(int x, int y) {
		return cells[x][y].food;
	}

	public void setFood(int x, int y, int amount) {
		cells[x][y].food = amount;
	}

	// Colours are numbered 0..this-1

	public int getNumberOfColours() {
		return ncolours;
	}

	public boolean getHome(int colour, int x, int y) {
		return cells[x][y].antHillColour == colour;
	}

	public int getHome(int x, int y) {
		return cells[x][y].antHillColour;
	}

	public void setHome(int colour, int x, int y) {
		if (colour <= this.getNumberOfColours())
			cells[x][y].antHillColour = colour;
	}

	public boolean getScent(int colour, int x, int y, int i) {
		// Only reorders the arguments into getScentSwapped's colour, i, x, y order.
		return getScentSwapped(colour, i, x, y);
	}

	/**
	 * Does not swap order of x,y!
	 */
	public boolean getScentSwapped(int colour, int i, int x, int y) {
		// Tests bit i of the colour's scent byte; a byte of 5 (binary 101) gives true for i = 0
		// and i = 2 and false for i = 1.
		return ((cells[x][y].scents[colour]) & (1 << i)) > 0;
	}

	public void setScent(int colour, int i, int x, int y, boolean scentVal) {
		// Touches only bit i and leaves the colour's other markers as they were; for i = 1 on a
		// byte of 5, setting gives 7 and clearing leaves 5.
		if (scentVal)
			cells[x][y].scents[colour] |= 1 << i;
		else
			cells[x][y].scents[colour] &= ~(1 << i);
	}

	public Ant getAnt(int x, int y) {
		// Stored in the world array as well as the indirect way
		return cells[x][y].ant;
	}

	/**
	 * Returns name of ant at specified position
	 * 
	 * @returns name of ant or null if ant does not exist
	 */
	public String getAntName(int x, int y) throws IndexOutOfBoundsException {
		Board.Ant ant = getAnt(x, y);
		if (ant == null)
			return null;
		String name = ant.getName();
		// An ant without a name yields an empty string, so null is reserved for an empty cell.
		return name == null ? "" : name;
	}

	/**
	 * Returns direction of ant at specified position
	 * 
	 * @returns direction of ant or null if ant does not exist
	 */
	public Integer getAntDirection(int x, int y)
			throws IndexOutOfBoundsException {
		Board.Ant ant = getAnt(x, y);
		// Autoboxing lets null stand for an empty cell; callers must check before unboxing.
		return ant != null ? ant.getDirection() : null;
	}

	/**
	 * Returns whether ant at specified position carries food
	 * 
	 * @returns whether ant carries food or null if ant does not exist
	 */
	public Boolean getAntHasFood(int x, int y) throws IndexOutOfBoundsException {
		Board.Ant ant = getAnt(x, y);
		return ant != null ? ant.hasFood() : null;
	}

	/**
	 * Returns colour of ant at specified position
	 * 
	 * @returns colour of ant or null if ant does not exist
	 */
	public Integer getAntColour(int x, int y) throws IndexOutOfBoundsException {
		Board.Ant ant = getAnt(x, y);
		return ant != null ? ant.getColour() : null;
	}

	public void addColour() {
		// Each cell's scent array is replaced by one a byte longer; existing colours keep their
		// bytes and the new colour starts with no scent.
		ncolours++;
		for (int x = 0; x < xsize; x++)
			for (int y = 0; y < ysize; y++) {
				byte[] oldscents = cells[x][y].scents;
				cells[x][y].scents = new byte[ncolours];
				for (int i = 0; i < ncolours - 1; i++)
					cells[x][y].scents[i] = oldscents[i];
				cells[x][y].scents[ncolours - 1] = 0;
			}
		antsByTribe.add(new LinkedList<Ant>());
	}

	protected List<Ant> getAnts(int colour) {
		// Returns the live tribe list, not a copy, so changes by the caller alter the board.
		return antsByTribe.get(colour);
	}

	public List<Ant> getAnts() {
		// A new list, so adding to or removing from it leaves the tribes unchanged, though the Ant
		// objects are the board's own; ants come grouped by ascending colour.
		List<Ant> allAnts = new LinkedList<Ant>();
		for (List<Ant> tribe : antsByTribe)
			allAnts.addAll(tribe);
		return allAnts;
	}

	public void removeAnt(Ant ant) {
		// Updates both records of the ant: its tribe list and the cell at its current position.
		antsByTribe.get(ant.colour).remove(ant);
		cells[ant.x][ant.y].ant = null;
	}

	/**
	 * Runs one step for each live ant, tribe by tribe in colour order and in list order within a
	 * tribe. Non-skip actions are packed with the position the ant had before acting, so
	 * makeActions can find it where it stood. Kills only set the dead flag during the pass and are
	 * removed afterwards, because removing from a list that a for-each loop is walking throws
	 * ConcurrentModificationException.
	 */
	public List<Integer> executeOneRound() {
		boolean needfuneral = false;
		List<Integer> actions = new LinkedList<Integer>();
		for (List<Ant> ants : antsByTribe) {
			for (Ant a : ants) {
				// An ant killed earlier this round by a walker of another tribe keeps its list
				// entry until the funeral but does not act.
				if (a.dead)
					continue;
				int x = a.getX();
				int y = a.getY();
				// doOneStep has already changed the board, so getX and getY below give the
				// position after any walk.
				int act = a.doOneStep();
				if (Action.getType(act) != Action.SKIP)
					actions.add(Action.pack(Action.getType(act), Action
							.getParam(act), x, y));

				// update ants
				if (Action.getType(act) == Action.WALK) {
					// suicide?
					// standing on point surrounded by foes
					int nfoes = 0;
					// Surround checks follow every WALK, even a blocked one, because doOneStep
					// returns the walk either way. The walker dies when five or more of its six
					// neighbours hold ants of any other colour, mixed tribes counting together.
					for (int d = 0; d < 6; d++) {
						Cell nd = cells[xmove(a.getX(), a.getY(), d)][ymove(a
								.getY(), d)];
						if (nd.ant != null && nd.ant.colour != a.colour)
							nfoes++;
					}
					// The dying walker leaves carried food as one unit on its cell; its DIE is
					// packed with its new position, after a WALK packed with the old one, so a
					// replay moves it first and then finds it there.
					if (nfoes >= 5) {
						if (a.hasFood)
							cells[a.getX()][a.getY()].food++;
						a.dead = true;
						needfuneral = true;
						actions.add(Action.pack(Action.DIE, 0, a.getX(), a
								.getY()));
					}

					// surround enemy ants
					for (int i = -1; i < 2; i++) {
						// Checks the three cells in front, at direction-1, direction and
						// direction+1, with +6 keeping the index non-negative; facing 0 gives 5, 0
						// and 1.
						int nx = xmove(a.getX(), a.getY(), (a.getDirection()
								+ i + 6) % 6);
						int ny = ymove(a.getY(), (a.getDirection() + i + 6) % 6);
						Cell nc = cells[nx][ny];
						if (nc.ant == null || nc.ant.colour == a.colour) // friend
							// or
							// empty
							continue;
						nfoes = 0;
						// Foes are counted against the victim's colour, so the walker and any
						// third tribe both count; the walker still occupies its cell here even if
						// it has just died.
						for (int d = 0; d < 6; d++) {
							Cell ncd = cells[xmove(nx, ny, d)][ymove(ny, d)];
							if (ncd.ant != null
									&& ncd.ant.colour != nc.ant.colour)
								nfoes++;
						}
						if (nfoes >= 5) { // kill them
							nc.ant.dead = true;
							needfuneral = true;
							if (nc.ant.hasFood)
								cells[nx][ny].food++;
							// The victim's cell is cleared at once, so later checks this round no
							// longer count it, while its list entry waits for the funeral.
							nc.ant = null;
							actions.add(Action.pack(Action.DIE, 0, nx, ny));
						}
					}
					// Cleared only after the surround loop, so a walker that dies still helps
					// surround the ants in front of it.
					if (a.dead)
						cells[a.getX()][a.getY()].ant = null;
				}
			}
		}

		// Dead ants are dropped through the iterator, the way to remove entries while walking a
		// LinkedList without ConcurrentModificationException.
		if (needfuneral) {
			for (List<Ant> ants : antsByTribe) {
				ListIterator<Ant> li = ants.listIterator();
				while (li.hasNext()) {
					Ant a = li.next();
					if (a.dead)
						li.remove();
				}
			}
		}

		return actions;
	}

	/**
	 * Checks every ant, not only walkers, killing each with five or more foreign neighbours and
	 * leaving its food on the cell; no actions are returned for replay.
	 */
	public void killSurroundedAnts() {
		// Pending deaths
		for (List<Ant> ants : antsByTribe)
			for (Ant a : ants) {
				// The order of suicide/murder is not specified.
				int nfoes = 0;
				for (int d = 0; d < 6; d++) {
					Cell nd = cells[xmove(a.getX(), a.getY(), d)][ymove(a
							.getY(), d)];
					if (nd.ant != null && nd.ant.colour != a.colour)
						nfoes++;
				}
				if (nfoes >= 5) {
					// The cell is cleared at once, so an ant killed earlier in this loop no longer
					// counts as a foe for ants checked later, and the outcome depends on tribe and
					// list order.
					cells[a.getX()][a.getY()].ant = null;
					if (a.hasFood)
						cells[a.getX()][a.getY()].food++;
					a.dead = true;
				}
			}
		// Dead ants leave the tribe lists only after the scan, for the same iteration reason as in
		// executeOneRound.
		for (List<Ant> ants : antsByTribe) {
			ListIterator<Ant> li = ants.listIterator();
			while (li.hasNext()) {
				Ant a = li.next();
				if (a.dead)
					li.remove();
			}
		}
	}

	/**
	 * Update the board with external actions.
	 */
	public void makeActions(List<Match.Action> actions) {
		for (Match.Action act : actions) {
			int x = act.x;
			int y = act.y;
			Ant a = this.getAnt(act.x, act.y);
			// An action whose cell has no ant is reported and skipped; the remaining actions are
			// still applied.
			if (a == null) {
				System.err.println("Something went horribly, horribly wrong!");
				continue;
			}
			switch (act.kind) {
			case Drop:
				if (a.hasFood) {
					a.hasFood = false;
					cells[x][y].food++;
				}
				break;
			case Pickup:
				if (cells[x][y].food > 0 && !a.hasFood) {
					a.hasFood = true;
					cells[x][y].food--;
				}
				break;
			case LeaveScent:
				// Markers 0 to 5 only; a larger param leaves the scent unchanged.
				if (act.param < 6)
					this.setScent(a.colour, act.param, x, y, true);
				break;
			case ClearScent:
				if (act.param < 6)
					this.setScent(a.colour, act.param, x, y, false);
				break;
			case Walk: {
				int x1 = xmove(x, y, a.direction);
				int y1 = ymove(y, a.direction);
				Cell c1 = cells[x1][y1];
				if (!c1.obstacle && c1.ant == null) {
					cells[x][y].ant = null;
					c1.ant = a;
					a.x = x1;
					a.y = y1;
				}
				break;
			}
			case Turn: {
				// Reduces the param into range before adding; facing 1 with param -2 gives (1 + -2
				// + 6) % 6 = 5.
				a.direction = (a.direction + act.param % 6 + 6) % 6;
				break;
			}
			case Die:
				// Carried food is left on the cell before the ant leaves both its tribe list and
				// the cell.
				if (a.hasFood())
					cells[x][y].food++;
				this.removeAnt(a);
				break;
			default:
				break;
			}
		}
	}

	// Work out the index of a cell in a given direction.
	public static int xmove(int x, int y, int d) {
		// Odd rows sit half a cell to the right, so diagonal moves shift x only on some rows. From
		// (4,2), an even row, north-west gives x 3 and north-east x 4; from (4,3), an odd row,
		// north-west gives x 4 and north-east x 5. Directions outside 0 to 5 leave x unchanged.
		switch (d) {
		case 0: // west
			x--;
			break;
		case 1: // north-west
			x -= (y + 1) % 2;
			break;
		case 2: // north-east
			x += y % 2;
			break;
		case 3: // east
			x++;
			break;
		case 4: // south-east
			x += y % 2;
			break;
		case 5: // south-west
			x -= (y + 1) % 2;
			break;
		}
		return x;
	}

	// north-west, north-east, south-east, south-west
	private static int ymoves[] = { 0, -1, -1, 0, 1, 1 };

	public static int ymove(int y, int d) {
		// A direction outside 0 to 5 throws ArrayIndexOutOfBoundsException, unlike xmove.
		return y + ymoves[d];
	}

	//
	// IO of world description
	//

	// (See end for parser and write)

	//
	//
	// Internal Bookkeeping
	//

	private int xsize, ysize;
	/**
	 * Must equal the number of tribe lists and the length of every cell's scent array; initBoard
	 * and addColour keep the three in step.
	 */
	private int ncolours = 0;
	/**
	 * Indexed [x][y]; each cell's ant reference mirrors that ant's own x and y.
	 */
	private Cell[][] cells;
	private ArrayList<List<Ant>> antsByTribe; // colour -> tribe

	// Thrown when an ant cannot be placed on the requested cell.
	public class ImpossibleAntPlacement extends Exception {
	}

	/**
	 * An ant bound to its enclosing board: its constructors place it in that board's cells and
	 * tribe lists, and it is the Sensor its brain reads when asked for the next action.
	 */
	public class Ant implements Sensor, AntClientToServer, Serializable {
		private String name = null;
		private Brain brain = brainFactory.createBrain();
		private int x = 0;
		private int y = 0;
		private int direction = 0;
		private boolean hasFood = false;
		private int colour = 0;
		/**
		 * Marks an ant killed during a round; it stays in its tribe list until the funeral pass
		 * removes it.
		 */
		private boolean dead = false; // aux space

		/**
		 * Add a new ant of the specified colour at a specific position.
		 */
		public Ant(int colour, int x, int y) throws ImpossibleAntPlacement {
			this.colour = colour;
			// Placed before it joins its tribe, so an ant that cannot be
			// placed is not listed.
			setPosition(x, y);
			antsByTribe.get(this.colour).add(this);
		}

		// Needed for cloning
		public Ant(Ant ant) throws ImpossibleAntPlacement {
			// Places the copy at the same coordinates on the enclosing board, which throws if that
			// cell is taken or is an obstacle.
			this(ant.colour, ant.x, ant.y);
			this.name = ant.name;
			// Cloned so the copy's brain state advances separately from the original's.
			this.brain = ant.brain.clone();
			this.direction = ant.direction;
			this.hasFood = ant.hasFood;
			this.dead = ant.dead;
		}

		/**
		 * Return brain.
		 */
		public Brain getBrain() {
			return brain;
		}

		/**
		 * Sets the name of the ant.
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Returns the name of the ant
		 */
		public String getName() {
			return name;
		}

		public String loadBrain(String src) {
			return brain.loadSrc(src);
		}

		public String getBrainSrc() {
			return brain.getSrc();
		}

		public void setColour(int colour) {
			// Out-of-range colours are ignored; otherwise the ant moves from its old tribe list to
			// the new one so list and colour agree.
			if (!(colour < 0 || colour >= getNumberOfColours())) {
				antsByTribe.get(this.colour).remove(this);
				this.colour = colour;
				antsByTribe.get(this.colour).add(this);
			}
		}

		public int getColour() {
			return colour;
		}

		public void setPosition(int x, int y) throws ImpossibleAntPlacement {
			// The ant's own current cell counts as occupied, so moving an ant to where it already
			// stands throws.
			if (x < 0 || x >= xsize || y < 0 || y >= ysize
					|| getObstacle(x, y) || getAnt(x, y) != null)
				throw new ImpossibleAntPlacement();
			this.x = x;
			this.y = y;
			// Scans the whole grid to clear any cell still pointing at this ant and point the
			// target cell at it, costing xsize*ysize per call.
			for (int i = 0; i < xsize; i++)
				for (int j = 0; j < ysize; j++) {
					if (cells[i][j].ant == this)
						cells[i][j].ant = null;
					if (i == this.x && j == this.y)
						cells[i][j].ant = this;
				}
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public void setDirection(int direction) {
			// Stored as given, without reduction to 0..5.
			this.direction = direction;
		}

		public int getDirection() {
			return direction;
		}

		private void setHasFood(boolean hasFood) {
			this.hasFood = hasFood;
		}

		public boolean hasFood() {
			return hasFood;
		}

		private int nextAction() {
			return brain.nextAction(this);
		}

		/**
		 * Asks the brain for an action, applies it to this board and returns it unchanged, so a
		 * returned WALK or PICKUP does not tell whether it had any effect. A walk is blocked by
		 * obstacles and other ants; the cell reference and the ant's coordinates change together.
		 */
		private int doOneStep() {
			// perform next action
			int act = nextAction();
			switch (Action.getType(act)) {
			case Action.DROP:
				if (hasFood) {
					hasFood = false;
					cells[x][y].food++;
				}
				break;
			case Action.LEAVESCENT:
				setScent(colour, Action.getParam(act), x, y, true);
				break;
			case Action.CLEARSCENT:
				setScent(colour, Action.getParam(act), x, y, false);
				break;
			case Action.WALK: {
				int x1 = xmove(x, y, direction);
				int y1 = ymove(y, direction);
				Cell c1 = cells[x1][y1];
				if (!c1.obstacle && c1.ant == null) {
					cells[x][y].ant = null;
					c1.ant = this;
					x = x1;
					y = y1;
				}
				break;
			}
			case Action.TURN:
				// Adds the param modulo 6; facing 4 with param 3 gives 1.
				direction = (direction + Action.getParam(act)) % 6;
				break;
			case Action.PICKUP:
				if (cells[x][y].food > 0 && !hasFood) {
					hasFood = true;
					cells[x][y].food--;
				}
				break;
			default:
				break;
			}
			return act;
		}

		/**
		 * Sensor backend
		 */
		public int sense(SenseWhere where, Sense kind, int arg) {
			// Here reads the ant's own cell; any other SenseWhere reads the cell it faces.
			Cell c = where == SenseWhere.Here ? cells[x][y] : cells[xmove(x, y,
					direction)][ymove(y, direction)];
			switch (kind) {
			case Food:
				// Capped at 5, so a cell with 12 units senses as 5.
				return Math.min(c.food, 5);
			case Friend:
				return c.ant != null && c.ant.colour == colour ? 1 : 0;
			case Foe:
				return c.ant != null && c.ant.colour != colour ? 1 : 0;
			case CarriesFood:
				return c.ant != null && c.ant.hasFood ? 1 : 0;
			case FoeScent: {
				boolean foeScent = false;
				// True if any of bits 0 to 5 is set for any colour other than the ant's own.
				for (int tid = 0; tid < getNumberOfColours(); tid++)
					if (tid == colour)
						continue;
					else
						for (int i = 0; i < 6; i++)
							foeScent |= (c.scents[tid] & (1 << i)) > 0;
				return foeScent ? 1 : 0;
			}
			case OwnScent:
				// Returns bit arg of the ant's own scent byte; with byte 5 and arg 2 it returns 1.
				return (c.scents[colour] >> arg) & 1;
			case Obstacle:
				return c.obstacle ? 1 : 0;
			case Home:
				return c.antHillColour == colour ? 1 : 0;
			case FoeHome:
				// A cell counts as a foe home only when its hill colour is non-negative and not
				// the ant's colour.
				return c.antHillColour != colour && c.antHillColour >= 0 ? 1
						: 0;
			}
			// Reached only for a Sense value not handled above; it logs and senses 0.
			System.err.println("Missing case.");
			return 0;
		}
	}

	//
	// IO
	//

	private boolean isOnBoard(int x, int y) {
		return x >= 0 && x < xsize && y >= 0 && y < ysize;
	}

	/**
	 * Replaces the current world with one read from the stream. A world element re-initialises the
	 * board with its size and no colours, so food, home, scent and ant elements must follow it or
	 * their positions fail the bounds check. Colours are added on demand up to the highest index
	 * met, and errors surface as SAXParseException with the document location.
	 */
	public void loadWorldXML(InputStream inStream) throws IOException,
			SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or fetch the external DTD
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			SAXParser saxParser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				// Set by the parser before element events, so error messages can carry the current
				// position.
				Locator loc = null;

				public void setDocumentLocator(Locator loc) {
					this.loc = loc;
				}

				public void startElement(String namespaceURI, String localName,
						String qName, Attributes atts) throws SAXException {
					if (qName.equals("world"))
						try {
							// A missing attribute passes null to the Integer constructor, which
							// throws NumberFormatException and is reported like a non-number.
							Integer newxs = new Integer(atts.getValue("xsize"));
							Integer newys = new Integer(atts.getValue("ysize"));
							if (newxs < 0 || newys < 0)
								throw new SAXParseException(
										"Attributes 'xsize' and 'ysize' "
												+ "must not be negative.", loc);
							// Discards anything read before this element, colours included.
							initBoard(0, newxs, newys);
						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'xsize' and " + " 'ysize' "
											+ "must be integers.", loc);
						}
					if (qName.equals("food"))
						try {
							Integer x = new Integer(atts.getValue("x"));
							Integer y = new Integer(atts.getValue("y"));
							Integer amount = new Integer(atts.getValue("amount"));
							if (!isOnBoard(x, y))
								throw new SAXParseException(
										"Position lies outside the world.", loc);
							setFood(x, y, amount);
						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'x', 'y' and 'amount' must be"
											+ " integers.", loc);
						}

					if (qName.equals("obstacle"))
						try {
							Integer x = new Integer(atts.getValue("x"));
							Integer y = new Integer(atts.getValue("y"));
							// No bounds check here: setObstacle ignores coordinates off the board
							// or on its border.
							setObstacle(x, y, true);
						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'x' and 'y' must be"
											+ " integers.", loc);
						}

					if (qName.equals("home"))
						try {
							Integer x = new Integer(atts.getValue("x"));
							Integer y = new Integer(atts.getValue("y"));
							Integer colour = new Integer(atts
									.getValue("colour"));
							if (!isOnBoard(x, y))
								throw new SAXParseException(
										"Position lies outside the world.", loc);
							if (colour < 0)
								throw new SAXParseException(
										"Attribute 'colour' must not be negative.",
										loc);
							// Grows the colour count until the index fits; colour 3 on a board
							// with 1 colour calls addColour three times.
							while (getNumberOfColours() <= colour)
								addColour();
							setHome(colour, x, y);
						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'x', 'y' and 'colour'"
											+ " must be integers.", loc);
						}

					if (qName.equals("scent"))
						try {
							Integer x = new Integer(atts.getValue("x"));
							Integer y = new Integer(atts.getValue("y"));
							Integer colour = new Integer(atts
									.getValue("colour"));
							if (!isOnBoard(x, y))
								throw new SAXParseException(
										"Position lies outside the world.", loc);
							if (colour < 0)
								throw new SAXParseException(
										"Attribute 'colour' must not be negative.",
										loc);
							while (getNumberOfColours() <= colour)
								addColour();
							for (int i = 0; i < 6; i++) {
								// The Boolean constructor yields true only for the text true in
								// any case, so a missing or other value clears that marker rather
								// than failing.
								Boolean typei = new Boolean(atts
										.getValue("type" + i));
								// All six markers are written, so a scent element replaces that
								// colour's byte in the cell completely.
								setScent(colour, i, x, y, typei);
							}
						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'x', 'y' and 'colour'"
											+ " must be integers, "
											+ "'type0', ..., 'type5' booleans."
											+ "", loc);
						}

					if (qName.equals("ant"))
						try {
							String typeId = atts.getValue("typeId");
							Integer x = new Integer(atts.getValue("x"));
							Integer y = new Integer(atts.getValue("y"));
							Integer dir = new Integer(atts.getValue("direction"));
							Boolean hasFood = new Boolean(atts
									.getValue("hasFood"));
							Integer colour = new Integer(atts
									.getValue("colour"));
							if (colour < 0)
								throw new SAXParseException(
										"Attribute 'colour' must not be negative.",
										loc);
							while (getNumberOfColours() <= colour)
								addColour();
							try {
								// Bounds are checked by the Ant constructor: off-board, obstacle
								// or occupied cells raise ImpossibleAntPlacement, which becomes a
								// parse error.
								Ant a = new Ant(colour, x, y);
								// Direction is taken as written, without reduction to 0..5.
								a.setDirection(dir);
								a.setHasFood(hasFood);
								a.setName(typeId);

								// Loaded ants get the placeholder brain
								// source "skip".
								a.loadBrain("skip");

							} catch (ImpossibleAntPlacement ex) {
								throw new SAXParseException(
										"Impossible to place ants as describled.",
										loc);
							}

						} catch (NumberFormatException e) {
							throw new SAXParseException(
									"Attributes 'x', 'y', 'dir', 'age',"
											+ " 'colour' must be integers"
											+ " and 'hasFood' must be "
											+ "a boolean value.", loc);
						}
				}
			};
			// Resetting before parsing means a file without a world element leaves an empty 0 by 0
			// board, not the previous contents.
			initBoard(0, 0, 0);
			saxParser.parse(inStream, handler);

		} catch (ParserConfigurationException e) {
			System.err.println("Cannot configure SAX parser.");
			// A parser that cannot be configured ends the whole process instead of throwing to the
			// caller.
			System.exit(1);
		}
	}

	/**
	 * Writes the world in the form loadWorldXML reads: a world element with the size, then for
	 * each cell in x-major order its obstacle, its food if positive and, per colour, its home, its
	 * scent and that colour's ants there. Brains and dead flags are not written, so reloaded ants
	 * get the skip brain. Closing the event writer leaves outStream open for the caller.
	 */
	public void saveWorldXML(OutputStream outStream) throws XMLStreamException {
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		XMLEventWriter eventWriter = outputFactory
				.createXMLEventWriter(outStream);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		// One newline event reused between elements so the file has one element per line.
		XMLEvent end = eventFactory.createCharacters("\n");
		StartDocument startDocument = eventFactory.createStartDocument();
		eventWriter.add(startDocument);
		eventWriter.add(end);
		eventWriter
				.add(eventFactory
						.createDTD("<!DOCTYPE"
								+ " world SYSTEM \"http://www.course.example/"
								+ "antworld.dtd\">"));
		eventWriter.add(end);

		Attribute attrsArray[] = {
				eventFactory.createAttribute("xsize", "" + xsize),
				eventFactory.createAttribute("ysize", "" + ysize) };
		eventWriter.add(eventFactory.createStartElement("", "", "world",
				Arrays.asList(attrsArray).iterator(), null));
		eventWriter.add(end);

		for (int x = 0; x < xsize; x++)
			for (int y = 0; y < ysize; y++) {
				// Border cells are obstacles too and are written as such; on reload setObstacle
				// ignores them and initBoard recreates them.
				if (getObstacle(x, y)) {
					Attribute attrsArray1[] = {
							eventFactory.createAttribute("x", "" + x),
							eventFactory.createAttribute("y", "" + y) };
					eventWriter.add(eventFactory.createStartElement("", "",
							"obstacle", Arrays.asList(attrsArray1).iterator(),
							null));
					eventWriter.add(eventFactory.createEndElement("", "",
							"obstacle"));
					eventWriter.add(end);
				}
				if (getFood(x, y) > 0) {
					Attribute attrsArray1[] = {
							eventFactory.createAttribute("x", "" + x),
							eventFactory.createAttribute("y", "" + y),
							eventFactory.createAttribute("amount", ""
									+ getFood(x, y)) };
					eventWriter.add(eventFactory.createStartElement("", "",
							"food", Arrays.asList(attrsArray1).iterator(), null));
					eventWriter.add(eventFactory.createEndElement("", "", "food"));
					eventWriter.add(end);
				}
				for (int colour = 0; colour < getNumberOfColours(); colour++) {

					if (getHome(colour, x, y)) {
						Attribute attrsArray1[] = {
								eventFactory.createAttribute("x", "" + x),
								eventFactory.createAttribute("y", "" + y),
								eventFactory.createAttribute("colour", ""
										+ colour) };
						eventWriter.add(eventFactory.createStartElement("", "",
								"home", Arrays.asList(attrsArray1).iterator(),
								null));
						eventWriter.add(eventFactory.createEndElement("", "",
								"home"));
						eventWriter.add(end);
					}
					// Built for every cell and colour but written only when at least one marker is
					// set.
					List<Attribute> attrs = new LinkedList<Attribute>();
					attrs.add(eventFactory.createAttribute("x", "" + x));
					attrs.add(eventFactory.createAttribute("y", "" + y));
					attrs.add(eventFactory.createAttribute("colour", ""
							+ colour));
					boolean scent = false;
					for (int i = 0; i < 6; i++) {
						attrs.add(eventFactory.createAttribute("type" + i, ""
								+ getScentSwapped(colour, i, x, y)));
						scent |= getScentSwapped(colour, i, x, y);
					}
					if (scent) {
						eventWriter.add(eventFactory.createStartElement("", "",
								"scent", attrs.iterator(), null));
						eventWriter.add(eventFactory.createEndElement("", "",
								"scent"));
						eventWriter.add(end);
					}

					// Scans the whole tribe for each cell, so saving costs cells times ants.
					for (Ant a : getAnts(colour))
						if (a.x == x && a.y == y) {
							Attribute attrsArray1[] = {
									eventFactory.createAttribute("x", "" + x),
									eventFactory.createAttribute("y", "" + y),
									eventFactory.createAttribute("colour", ""
											+ colour),
									eventFactory
											.createAttribute(
													"typeId",
													a.getName() == null ? "null"
															: a.getName()),
									eventFactory.createAttribute("direction",
											"" + a.direction),
									eventFactory.createAttribute("hasFood", ""
											+ a.hasFood) };
							eventWriter
									.add(eventFactory
											.createStartElement("", "", "ant",
													Arrays.asList(attrsArray1)
															.iterator(), null));
							eventWriter.add(eventFactory.createEndElement("",
									"", "ant"));
							eventWriter.add(end);

						}

				}
			}
		eventWriter.add(eventFactory.createEndElement("", "", "world"));
		eventWriter.add(end);
		eventWriter.add(eventFactory.createEndDocument());
		eventWriter.close();
	}
}
