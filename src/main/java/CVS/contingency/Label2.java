/*
 * Holds a single name string, fixed at construction.
 */
package CVS.contingency;

public class Label2 {

    private String name;

    public Label2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
