/*
 * Names the ways trade size can be rendered. Each label is the text kept in the
 * Trading_Size_Rendering setting, and UNDETERMINED is returned for any unrecognised stored text.
 */
package CVS.timesales;

enum SizeRendering {
    PARENTHESIS     ("parenthesis"),
    SEPARATOR       ( "separator"),
    UNDETERMINED    ("undetermined");
    
    private final String label;
    
    SizeRendering(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
}
