package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.Lexer;
import de.pritatia.SEP0809.model.antbrain.syntax.ParseException;
import de.pritatia.SEP0809.model.antbrain.syntax.Parser;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Ein Brain, dass auf den geparsten Brainprogrammen basiert. Es können die
 * einzelnen Schritte ausgeführt werden und Zugriff auf zum Beispiel den Stack
 * der Ausführung und den Speicher von Variablen erlaubt werden.
 * 
 */

public class BrainDebug extends Brain {

	/**
	 * Konstruiert ein noch nicht geparstes Brain ohne Speicher und ohne ein
	 * Programm.
	 */
	public BrainDebug() {
		
		wholebrain = null;
		evalstack = new ArrayDeque<>();
		mem = new Memory();

	}

	/**
	 * Kopiert ein Brain
	 * 
	 * @param other
	 *            Brain, welches kopiert wird
	 */
	public BrainDebug(BrainDebug other) {
		super(other);
		
		// The program tree is shared between copies. The stack is copied shallowly, so both copies
		// hold the same Prg nodes but can push and pop independently.
		wholebrain = other.wholebrain;
		evalstack = new ArrayDeque<>(other.evalstack);
		mem = new Memory(other.mem);
		
		
	}

	/**
	 * Eine Kopie dieses Brains
	 */
	@Override
	public BrainDebug clone() {
		return new BrainDebug(this);
	}

	/**
	 * Lädt den Quelltext eines Brains in eine Zeichenfolge. Der Quelltext wird
	 * Syntax überprüft und das Programm im Prg spechern. Wird Fehler gefunden,
	 * so wird der Quelltext nicht geladen und es wird eine Fehlermeldung
	 * zurückgegeben. Falls der Quelltext fehlerfrei ist wird "null"
	 * zurückgegeben.
	 * 
	 * @param brs
	 *            gibt der Brain seine Aktionen vor
	 * @return String
	 */
	@Override
	public String loadSrc(String brs) {
		super.loadSrc(brs);
		// The stack is cleared first, so after a failed parse it stays empty and nextAction
		// returns skip.
		evalstack.clear();
		Prg p;
		try {
			Lexer lex = new Lexer(brs);
			Parser parser = new Parser(lex);
			p = parser.parsePrg();
		} catch (ParseException ex) {
			return ex.getMessage();
		}
		wholebrain = p;
		// Execution starts with the whole program as the only stack entry.
		evalstack.push(p);
		return null;
	}

	/**
	 * Gibt Zugriff auf das Gesamtprogramm des Brains.
	 * 
	 * @return das Gesamtprogramm.
	 */
	public Prg getPrg() {
		return wholebrain;
	}

	/**
	 * Gibt Zugriff auf die nächste Anweisung des Programms des Brains. Zu
	 * beachten ist, dass die nächste Anweisung zurückgegeben wird, die als
	 * nächstes ausgeführt wird. Ist also innerhalb eines Before oder After ein
	 * Sense Befehl und das Prädikat wahr so wird der Sense Befehl zurück
	 * gegeben und nicht das Before/After-Statement.
	 * 
	 * @return die nächste anstehende Anweisung.
	 */
	public Prg getCurrentInstruction() {
		if (evalstack.size() == 0)
			return null;
		return evalstack.peek();
	}

	/**
	 * Gibt den momentanen Speicher des Brains zurück, dieser umfasst alle
	 * bisher gesetzten Variablen und ihre Werte.
	 * 
	 * @return den Speicher des Brains.
	 */
	public Memory getMemory() {
		return mem;
	}

	/**
	 * Gibt den momentanen Ausführungsstack des Brains zurück. Sobald die Prüfungen
	 * überprüft werden und das Programm weiter schreitet, werden die Elemente
	 * eines Stacks nach oben geschoben.
	 * 
	 * @return der Ausführungsstack des Brains.
	 */
	public Deque<Prg> getEvalStack() {
		// This is the live deque. Changes made by the caller affect execution.
		return evalstack;
	}

	/**
	 * Liefert die nächste auszuführende Handlung des Brains oder berechnet den
	 * nächsten Schritt im Debug-Modus
	 * 
	 * @param obs
	 *            Beobachtung der Umgebung des Brains, auf der es seine Aktion
	 *            ausführen soll
	 * @return nächste Handlung die von der Ameise ausgeführt werden soll
	 */
	@Override
	public int nextAction(Sensor obs) {

		if (evalstack.size() == 0)
			return Action.pack(Action.SKIP);

		// One call runs one step. The visitor receives the stack and may push the parts to run
		// next.
		Prg prg = evalstack.pop();

		Integer act = prg.accept(new PrgVisitorOneStep(mem, rand, obs, evalstack));
		// Null marks an error. Memory and stack are wiped, so every call returns skip until
		// loadSrc is called again.
		if (act == null) {
			// Fehler
			mem.clear();
			evalstack.clear();
			return Action.pack(Action.SKIP);
		} else
			return act;

	}

	/** Das Gesamtprogramm des Brains. */
	private Prg wholebrain;
	/** Der Ausführungsstack des Brains. */
	private Deque<Prg> evalstack;
	/** Der momentane Speicher des Brains. */
	private Memory mem;
}
