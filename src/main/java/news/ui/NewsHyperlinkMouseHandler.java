/*
 * Mouse listener that forwards presses to activate, entering to highlightColor and leaving to
 * resetColor of its NewsHyperlinkLabel; the label must be non-null at construction.
 */
package news.ui;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class NewsHyperlinkMouseHandler extends MouseListenerAdapter {

    final NewsHyperlinkLabel label;
    
    NewsHyperlinkMouseHandler(NewsHyperlinkLabel label) {
        super();
        this.label = Objects.requireNonNull(label);
    }

    @Override
    public void handlePressed(MouseEvent e) {
        label.activate();
    }

    @Override
    public void handleEntered(MouseEvent e) {
        label.highlightColor();
    }

    @Override
    public void handleExited(MouseEvent e) {
        label.resetColor();
    }

}
