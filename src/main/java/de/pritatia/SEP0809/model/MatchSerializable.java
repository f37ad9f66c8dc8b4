package de.pritatia.SEP0809.model;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.model.antbrain.BrainFactory;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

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
 * A serializable implementation of a match. This class offers efficient forward
 * access to a match.
 * <p>
 * Please use this class with a write-once-read-often strategy. Otherwise all speedups
 * obtained by its cache and background computation features will be lost.
 */
public class MatchSerializable implements Match, Serializable {
	
	/**
	 * necessary for the interface {@link Serializable}
	 */
	private static final long serialVersionUID = 1L;
	
	private final String name;
	private Board startBoard;
	private final int nrounds;
	private final List<TribeDescr> tribes;
	
	/**
	 * The accumulated final food amount of the tribes.
	 * The list is indexed by the same indices as <code>tribes</code>.
	 */
	private List<Integer> finalFoodAmound = null;
	
	/**
	 * The distance in number of rounds between two saved board states in the cache.
	 */
	private final int intervalLength;
	
	/**
	 * The board containing the current state or a state before the current round.
	 */
	private transient Board cursor;
	
	/**
	 * The round the cursor points to.
	 */
	private transient int cursorRound;
	
	/**
	 * The cache contains a board in regular intervals.
	 */
	private transient Board[] cache;
	
	private static final int NUMBER_OF_INTERVALS = 40;
	private static final int MIN_INTERVAL_LENGTH = 2500;
	
	public MatchSerializable(Board startBoard, int nrounds, List<String> tribeNames,
			List<List<? extends AntClientToServer>> antsInTribe)
			throws Board.ImpossibleAntPlacement {
		this (startBoard, nrounds, makeTribeDescr(tribeNames, antsInTribe));
	}
	
	public MatchSerializable(String name, Board startBoard, int nrounds, List<String> tribeNames,
			List<List<? extends AntClientToServer>> antsInTribe)
			throws Board.ImpossibleAntPlacement {
		this (name, startBoard, nrounds, makeTribeDescr(tribeNames, antsInTribe));
	}
	
	public MatchSerializable(Board startBoard, int nrounds, List<TribeDescr> tribes)
			throws Board.ImpossibleAntPlacement {
		this (null, startBoard, nrounds, tribes);
	}
	
	/**
	 * Constructs a new serializable match.
	 */
	public MatchSerializable(String name, Board startBoard,
			int nrounds, List<TribeDescr> tribes)
			throws Board.ImpossibleAntPlacement {
		this.name = name;
		this.startBoard = startBoard.clone();
		this.nrounds = nrounds;
		this.tribes = tribes;
		
		this.intervalLength = Math.max(MIN_INTERVAL_LENGTH, nrounds/NUMBER_OF_INTERVALS);
		
		// Remove all the ants given by 'startBoard's ant list.
		for (Board.Ant a: this.startBoard.getAnts()) {
			this.startBoard.removeAnt(a);
		}
		
		// place ants on board
		for (int c = 0; c < tribes.size(); c++) {
			Point p = findHillCenter(this.startBoard, c);
			if (p != null) {
				placeAntsOnHill(this.startBoard, p, c, tribes.get(c));
			}
		}
		
		initComputationState();
	}
	
	public String getName() {
		return name;
	}

	public Board getStartBoard() {
		return startBoard.clone();
	}

	public String[] getTribeNames() {
		String[] names = new String[tribes.size()];
		for(int i=0; i<tribes.size(); i++) {
			names[i] = tribes.get(i).getName();
		}
		return names;
	}

	public synchronized int getNumberOfRounds() {
		return nrounds;
	}

	public synchronized Board getBoardBeforeRound(int round) {
		if (round < 0 || round > nrounds) {return null;}
		moveCursor(round);
		return cursor.clone();
	}

	public synchronized List<Action> getActionsInRoundList(int round) {
		if (round < 0 || round >= nrounds) {throw new IndexOutOfBoundsException();}
		moveCursor(round);
		List<Integer> intactions = cursor.executeOneRound();
		++cursorRound;
		updateCacheAfterCursorMovement();
		List<Action> actions = new ArrayList<Action>(intactions.size());
		for (int i=0; i<intactions.size(); i++) {
			actions.add(de.pritatia.SEP0809.model.antbrain.Action.getAction(intactions.get(i)));
		}
		return actions;
	}

