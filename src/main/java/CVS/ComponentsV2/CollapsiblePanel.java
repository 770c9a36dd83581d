package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A component that can be collapsed or expanded
 */
public class CollapsiblePanel
extends DisposablePanel {

    /**
     * Boolean that helps track that the component has already been released
     */
    private boolean released = false;

    /**
     * Component held inside
     */
    private JComponent content;

    /**
     * Actually collapsed or expanded?
     */
    private boolean expanded;

    /**
     * Size of the panel when it is expanded
     */
    private Dimension size;

    /**
     * Position of the header (0 top, 1 bottom, 2 left, 3 right)
     */
    private byte position;

    /**
     * Tooltip text
     */
    private String expandedTooltip;

    /**
     * Tooltip text when collapsed
     */
    private String collapsedTooltip;

    /**
     * Mouse handler to process click on the header
     */
    private CollapsibleHeader header;

    /**
     * Action listener for this bar
     */
    private HeaderActionListener headerListener;

    /**
     * Public constructor
     * @param content content of the panel
     * @param position position of the header
     */
    public CollapsiblePanel(JComponent content, byte position) {
        super();

        // Header position codes are 0 top, 1 bottom, 2 left and 3 right. Any other value adds no
        // header.
        this.content = content;
        this.expanded = true;
        this.position = position;
        this.header = new CollapsibleHeader(this, "Change Status");
        this.size = new Dimension(100, 100);
        this.expandedTooltip = null;
        this.collapsedTooltip = null;

        headerListener = new HeaderActionListener(this);
        header.addActionListener(headerListener);

        layoutChildren();

        // The initial size is the content plus the header's thickness on its axis. A 200x150
        // content with a 20 px high top header gives 200x170.
        int w = content.getPreferredSize().width;
        int h = content.getPreferredSize().height;

        switch (position) {
            case 0:
            case 1:
                h += header.getPreferredSize().height;
                break;
            case 2:
            case 3:
                w += header.getPreferredSize().width;
                break;
            default:
                break;
        }

        setPanelSize(w, h);
    }

    /**
     * Clear the content of the panel
     */
    @Override
    public void dispose() {
        // Release is idempotent; second and later calls do nothing.
        if (released)
            return;

        released = true;

        header.removeActionListener(headerListener);
        headerListener = null;

        // After release the header field stays set, so addActionListener and removeActionListener
        // still reach the disposed header.
        header.dispose();
        content = null;
    }

    /**
     * Can the panel be considered to be inactive?
     * @return true if the panel is already released
     */
    @Override
    public boolean canClose() {
        return released;
    }

    /**
     * Add the sub-components as required
     */
    final void layoutChildren() {
        // Children are only added here, never removed, so callers must clear the panel first, as
        // RelayoutTask does.
        setLayout(new BorderLayout());

        // When collapsed, the content is left out entirely and only the header remains.
        if (expanded)
            add(content, BorderLayout.CENTER);

        switch (position) {
            case 0:
                // Expanded uses the code of the opposite side (top gets 1); collapsed uses the
                // panel's own side code.
                if (expanded)
                    header.setPosition((byte) 1);
                else
                    header.setPosition((byte) 0);

                add(header, BorderLayout.NORTH);
                break;
            case 1:
                if (expanded)
                    header.setPosition((byte) 0);
                else
                    header.setPosition((byte) 1);

                add(header, BorderLayout.SOUTH);
                break;
            case 2:
                if (expanded)
                    header.setPosition((byte) 3);
                else
                    header.setPosition((byte) 2);

                add(header, BorderLayout.WEST);
                break;
            case 3:
                if (expanded)
                    header.setPosition((byte) 2);
                else
                    header.setPosition((byte) 3);

                add(header, BorderLayout.EAST);
                break;
            default:
                break;
        }
    }

    /**
     * Schedule the execution of {@link RelayoutTask}
     */
    private void scheduleRelayout() {
        SwingUtils.invokeNowOrLater(new RelayoutTask(this));
    }

    /**
     * Is the panel actually expanded
     * @return expanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Modify the status of the panel
     * @param expanded new status
     */
    public void setExpanded(boolean expanded) {
        // The relayout may run later, but the tooltip switches immediately.
        this.expanded = expanded;

        scheduleRelayout();

        if (isExpanded())
            header.setToolTipText(expandedTooltip);
        else
            header.setToolTipText(collapsedTooltip);
    }

    /**
     * Change the size of the panel
     * @param width width to apply
     * @param height height to apply
     */
    public void setPanelSize(int width, int height) {
        size.setSize(width, height);
        applySize();
    }

    /**
     * The same as setPanelSize.
     */
    public void setBoxSize(int width, int height) {
        setPanelSize(width, height);
    }

    /**
     * Retrieve the size using a Dimension object
     * @return panel size
     */
    public Dimension getPanelSize() {
        // This returns the live Dimension, so mutating it changes the stored size without applying
        // it.
        return size;
    }

    /**
     * Set the panel size
     */
    final void applySize() {
        // When collapsed, only the header's thickness is applied on the collapse axis. The stored
        // size is kept for re-expansion.
        if (expanded)
            setSize2(size);
        else
            switch (position) {
                case 0:
                case 1:
                    setHeight2(header.getPreferredSize().height);
                    break;
                case 2:
                case 3:
                    setWidth2(header.getPreferredSize().width);
                    break;
                default:
                    break;
            }

        revalidate();
    }

    /**
     * Called when a click has been received on the header
     * @param command event name received
     */
    final void onHeaderAction(String command) {
        // Only the command given to the header at construction toggles the state; other commands
        // are ignored.
        if (command.equals("Change Status"))
            if (isExpanded())
                setExpanded(false);
            else
                setExpanded(true);
    }

    /**
     * Set the tooltip text for expanded mode
     * @param tooltip new tooltip text to display when expanded
     */
    public void setExpandedTooltip(String tooltip) {
        expandedTooltip = tooltip;

        if (isExpanded())
            header.setToolTipText(tooltip);
    }

    /**
     * Set the tooltip text for collapsed mode
     * @param tooltip new tooltip text to display when collapsed
     */
    public void setCollapsedTooltip(String tooltip) {
        collapsedTooltip = tooltip;

        if (!isExpanded())
            header.setToolTipText(tooltip);
    }

    /**
     * Add a listener to this header
     * @param listener listener to add
     */
    public void addActionListener(StringActionListener listener) {
        // The header is set in the constructor and never cleared, so this check only matters
        // during construction.
        if (header!=null)
            header.addActionListener(listener);
    }

    /**
     * Remove an action listener from this panel
     * @param listener listener to remove
     */
    public void removeActionListener(StringActionListener listener) {
        if (header!=null)
            header.removeActionListener(listener);
    }

}
