package CVS.account.risk.monitor;

/** Combined column identifier and title, as listed in the formula editor's column combos. */
class ColumnItem {

    private String id;
    private String name;

    /**
     * The editor argument is not stored.
     */
    ColumnItem(FormulaEditor editor, String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        // The combo box shows the title; the identifier stays hidden.
        return name;
    }

}
