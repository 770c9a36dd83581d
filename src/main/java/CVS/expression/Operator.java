/*
 * Lists the operators together with a short name, a readable description and one or more symbols.
 * The first symbol in each list is the main one, returned by symbol(). All accepted symbols are
 * exposed through a view of the alias list.
 */
package CVS.expression;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Operator names, descriptions and symbols.
 */
public enum Operator {
  //~ Enum constants .........................................................................................................................

  LESS("less", "less than", "<"),
  MORE("more", "greater than", ">"),
  /**
   * Accepts both the two-character "<=" and the single symbol ≤; "<=" is the main one.
   */
  ATMOST("atmost", "less than or equal to", "<=", "\u2264"),
  ATLEAST("atleast", "greater than or equal to", ">=", "\u2265"),
  EQUAL("equal", "equal", "=="),
  DIFFERENT("different", "different", "!="),
  /**
   * The symbols "&&" and "AND" match the two joiners the and-node chooses between when it renders
   * itself.
   */
  AND("and", "logical and", "&&", "AND"),
  OR("or", "logical or", "||", "OR"),
  PLUS("plus", "addition", "+"),
  MINUS("minus", "subtraction", "-"),
  MULT("mult", "multiplication", "*"),
  DIV("div", "division", "/");

  //~ Instance fields ........................................................................................................................

  private String name;
  private String label;
  private ObjectList aliases;

  //~ Constructors ...........................................................................................................................

  /**
   * Creates an instance of Operator.
   *
   * @param name    operator name
   * @param label   operator description
   * @param aliases operator symbols, the first one being the main symbol
   */
  Operator(
    final String          name,
    final String          label,
    final String... aliases
  ) {
    this.name = name;
    this.label = label;
    // The varargs are copied into an ObjectList in the order given, so alias order decides which
    // symbol comes first.
    this.aliases = new ObjectList();

    for (int i = 0; i<aliases.length; i++) {
      this.aliases.add(aliases[i]);
    }
  }

  //~ Methods ................................................................................................................................


  public String symbol() {
    // Every constant passes at least one symbol, so the first alias is always present.
    return (String) this.aliases.first();
  }

  /**
   * Callers receive a view rather than the list itself.
   */
  public ObjectListView alternatives() {
    return this.aliases.getView();
  }
}