	public synchronized Action[] getActionsInRound(int round) {
		return getActionsInRoundList(round).toArray(new Action[0]);
	}

	public synchronized Action[][] getActionsInRounds(int startround, int nrounds) {
		if (startround < 0 || nrounds < 0 || startround+nrounds > this.nrounds) {throw new IndexOutOfBoundsException();}
		Action[][] actions = new Action[nrounds][];
		for (int i=0; i<nrounds; i++) {
			actions[i] = getActionsInRoundList(startround+i).toArray(new Action[0]);
		}
		return actions;
	}
	
	public synchronized void computeFinalAmountOfFood() {
		if (tribes.size() > 0) {getFinalAmountOfFood(tribes.get(0).getName());}
	}
	
	public synchronized int getFinalAmountOfFood(String tribeName) {
		int colour=0;
		for (; colour<tribes.size(); colour++) {
			if (tribes.get(colour).getName().equals(tribeName)) {break;}
		}
		if (colour == tribes.size()) {return 0;}
		
		// Is final amount of food already computed?
		if (finalFoodAmound == null) {
			// Compute final amount of food
			finalFoodAmound = new ArrayList<Integer>(tribes.size());
			for(int i=0; i<tribes.size(); i++) {
				finalFoodAmound.add(0);
			}
			Board finalBoard = getBoardBeforeRound(nrounds);
			for(int x=0; x<finalBoard.getXSize(); x++) {
				for(int y=0; y<finalBoard.getYSize(); y++) {
					for(int i=0; i<tribes.size(); i++) {
						if (finalBoard.getHome(i, x, y)) {
							finalFoodAmound.set(i, finalFoodAmound.get(i)+finalBoard.getFood(x, y));
						}
					}
				}
			}
		}
		return finalFoodAmound.get(colour);
	}
	
	/**
	 * Starts a background computation thread to fill the entire cache, which ensures
	 * favorable access patterns in the following.
	 */
	public void startBackgroundComputation() {
		Runnable worker = new Runnable() {
			public void run() {
				Board b = startBoard.clone();
				for (int i=0; i<nrounds; i++) {
					if (i > 0 && i % intervalLength == 0) {
						synchronized (MatchSerializable.this) {
							cache[i/intervalLength] = b.clone();
						}
					}
					b.executeOneRound();
				}
			}
		};
		new Thread(worker).start();
	}
	
	/**
	 * Initializes the match computation state.
	 */
	private synchronized void initComputationState() {
		cursor = startBoard.clone();
		cursorRound = 0;
		cache = new Board[nrounds/intervalLength + 1];
		cache[0] = startBoard;
	}
	
	/**
	 * Moves the board cursor to the given round (<round>).
	 * @param round the round to move to
	 */
	private synchronized void moveCursor(int round) {
		if (cursorRound > round) {
			int i = round/intervalLength;
			while (cache[i] == null) {--i;}
			cursor = cache[i].clone();
			cursorRound = i*intervalLength;
		}
		while (cursorRound < round) {
			updateCacheAfterCursorMovement();
			cursor.executeOneRound();
			++cursorRound;
		}
	}
	
	/**
	 * Caches a copy of the cursor's board if the cursor round lies on an
	 * interval boundary and that slot is not cached yet.
	 */
	private synchronized void updateCacheAfterCursorMovement() {
		if (cursorRound % intervalLength == 0 && cache[cursorRound/intervalLength] == null) {
			cache[cursorRound/intervalLength] = cursor.clone();
		}
	}
	
