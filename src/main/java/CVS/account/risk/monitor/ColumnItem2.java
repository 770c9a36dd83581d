package CVS.account.risk.monitor;

/** Combined column identifier and title. Used for text including combo boxes.*/
class ColumnItem2 {

    private String key;
    private String label;
    
    /**
     * The box argument is not stored.
     */
    ColumnItem2(ColumnComboBox box, String key, String label) {
        super();
        this.key = key;
        this.label = label;
    }

    String getKey() {
        return this.key;
    }
    
    @Override
    public String toString() {
        // The combo box shows the label; the key stays hidden.
        return label;
    }
    
}
