package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.Lexer;
import de.pritatia.SEP0809.model.antbrain.syntax.ParseException;
import de.pritatia.SEP0809.model.antbrain.syntax.Parser;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitorVars;

import java.util.List;
import java.util.Set;

/** Ein Antgehirn, das ein Programm im Bytecode ausführt */
public class BrainBytecode extends Brain {

	/** konstruiert ein noch nicht geparstes Brain ohne Bytecode */
	public BrainBytecode() {
		// Until loadSrc succeeds, bytecode is null, and both nextAction and the copy constructor
		// throw NullPointerException.
		bytecode = null;
	}

	/**
	 * Kopiert ein Brain Objekt. Der Bytecode wird geklont
	 * 
	 * @param b
	 *            Brain, welches kopiert wird
	 */
	public BrainBytecode(BrainBytecode b) {
		super(b);
		// The copy shares the instruction array but gets its own registers and instruction
		// pointer.
		bytecode = new BytecodePrg(b.bytecode);
	}
	
	/** Klont diese Instanz. Der Bytecode wird kopiert. */
	@Override
	public BrainBytecode clone() {
		return new BrainBytecode(this);
	}

	/**
	 * Lädt den Quelltext eines Brains in eine Zeichenfolge. Vor dem Laden des
	 * Quelltextes wird überprüft, ob der Quelltext syntaktisch korrekt und
	 * semantisch eindeutig verstanden ist. Wird Fehler gefunden, so wird der
	 * Quelltext nicht geladen und es wird eine Fehlermeldung zurückgegeben. Der
	 * Bytecode wird erzeugt. Falls der Quelltext fehlerfrei ist wird "null"
	 * zurückgegeben.
	 * 
	 * @param brs
	 *            gibt der Brain seine Aktionen vor
	 * @return String
	 */
	@Override
	public String loadSrc(String brs) {
		super.loadSrc(brs);
		Prg p;
		try {
			Lexer lex = new Lexer(brs);
			Parser parser = new Parser(lex);
			p = parser.parsePrg();
		} catch (ParseException ex) {
			// On a parse error the previous bytecode is kept, while getSrc already returns the new
			// text.
			return ex.getMessage();
		}
		// The full set of program variables is computed first and handed to the compiler.
		Set<String> prgvars = p.accept(new PrgVisitorVars());
		List<BytecodePrg.Instruction> instrs = p
				.accept(new PrgVisitorCompile(prgvars));
		// A fresh BytecodePrg starts at instruction 0 with all registers at 0.
		bytecode = new BytecodePrg(instrs);
		return null;
	}
	

	/**
	 * Liefert die nächste auszuführende Handlung des Brains
	 * 
	 * @param obs
	 *            Beobachtung der Umgebung des Brains, auf der es seine Aktion
	 *            ausführen soll
	 * @return nächste Handlung die von der Ameise ausgeführt werden soll
	 */
	@Override
	public int nextAction(Sensor obs) {
		return bytecode.nextAction(obs, rand);
	}

	/** Der Bytecode des Programms. */
	private BytecodePrg bytecode;

}
