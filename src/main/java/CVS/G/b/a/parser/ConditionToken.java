/*
 * Holds one parsed clause in public fields filled by ConditionParser; toString prints every field
 * except index, each on its own labelled line.
 */
package CVS.G.b.a.parser;

public class ConditionToken {
	public int index;
	public char sign;
	public String attribute;
	public String operator;
	public String value;
	public String linkOperator;

	@Override
	public String toString() {
		String s = "";

		s = s + "Sign: " + sign + "\n";
		s = s + "Attribute: " + attribute + "\n";
		s = s + "Operator: " + operator + "\n";
		s = s + "Value: " + value + "\n";
		s = s + "Link Operator: " + linkOperator + "\n";
		return s;
	}
}