	/**
	 * Creates and returns a list of tribe descriptions by combining the given
	 * lists names and ants. This list is in the same order as the tribe names.
	 */
	private static List<TribeDescr> makeTribeDescr(List<String> tribeNames,
			List<List<? extends AntClientToServer>> antsInTribe) {
		List<TribeDescr> tribes = new LinkedList<TribeDescr>();
		Iterator<String> iNames = tribeNames.iterator();
		Iterator<List<? extends AntClientToServer>> iAntLists = antsInTribe.iterator();
		while (iNames.hasNext() || iAntLists.hasNext()) {
			String name = (iNames.hasNext()) ? iNames.next():"";
			List<? extends AntClientToServer> ants = (iAntLists.hasNext())
			? iAntLists.next() : new LinkedList<AntClientToServer>();
			List<AntDescr> antDescrs = new LinkedList<AntDescr>();
			for (AntClientToServer a: ants) {
				antDescrs.add(new AntDescr(a));
			}
			tribes.add(new TribeDescr(name, antDescrs));
		}
		return tribes;
	}
	
	/**
	 * Moves the point p in the direction d on the graph of a hexagonal
	 * tessellation.
	 */
	private void move(Point p, int d) {
		int y0 = p.y;
		p.y = Board.ymove(y0, d);
		p.x = Board.xmove(p.x, y0, d);
	}
	
	/**
	 * Finds the center of the hill of colour 'colour'.
	 * @return the center or null, if no hill of this colour exists
	 */
	private Point findHillCenter(Board board, int colour) {
		int diam = 0;
		for (int y = 0; y < board.getYSize(); y++) {
			for (int x = 0; x < board.getXSize(); x++) {
				while (x < board.getXSize() && y < board.getYSize()
						&& board.getHome(colour, x, y)) {
					// Go one tile south
					int y0 = y;
					y = Board.ymove(y0, 4);
					x = Board.xmove(x, y0, 4);
					diam++;
				}
				if (diam > 0) { // home of correct colour found
					// Go north to get to the center
					for (int i = 0; i < (diam-1)/2+1; i++) {
						int y0 = y;
						y = Board.ymove(y0, 1);
						x = Board.xmove(x, y0, 1);
					}
					return new Point(x, y);
				}
			}
		}
		return null;
	}
	
	/**
	 * Places the given ants around the given centre, forming rings of
	 * increasing radius, as long as the cells belong to the hill.
	 */
	private void placeAntsOnHill(Board board, Point center, int colour,
			TribeDescr tribe) throws Board.ImpossibleAntPlacement {
		int placed = 0;
		int radius = 0; // current radius of the ring
		nextRing: while (true) {
			Point p = new Point(center.x-radius, center.y);// start placing west of the centre
			int d = 2; // direction to go around the ring
			int ring = 0; // ant number in the ring
			while (p.x >=0 && p.x < board.getXSize()
					&& p.y >=0 && p.y < board.getYSize()
					&& board.getHome(colour, p.x, p.y)
					&& placed < tribe.getAntDescrs().size()) {
				AntDescr antdescr = tribe.getAntDescrs().get(placed);
				Board.Ant ant = board.new Ant(colour, p.x, p.y);
				ant.setDirection(antdescr.getDirection());
				ant.setName(antdescr.getName());
				ant.loadBrain(antdescr.getBrainSrc());
				ant.getBrain().setRandomSeed(antdescr.getSeed());
				++placed;
				move(p, d);
				++ring;
				// decide to which direction to go around the ring
				if (radius > 0 && ring % radius == 0) {
					d = (d+1) % 6; // turn to the next direction
				}
				if (ring >= 6*radius) {
					++radius;
					continue nextRing; // fill next ring
				}
			}
			return;
		}
	}
	
