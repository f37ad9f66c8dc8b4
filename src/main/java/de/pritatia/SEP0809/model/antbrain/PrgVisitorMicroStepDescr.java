/*
 * Produces German HTML explanations of what the next application of the step function does for
 * each form of program on top of the stack E, for a user stepping through an ant program. It is a
 * PrgVisitor<String>: the caller dispatches the top program's accept to it and gets one text back.
 * Each text quotes the matching equations of the specification inside a <pre> block. It then says
 * which stack or memory change the next click on 'Weiter' performs, and whether step must be
 * applied again.
 */
package de.pritatia.SEP0809.model.antbrain;

import de.pritatia.SEP0809.model.antbrain.syntax.IExp;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitor;

/**
 * Every visit method returns a fixed text and reads none of its arguments. The names P1, P2, t and
 * x in the text are placeholders, and the same string comes back for any program of that form.
 */
public class PrgVisitorMicroStepDescr implements PrgVisitor<String> {
	@Override
	public String visitComp(Prg self, Prg first, Prg second) {
		// Composition is the only case without a condition, so there is one equation. It pops
		// (P1;P2) and pushes P2 before P1, so that P1 ends up on top and runs first.
		return "Der Stack E hat die Form (P1;P2):F f\u00fcr bestimmte Programme P1 und P2 sowie einen Stack F." +
			   "<p>Nach dem Fall f\u00fcr Programmkomposition in der Spezifikation gilt:<pre>" +
			   "  step((\u03C1,E),\u03C3) = step((\u03C1,P1:(P2:F)),\u03C3)</pre>" +
			   "<p>Als n\u00e4chstes wird daher der Stack E so ver\u00e4ndert, dass er die Form P1:(P2:F)) hat. " +
			   "Dazu wird das oberste Programm (P1;P2) von E entfernt und es werden danach P2 und P1 auf den Stack gelegt. " +
		           "Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diese Schritte aus. " + 
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Funktion step muss noch einmal angewendet werden.";
	}

	@Override
	public String visitWhile(Prg unused, IExp cond, Prg body) {
		// Inside the <pre> block the \n characters put each of the three equations on its own
		// line; outside it they render only as spaces. The text splits on the value of t. A value
		// greater than 0 pushes the body in front of the loop, 0 removes the loop, and an
		// undefined value resets the memory to (⊥, Empty) with skip as the action.
		return "Der Stack E hat die Form (while t do P'):F f\u00fcr bestimmte t und P sowie einen Stack F." +
			   "<p>Nach dem Fall f\u00fcr die while-Schleife" +
			   " in der Spezifikation gilt:<pre>" +
			   "  step((\u03C1,E),\u03C3) = step((\u03C1,P':(while t do P'):F)),\u03C3) wenn eval(t,\u03C1,\u03C3) > 0\n" +
			   "  step((\u03C1,E),\u03C3) = (skip, (\u03C1,F)) wenn eval(t,\u03C1,\u03C3) = 0\n" +
			   "  step((\u03C1,E),\u03C3) = (skip, (\u22a5, Empty)) wenn eval(t,\u03C1,\u03C3) undefiniert" +
			   "</pre>" + 
			   "<p>Um herauszufinden, welche Gleichung anzuwenden ist, wird also zun\u00e4chst\n" + 
			   "der Term t ausgewertet.\n" +
			   "<p>Ist der Wert gr\u00f6\u00dfer als 0, so ist die erste Gleichung anzuwenden.\n" +
			   "Dann wird das Programm P' auf den Stack gelegt, so dass der Stack die Form " +
			   "P':(while t do P'):F hat. Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diesen Schritte aus. " +
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Funktion step muss nochmal angewendet werden." + 
			   "<p>Ist der Wert von t gleich 0, dann ist die zweite Gleichung anzuwenden.\n" + 
			   "Dann wird einfach das oberste Programm vom Stack E entfernt.\n" +

		           "Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diesen Schritt. " + 
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Funktion step muss nochmal angewendet werden." + 
			   "<p>Ist der Wert von t undefiniert (z.B. weil eine uninitialisierte\n" + 
			   "Variable darin vorkommt), so ist die letzte Gleichung anzuwenden.\n" + 
			   "Dann ist <tt>skip</tt> die n\u00e4chste Aktion der Ameise. Der neue Ged\u00e4chtniszustand\n" + 
			   "der Ameise ist (\u22a5, Empty), d.h. sie vergisst alles und l\u00f6scht alle\n" +
			   "Programm von ihrem Stack.";
	}

