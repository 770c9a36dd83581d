/*
 * Lists the four parameter kinds; each prints its readable label through toString, for example
 * INTEGER prints Integer.
 */
package CVS.indicator.builder2;

public enum ParameterType {
    BOOLEAN("Boolean"), INTEGER("Integer"), DECIMAL("Decimal"), PRICE("Price");

    private ParameterType(String label){
        this.label = label;
    }

    @Override
    public String toString(){
        return label;
    }

    private String label;
}