	/**
	 * Saves this serializable object.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
	}
	
	/**
	 * Loads a serialized match and reinitializes its computation state.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		initComputationState();
	}
	
	/**
	 * Loads a {@link Match}'s definition from an XML file according to the ant-championship's DTD.
	 * @param inStream the {@link InputStream} from which is read
	 */
	public static MatchSerializable loadXML(InputStream inStream) throws IOException, SAXException,
	Board.ImpossibleAntPlacement {
		// Parsed values
		final List<TribeDescr> tribes = new ArrayList<TribeDescr>();
		final List<Integer> scores = new ArrayList<Integer>();
		final Board[] board = new Board[1];
		final int[] nrounds = new int[1];
		final String[] matchname = new String[1];
		// DefaultHandler for SAX parser.
		DefaultHandler handler = new DefaultHandler() {
			// The document locator is used to determine the current line number.
			Locator loc = null;
			// Current tribe's name
			String currentTribeName = null;
			// Current list of current tribe's ants
			List<AntDescr> currentTribeAnts = null;
			
			// Helpful variables so that the data of an ant is known until it was parsed completely
			String lastantName = null;
			int lastantDirection = 0;
			long lastantSeed = 0L;
			String brainFragment = "";
			
			@Override
			public void setDocumentLocator (Locator loc) {
				this.loc = loc;
			}
			
			@Override
			public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) throws SAXException {
				// Read out the values of the current element (e.g. attributes)
				
				// If <match> element found, read 'name' and 'nrounds' attributes
				if (qName.equals("match")) {
					try {
						matchname[0] = atts.getValue("name");
						nrounds[0] = new Integer(atts.getValue("nrounds"));
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attribute \'nrounds\' be an integer.", loc);
					}
				}
				
				// If <board> element found, init board with size
				if (qName.equals("board")) {
					try {
						Integer newxs = new Integer(atts.getValue("xsize"));
						Integer newys = new Integer(atts.getValue("ysize"));
						board[0] = new Board(BrainFactory.getBrainDebugFactory(), 2,
								newxs, newys);
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'xsize\' and "
								+ " \'ysize\' must be integers.", loc);
					}
				}
				
				// If <food> element found, read x, y and amount
				if (qName.equals("food")) {
					try {
						Integer x = new Integer(atts.getValue("x"));
						Integer y = new Integer(atts.getValue("y"));
						Integer amount = new Integer(atts.getValue("amount"));
						board[0].setFood(x, y, amount);
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'x\', \'y\' and"
								+ " \'amount\' must be integers.", loc);
					} catch (NullPointerException e) {}
					// Missing "amount" attribute is not a critical error.
				}
				
