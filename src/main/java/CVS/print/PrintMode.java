/*
 * Names the two printing mechanisms; getLabel returns the display text given to each constant.
 */
package CVS.print;

public enum PrintMode {

    Default("Default"),
    Alternate("Alternate");

    private String label;

    PrintMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
