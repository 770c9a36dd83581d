/*
 * Six public, mutable string slots with no accessors or validation.
 */
package CVS.quotes;

public class ParameterSet {

    public String first;

    public String second;

    public String third;

    public String fourth;

    public String fifth;

    public String sixth;
}
