/*
 * Firm with no exchange whose text is a cached label: "Name (ID)" by default, or "ID - Name" after
 * updateReversedLabel.
 */
package CVS.clearing.firms;

import CVS.util.StringBuilderPool;

public class DisplayFirm extends Firm {

    private String label;

    public DisplayFirm(String id, String name) {
        super(id, name, null);

        // Firm's constructor already calls toString, which dispatches to this override, so the
        // label exists before this line and Firm's own cached text is never built.
        this.toString();
    }

    @Override
    public String toString() {
        if (label != null) {
            return label;
        }

        StringBuilder sb = StringBuilderPool.borrow();

        sb.append(getName()).append(" (").append(getId()).append(")");

        label = sb.toString();

        StringBuilderPool.recycle(sb);

        return label;
    }

    /**
     * Replaces the label outright, so every later toString returns the reversed form.
     */
    public void updateReversedLabel() {
        StringBuilder sb = StringBuilderPool.borrow();

        sb.append(getId()).append(" - ").append(getName());

        label = sb.toString();

        StringBuilderPool.recycle(sb);

    }
}
