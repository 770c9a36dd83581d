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
     * Panel-related fields.
     */
    private int width;

    private int height;

    private ComponentPanel content;

    /**
     * Creates a new panel with the given size.
     *
     * @param width Panel's width.
     * @param height Panel's height.
     */
    public TooltipPanel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /*
     * Skips the default handling while canClose() reports true.
     *
     * @see PopupContent#closePopup()
     */
    @Override()
    public void closePopup() {
        if (canClose()) {
            return;
        }
        super.closePopup();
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
     * @return Returns the width.
     */
    public int getWidth6() {
        return this.width;
    }

    /**
     * @return Returns the height.
     */
    public int getHeight6() {
        return this.height;
    }

    /*
     * @see Component#getSize()
     */
    @Override()
    public Dimension getSize() {
        // The size always follows the preferred size, not the stored width and height, which only
        // getWidth6 and getHeight6 expose.
        return getPreferredSize();
    }
}
