package CVS.opm.estimations;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Tool tip content panel. Container panel for the actual tool tip content.
 */
class TooltipPanel extends PopupContent {

    /*
     * The table cell the tooltip was opened for.
     */
    private int row;

    private int column;

    private ComponentPanel content;

    /**
     * Creates a new panel for the given table cell.
     *
     * @param row Table row.
     * @param column Table column.
     */
    public TooltipPanel(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /*
     * Skips the default handling while canClose() reports true.
     *
     * @see PopupContent#dispose()
     */
    @Override()
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
    }

    /**
     * Sets the tool tip content.
     *
     * @param content The content to add to the tool tip window.
     */
    public void setContent(ComponentPanel content) {
        // Stored before the try, so getContent returns the new panel even if the layout below
        // fails.
        this.content = content;

        try {
            // Replaces any previous content; the panel holds a single child, in the center.
            removeAll();
            setLayout(new BorderLayout());
            add(content, BorderLayout.CENTER);

            onAction();
        } catch (Throwable t) {
            // Failures are reported, not thrown to the caller.
            ErrorReporter.report(t, getClass(), "OPM - set tooltip content");
        }
    }

    /**
     * @return Returns the content panel.
     */
    public ComponentPanel getContent() {
        return this.content;
    }

    /**
     * @return Returns the table row.
     */
    public int getRow() {
        return this.row;
    }

    /**
     * @return Returns the table column.
     */
    public int getColumn() {
        return this.column;
    }

    /*
     * @see Component#getSize()
     */
    @Override()
    public Dimension getSize() {
        // The size always follows the preferred size.
        return getPreferredSize();
    }
}