	@Override
	public String visitIf(Prg unused, IExp cond, Prg thenBranch, Prg elseBranch) {
		// The three-way split on eval(t) is the same as in the while text. In the positive and
		// zero cases, though, the if is replaced by P1 or P2 alone and nothing is pushed back.
		return "Der Stack E hat die Form (if t do P1 else P2):F\n" +
			   "f\u00fcr bestimmte t, P1, P2 sowie einen Stack F.\n" +
			   "<p>Nach dem Fall f\u00fcr if-Tests in der Spezifikation gilt:<pre>" +
			   "  step((\u03C1,E),\u03C3) = step((\u03C1,P1:F)),\u03C3) wenn eval(t,\u03C1,\u03C3) > 0\n" +
			   "  step((\u03C1,E),\u03C3) = step((\u03C1,P2:F,\u03C3) wenn eval(t,\u03C1,\u03C3) = 0\n" +
			   "  step((\u03C1,E),\u03C3) = (skip, (\u22a5, Empty)) wenn eval(t,\u03C1,\u03C3) undefiniert\n" +
			   "</pre>" +

			   "<p>Um herauszufinden, welche Gleichung anzuwenden ist, wird also zun\u00e4chst\n" +
			   "der Term t ausgewertet.\n" +

			   "<p>Ist der Wert gr\u00f6\u00dfer als 0, so ist die erste Gleichung anzuwenden.\n" +
			   "Dann wird der Stack E folgenderma\u00dfen ver\u00e4ndert: Das oberste Progamm wird\n" +
			   "entfernt und es wird dann P1 auf den Stack gelegt. "+
			   "Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diese Schritte aus. " + 
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Funktion step muss nochmal angewendet werden." +

			   "<p>Ist der Wert von t gleich 0, so ist die zweite Gleichung anzuwenden.\n" +
			   "Dann wird der Stack E folgenderma\u00dfen ver\u00e4ndert: Das oberste Programm wird\n" +
			   "entfernt und es wird dann P2 auf den Stack gelegt. " +
			   "Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diese Schritte aus. " + 
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Funktion step muss nochmal angewendet werden." +

			   "<p>Ist der Wert von t undefiniert (z.B. weil eine uninitialisierte Variable " +
			   "benutzt wird), so ist die letzte Gleichung anzuwenden.\n" + 
			   "Dann ist skip die n\u00e4chste Aktion der Ameise. Der neue Ged\u00e4chtniszustand der Ameise\n" +
			   "ist (\u22a5, Empty), d.h. sie vergisst alles und l\u00f6scht alle Programm von ihrem Stack.";
	}

	@Override
	public String visitAction(Prg self, int action, IExp exp) {
		// Unlike the other texts, this one quotes no equation and does not say that step must be
		// applied again. The action command ends the computation for the round, and its optional
		// argument is evaluated first.
		return "Der Stack E hat die Form P:F, wobei P ein Befehl f\u00fcr eine\n" +
				"einzelne Aktion ist.\n" +
				
				"<p>In diesem Fall ver\u00e4ndert die Ameise ihren Speicher \u03C1 nicht. " + 
				"Sie entfernt lediglich den Befehl P vom Stack und wertet ggf. ein " + 
				" Argument des Befehls aus (z.B. bei 'turn(x+1)' wird 'x+1' ausgewertet).\n"+
				"<p>Die durch den Befehl gegebene Aktion ist dann die Aktion der Ameise\n" +
				"in dieser Spielrunde.";
	}

	@Override
	public String visitAssign(Prg self, String variable, IExp exp) {
		// The next click carries out two effects: x gets n = eval(t) in memory ρ, and the top
		// program is popped. Step is then computed again on the changed state; an undefined t
		// instead leads to skip and (⊥, Empty).
		return "Der Stack E hat die Form (x = t):F f\u00fcr eine Variable x und\n" +
			   "einen arithmetischen Ausdruck t.\n" +

			   "<p>Nach dem Fall f\u00fcr Zuweisungen gilt:<pre>" +
			   "  step((\u03C1,E),\u03C3) = step((\u03C1[eval(t,\u03C1,\u03C3)/x],F)),\u03C3) wenn eval(t,\u03C1,\u03C3) definiert ist\n" +
			   "  step((\u03C1,E),\u03C3) = (skip, (\u22a5, Empty)) wenn eval(t,\u03C1,\u03C3) undefiniert ist\n" +
			   "</pre>" +

			   "<p>Ist eval(t,\u03C1,\u03C3) definiert und gleich einer Zahl n, dann ist die erste\n" +
			   "Gleichung anzuwenden. Diese Gleichung sagt, dass die Schrittfunktion\n" +
			   "auf den Zustand (\u03C1[n/x],F) anzuwenden ist, um die gew\u00fcnschte Aktion\n" +
			   "zu errechnen. Um das zu machen, ver\u00e4ndert die Ameise ihren Ged\u00e4chtniszustand,\n" +
			   "indem sie der Variable x den Wert n zuweist und sie ver\u00e4ndert ihren\n" +
			   "Programmstack, indem sie das oberste Programm entfernt. " +
		 	   "Der n\u00e4chste Klick auf 'Weiter' f\u00fchrt diese Schritte aus. " + 
			   "Danach ist die Berechnung der Ameise aber noch nicht beendet. Die Ameise muss dann noch " +
			   "step((\u03C1,E),\u03C3) mit den so ver\u00e4nderten \u03C1 und E ausrechnen. "+

			   "<p>Ist der Wert von t undefiniert (z.B. weil eine uninitialisierte Variable\n" +
			   "benutzt wird), so ist die letzte Gleichung anzuwenden.\n" + 
			   "Dann ist skip die n\u00e4chste Aktion der Ameise. Der neue Ged\u00e4chtniszustand der Ameise\n" +
			   "ist (\u22a5, Empty), d.h. sie vergisst alles und l\u00f6scht alle Programm von ihrem Stack."; 
	}
}
