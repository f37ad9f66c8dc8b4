package de.pritatia.SEP0809.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Beschreibung eines Stammes. Bestehend aus Stammesnamen und Liste von
 * Ameisenbeschreibungen.
 * 
 */
public class TribeDescr implements Serializable {
	/**
	 * Konstruktor
	 * 
	 * @param name
	 *            Stammesname
	 * @param ants
	 *            Ameisenbeschreibungen
	 * @throws NullPointerException
	 *             falls ein Argument "null" ist
	 */
	public TribeDescr(String name, List<AntDescr> ants) {
		// Both fields are final and never null after construction. The list is stored as passed,
		// not copied, so later changes by the caller show up here.
		if (name == null || ants == null)
			throw new NullPointerException();
		this.name = name;
		this.ants = ants;
	}

	/** Gibt den Namen dieser Stammesbeschreibung zurück. */
	public String getName() {
		return name;
	}

	/** Gibt die Liste der Ameisenbeschreibungen dieses Stammes zurück. */
	public List<AntDescr> getAntDescrs() {
		return ants;
	}

	/**
	 * Liest eine XML-Datei mit einer Stammesbeschreibung ein und gibt das
	 * entsprechende Objekt zurück. Falls die Quelle nicht auf eine korrekte
	 * XML-Datei mit Stammesbeschreibung verweist, wird eine Fehlermeldung
	 * ausgegeben und das Programm beendet.
	 * 
	 * @throws IOException
	 *             bei Lese-Fehlern
	 * @throws SAXException
	 *             bei Fehlern in der XML-Datei
	 */
	public static TribeDescr loadXML(InputStream inStream) throws IOException,
			SAXException {
		// A one-element array, because the anonymous handler can only write through an effectively
		// final local. It stays null unless the end of a "tribe" element is reached with a name
		// and a list.
		final TribeDescr[] result = new TribeDescr[1]; // Rückgabeobjekt

		// Handler für SAX-Ereignisse definieren:
		DefaultHandler handler = new DefaultHandler() {
			Locator loc = null; // aktuelle Position im Quelltext
			String tribeName = null; // temporärer Stammesname
			List<AntDescr> currentTribeAnts = null; // temporäre Ameisenliste
			String lastantName = null; // temporärer Ameisenname
			int lastantDirection = 0; // Ausrichtung
			Random rand = new Random(); // Zufallszahlengenerator
			String brainFragment = ""; // temporärer Hirnquellcode

			/* Ereignis: Anfang des Quelltextes */
			@Override
			public void setDocumentLocator(Locator loc) {
				this.loc = loc;
			}

			/* Ereignis: Anfangstag */
			@Override
			public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) throws SAXException {

				/* Nur die Ereignisse für relevante Tags interessieren uns */
				/*
				 * "tribe": Merkt sich darin enhaltenen "name", aktualisiert
				 * currentTribeAnts
				 */
				if (qName.equals("tribe")) {
					try {
						tribeName = atts.getValue("name");
						// Each "tribe" start begins a fresh list. If there are several tribe
						// elements, the last one to close overwrites result[0].
						currentTribeAnts = new LinkedList<AntDescr>();
					} catch (NumberFormatException e) {
					} catch (NullPointerException e) {
					}
				}
				/*
				 * "ant": Merkt sich "name", "direction", initialisiert brain,
				 * schlägt ungültiges Format an
				 */
				if (qName.equals("ant")) {
					try {
						lastantName = atts.getValue("name");
						// A non-integer direction aborts parsing with a SAXParseException that
						// carries the locator's position.
						lastantDirection = new Integer(atts
								.getValue("direction"));
						// Resets the text buffer, so character data seen before this ant is not
						// taken into its brain source.
						brainFragment = "";
					} catch (NumberFormatException e) {
						throw new SAXParseException(
								"Attribute 'direction' must be an integer.", loc);
					} catch (NullPointerException e) {
					}
				}
			}

			/* Ereignis: Zeichendaten innerhalb eines Elementes */
			@Override
			public void characters(char[] buf, int offset, int len) {
				// SAX may split an element's text into several chunks, so they are appended. Text
				// outside ant elements also collects here, but it is discarded at the next ant
				// start.
				brainFragment += new String(buf, offset, len);
			}

			/* Ereignis: Ende eines Elementes */
			@Override
			public void endElement(String namespaceURI, String sName,
					String qName) throws SAXException {
				/*
				 * für "ant": baut entsprechenden Eintrag in Liste der
				 * Ameisenbeschreibungen ein
				 */
				if (qName.equals("ant")) {
					if (currentTribeAnts == null)
						throw new SAXParseException(
								"Element 'ant' must lie inside 'tribe'.", loc);
					// Every ant gets its own seed drawn from one unseeded Random, so seeds differ
					// between ants and between loads.
					currentTribeAnts.add(new AntDescr(lastantName,
							lastantDirection, brainFragment, rand.nextLong()));
					brainFragment = ""; // initialisieren für nächste ant
				}
				/*
				 * für "tribe" (falls korrekt): baut die Stammesbeschreibung
				 */
				if (qName.equals("tribe") && tribeName != null
						&& currentTribeAnts != null)
					result[0] = new TribeDescr(tribeName, currentTribeAnts);
			}

			/* Ereignis: Fehler beim Verarbeiten der Datei melden */
			@Override
			public void error(SAXParseException e) throws SAXException {
				// Prints the line and ends the process with status -1. Neither handler returns
				// control to the parser.
				System.err.println("Parse error in line "
						+ e.getLineNumber() + "\n" + e);
				System.exit(-1);
			}

			/*
			 * Ereignis: schwerwiegenden Fehler beim Verarbeiten der Datei
			 * melden
			 */
			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				System.err.println("Parse error in line "
						+ e.getLineNumber() + "\n" + e);
				System.exit(-1);
			}
		};

		// Parsen der Datei:
		try {
			// SAX-Parser erzeugen:
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With external general entities, external parameter entities and external DTD loading
			// turned off, nothing outside the given stream is read. The third feature name is
			// specific to Xerces.
			factory.setValidating(false);
			// keine externen Entitäten oder DTDs nachladen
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
			// Datei einlesen:
			saxParser.parse(inStream, handler);
			// Null if the stream held no complete tribe element.
			return result[0];
		} catch (ParserConfigurationException e) {
			System.err.println("Cannot configure SAX parser.");
			System.exit(-1);
			// Never reached after System.exit. It is only here so the method compiles.
			return null;
		}
	}

	/** Name des Stammes */
	private final String name;
	/** Liste der Ameisenbeschreibungen */
	private final List<AntDescr> ants;
}
