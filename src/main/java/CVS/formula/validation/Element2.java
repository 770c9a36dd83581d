/*
 * Holds a name, an int index and a text, set once by the constructor and never changed afterwards.
 */
package CVS.formula.validation;

class Element2 {

	private String name;
	private int index;
	private String text;
	
	public Element2(String name, int index, String text) {
		super();
		this.name = name;
		this.index = index;
		this.text = text;
	}
	
	public String getName() {
		return name;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getText() {
		return text;
	}	
	
}
