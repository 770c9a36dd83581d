/*
 * Picks the editor that matches a parameter's concrete class, and returns null for any other
 * parameter, including null.
 */
package CVS.indicator.builder2;

class EditorFactory {
    public static ParameterEditor createEditor(Parameter id){
        if(id instanceof BooleanParameter) return new BooleanEditor(id);
        if(id instanceof IntegerParameter) return new IntegerEditor(id);
        if(id instanceof DecimalParameter) return new DecimalEditor(id);
        if(id instanceof PriceParameter) return new PriceEditor(id);
        return null;
    }
}