				// If <obstacle> element found, read x and y
				if (qName.equals("obstacle")) {
					try {
						Integer x = new Integer(atts.getValue("x"));
						Integer y = new Integer(atts.getValue("y"));
						board[0].setObstacle(x, y, true);
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'x\' and \'y\'"
								+ " must be integers.", loc);
					} catch (NullPointerException e) {/* do nothing */}
				}
				
				// If <home> element found, read x, y and colour
				if (qName.equals("home")) {
					try {
						Integer x = new Integer(atts.getValue("x"));
						Integer y = new Integer(atts.getValue("y"));
						Integer colour = new Integer(atts.getValue("colour"));
						while (board[0].getNumberOfColours() <= colour)
							board[0].addColour();
						board[0].setHome(colour, x, y);
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'x\', \'y\' and"
								+ " \'colour\' must be integers.", loc);
					} catch (NullPointerException e) {
						// Missing "colour" attribute is not a critical error
					}
				}
				
				// If <scent> element found, read x, y, colour and type0 .. type5
				if (qName.equals("scent")) {
					try {
						Integer x = new Integer(atts.getValue("x"));
						Integer y = new Integer(atts.getValue("y"));
						Integer colour = new Integer(atts.getValue("colour"));
						while (board[0].getNumberOfColours() <= colour)
							board[0].addColour();
						for (int i=0; i<6; i++) {
							Boolean typei = new Boolean(atts.getValue("type"+i));
							board[0].setScent(colour, i, x, y, typei);
						}
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'x\', \'y\' and"
								+ " \'colour\' must be integers, \'type0\', ..., "
								+ "\'type5\' booleans.", loc);
					} catch (NullPointerException e) {/* ok, does happen */}
				}
				
				// If <tribe> element found, read name, new list of ants and (score)
				if (qName.equals("tribe")) {
					try {
						currentTribeName = atts.getValue("name");
						currentTribeAnts = new LinkedList<AntDescr>();
						try {
							Integer score = new Integer(atts.getValue("score"));
							scores.add(score);
						} catch (NullPointerException e) {/* no score */}
						catch (NumberFormatException e) {/* invalid score is ignored */}
					} catch (NullPointerException e) {/* do nothing */}
				}
				
				// If <ant> element found, read name, direction, seed 
				if (qName.equals("ant")) {
					try {
						lastantName = atts.getValue("name");
						lastantDirection = new Integer(atts.getValue("direction"));
						lastantSeed = new Long(atts.getValue("seed"));
						brainFragment = "";
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'direction\' and"
								+ " \'seed\' must be integers.", loc);
					} catch (NullPointerException e) {/* ok, will happen */}
				}
				
				// If <obstacle> element found, read x and y
				if (qName.equals("obstacle")) {
					try {
						Integer x = new Integer(atts.getValue("x"));
						Integer y = new Integer(atts.getValue("y"));
						board[0].setObstacle(x, y, true);
					} catch (NumberFormatException e) {
						throw new SAXParseException("Attributes \'x\' and \'y\'"
								+ " must be integers.", loc);
					} catch (NullPointerException e) {/* ok, does happen */}
				}
			}
			
			@Override
			public void characters(char[] buf, int offset, int len) {
				// Read the brain source code inside <ant> element
				brainFragment += new String(buf, offset, len);
			}
			
			@Override
			public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
				// If an </ant> is encountered, the brain source code is completely parsed,
				// so the ant is finally constructed and can be added to the list of ants.
				if (qName.equals("ant")) {
					if (currentTribeAnts == null)
						throw new SAXParseException("Element 'ant' must lie inside 'tribe'.", loc);
					currentTribeAnts.add(new AntDescr(lastantName, lastantDirection, brainFragment, lastantSeed));
					brainFragment = "";
				}
				// If </tribe> encountered, the tribe can be added to the list of tribes
				if (qName.equals("tribe")) {
					if (currentTribeName != null && currentTribeAnts != null) {
						tribes.add(new TribeDescr(currentTribeName, currentTribeAnts));
					}
					currentTribeName = null;
					currentTribeAnts = null;
				}
			}
			
			
			@Override
			public void error(SAXParseException e) throws SAXException {
				System.err.println("Parse error in line " + e.getLineNumber() + "\n" + e);
				throw e;
			}
			
			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				System.err.println("Parse error in line " + e.getLineNumber() + "\n" + e);
				throw e;
			}
			
		};
		
		SAXParserFactory factory;
		SAXParser saxParser;
		try {
			factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// Do not resolve external entities or fetch the external DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			saxParser.parse(inStream, handler);
			MatchSerializable match = new MatchSerializable(matchname[0], board[0], nrounds[0], tribes);
			if(scores.size() == tribes.size()) {
				match.finalFoodAmound = scores;
			}
			return match;
		} catch (ParserConfigurationException e) {
			System.err.println("Cannot configure SAX parser.");
			System.exit(-1);
			return null;
		}
	}
	
	public synchronized void saveXML(OutputStream outStream) throws XMLStreamException {
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        XMLEventWriter eventWriter = outputFactory.createXMLEventWriter(outStream);
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();
        XMLEvent end = eventFactory.createCharacters("\n");
        
        // Write out the start document event
        StartDocument startDocument = eventFactory.createStartDocument();
        eventWriter.add(startDocument);
        eventWriter.add(end);
        
        //Write DTD
        eventWriter.add(eventFactory.createDTD("<!DOCTYPE match SYSTEM \"http://match.example/match.dtd\">"));
        eventWriter.add(end);
        
        //Write match info
        Attribute[] matchAttrs = {
        		eventFactory.createAttribute("name", ""+name),
        		eventFactory.createAttribute("nrounds", ""+nrounds)
        		}; 
        eventWriter.add(eventFactory.createStartElement("", "", "match", Arrays.asList(matchAttrs).iterator(), null));
        eventWriter.add(end);
        
        //Write board
        Attribute[] boardAttrs = {
        		eventFactory.createAttribute("xsize", ""+startBoard.getXSize()),
        		eventFactory.createAttribute("ysize", ""+startBoard.getYSize())
        		}; 
        eventWriter.add(eventFactory.createStartElement("", "", "board", Arrays.asList(boardAttrs).iterator(), null));
        eventWriter.add(end);
        for(int x=0; x<startBoard.getXSize(); x++) {
        	for(int y=0; y<startBoard.getYSize(); y++) {
        		if (x>0 && x<startBoard.getXSize()-1 && y>0 && y<startBoard.getYSize()-1
        				&& startBoard.getObstacle(x, y)) {
        			Attribute[] cellAttrs = {
        					eventFactory.createAttribute("x", ""+x),
        	        		eventFactory.createAttribute("y", ""+y)
        	        		}; 
        	        eventWriter.add(eventFactory.createStartElement("", "", "obstacle", Arrays.asList(cellAttrs).iterator(), null));
        	        eventWriter.add(eventFactory.createEndElement("", "", "obstacle"));
        	        eventWriter.add(end);
        		}
        		if (startBoard.getFood(x, y) > 0) {
        			Attribute[] cellAttrs = {
        					eventFactory.createAttribute("x", ""+x),
        	        		eventFactory.createAttribute("y", ""+y),
        	        		eventFactory.createAttribute("amount", ""+startBoard.getFood(x, y))
        	        		}; 
        	        eventWriter.add(eventFactory.createStartElement("", "", "food", Arrays.asList(cellAttrs).iterator(), null));
        	        eventWriter.add(eventFactory.createEndElement("", "", "food"));
        	        eventWriter.add(end);
        		}
        		for(int colour=0; colour<startBoard.getNumberOfColours(); colour++) {
	        		if (startBoard.getHome(colour, x, y)) {
	        			Attribute[] cellAttrs = {
	        					eventFactory.createAttribute("x", ""+x),
	        	        		eventFactory.createAttribute("y", ""+y),
	        	        		eventFactory.createAttribute("colour", ""+colour)
	        	        		}; 
	        	        eventWriter.add(eventFactory.createStartElement("", "", "home", Arrays.asList(cellAttrs).iterator(), null));
	        	        eventWriter.add(eventFactory.createEndElement("", "", "home"));
	        	        eventWriter.add(end);
	        		}
	        		List<Attribute> attrs = new LinkedList<Attribute>();
					attrs.add(eventFactory.createAttribute("x", ""+x));
					attrs.add(eventFactory.createAttribute("y", ""+y));
					attrs.add(eventFactory.createAttribute("colour", ""+colour));
					boolean scent = false;
					for(int i=0; i<6; i++) { // write all six scent types
						attrs.add(eventFactory.createAttribute("type"+i, ""+startBoard.getScentSwapped(colour, i, x, y)));
						scent |= startBoard.getScentSwapped(colour, i, x, y);
					}
	        		if (scent) {
	        			eventWriter.add(eventFactory.createStartElement("", "", "scent", attrs.iterator(), null));
	        	        eventWriter.add(eventFactory.createEndElement("", "", "scent"));
	        	        eventWriter.add(end);
	        		}
        		}
        	}
        }
        eventWriter.add(eventFactory.createEndElement("", "", "board"));
        eventWriter.add(end);
        
        //Write tribes
        for(TribeDescr td: tribes) {
        	List<Attribute> attrs = new LinkedList<Attribute>();
			attrs.add(eventFactory.createAttribute("name", "" + td.getName()));
			if (finalFoodAmound != null) {
				attrs.add(eventFactory.createAttribute("score", "" + getFinalAmountOfFood(td.getName())));
			}
	        eventWriter.add(eventFactory.createStartElement("", "", "tribe", attrs.iterator(), null));
	        eventWriter.add(end);
	        
	        //Write ants
	        for(AntDescr ad: td.getAntDescrs()) {
	        	Attribute[] antAttrs = {
	        			eventFactory.createAttribute("name", ad.getName()),
	        			eventFactory.createAttribute("direction", ""+ad.getDirection()),
	        			eventFactory.createAttribute("seed", ""+ad.getSeed())
	        	}; 
	        	eventWriter.add(eventFactory.createStartElement("", "", "ant", Arrays.asList(antAttrs).iterator(), null));
		        eventWriter.add(end);
		        eventWriter.add(eventFactory.createCData(ad.getBrainSrc()));
	        	eventWriter.add(eventFactory.createEndElement("", "", "ant"));
	            eventWriter.add(end);
	        }
	        
	        eventWriter.add(eventFactory.createEndElement("", "", "tribe"));
            eventWriter.add(end);
        }
        
        eventWriter.add(eventFactory.createEndElement("", "", "match"));
        eventWriter.add(end);
        eventWriter.add(eventFactory.createEndDocument());
        eventWriter.close();
	}
}
