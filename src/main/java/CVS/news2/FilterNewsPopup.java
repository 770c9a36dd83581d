/*
 * Popup menu that shows a filter panel near the bottom-left corner of a ColumnHeader's visible
 * area. showPanel builds the panel lazily. hidePanel saves the panel's text into filterTerm and
 * drops the panel, so the next showPanel builds a fresh one seeded with that term.
 */
package CVS.news2;

import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

final class FilterNewsPopup extends JPopupMenu {
    private final ColumnHeader owner;
    private FilterNewsPopupPanel panel;
    private boolean released = false;
    private String filterTerm;
    FilterNewsPopup(ColumnHeader owner, boolean showHint) {
        this.owner = owner;
        showPanel(showHint);
    }

    void release() {
        if (!released) {
            if (panel != null) {
                panel.dispose();
            }
        }
        // The flag is set even when there was no panel, so a second call never disposes anything.
        released = true;
    }

    void showPanel(boolean showHint) {
        try {
            if (panel == null) {
                panel = new FilterNewsPopupPanel(owner, showHint);
                add(panel);
                // Only a non-blank saved term is restored; otherwise the new field starts empty.
                if (filterTerm != null && !filterTerm.trim().isEmpty())
                    panel.setText(filterTerm);
            }
            Rectangle visibleRect = owner.getVisibleRect();
            // The popup opens only when at least half of the owner is visible in both directions.
            // For an owner 400 wide, a visible width of 150 is below 200, so the method returns
            // after building the panel but without showing it.
            if (visibleRect.getWidth() < owner.getWidth() / 2
                    || visibleRect.getHeight() < owner.getHeight() / 2) {
                return;
            }
            // sets up panel
            Font font = owner.getFont();
            panel.setFont(font);
            // Sets up panel width
            int w = owner.getInsets().left + owner.getInsets().right + getInsets().left
                    + getInsets().right;
            // Example: a visible width of 300 with insets summing to 10 gives 280, and setWidth
            // then makes the text field 267 wide.
            int panelWidth = (int) (visibleRect.getWidth() - w - 10);
            panel.setWidth(panelWidth);
            setVisible(true);
            setEnabled(true);
            // setup location in lower left corner of visible rect
            int OFFSET = 5;
            int x = (int) (visibleRect.getX() + owner.getInsets().left + OFFSET);
            // Puts the panel's bottom edge just above the bottom of the visible area, lifted by
            // the owner's vertical insets plus twice the offset.
            int y = (int) (visibleRect.getY() + visibleRect.getHeight() - panel.getPreferredSize().height
                    - owner.getInsets().bottom - owner.getInsets().top - OFFSET * 2);
            show(owner, x, y);
            panel.requestTextFocus();
        } catch (Throwable t) {
            String message = "FilterNewsPopup.showPopupMenu() - ";
            ErrorReporter.report(t, getClass(), message);
        }
    }

    FilterNewsPopupPanel getPanel() {
        return panel;
    }

    void forwardChar(char ch) {
        if (panel != null) {
            panel.typeChar(ch);
        }
    }

    void hidePanel() {
        try {
            if (panel != null && panel.getText() != null)
                filterTerm = panel.getText();
            // Removing all children detaches the old panel, so showPanel must build a new one.
            panel = null;
            removeAll();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "FilterNewsPopup.removeFilterNewsPanel() - ");
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FilterNewsPopup [filterTerm=");
        builder.append(filterTerm);
        builder.append(", owner=");
        builder.append(owner);
        builder.append("]");
        return builder.toString();
    }

}
