/*
 * Mutable checked flag paired with a fixed display label for one filter value.
 */
package app.filter.list;

class FilterItem {

    private boolean checked;
    private final String label;

    FilterItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLabel() {
        return label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
