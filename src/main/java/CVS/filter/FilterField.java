/*
 * Names a filterable column and its ColumnType; toString returns the bare name, which filter text
 * then shows.
 */
package CVS.filter;

public class FilterField {
    private String name;
    private ColumnType type;

    public FilterField(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
    
    public ColumnType getType() { 
        return type; 
    }
    
    @Override
    public String toString() {
        return name; 
    }
    
    /**
     * The comparison ignores case, and a null argument yields false instead of throwing.
     */
    protected boolean matchesName(String name) {
        if (name == null)
            return false;
        return this.name.equalsIgnoreCase(name); 
    }

}
