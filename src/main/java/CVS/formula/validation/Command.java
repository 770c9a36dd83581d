/*
 * Adds nothing to Element2; CheckEntry stores elements under this type.
 */
package CVS.formula.validation;

class Command extends Element2 {
	
	public Command(String name, int index, String text) {
		super(name, index, text);
	}
	
}
