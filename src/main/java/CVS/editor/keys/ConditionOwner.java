package CVS.editor.keys;

import CVS.G.condition.FilterManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * One-line editor of a filter condition. Its document is a CodeDocument, so inserted newlines are
 * dropped; typed keys and right-clicks open the completion popups of a CompletionHandler while
 * autocomplete is on. The line-oriented members serve the caret actions of this package and see
 * the text as a single line.
 */
public class ConditionOwner extends JTextField {

    private final FilterManager manager;
    private final CompletionHandler completions;
    private final CodeDocument document;
    private boolean autocomplete = true;
    private boolean modified;
    private boolean editing;
    private String lastText = "";
    private KeyBindings keyBindings;

    /**
     * Set by a closing completion popup before it hands the focus back, so that this one focus
     * gain is not taken as the user entering the editor; cleared when the focus arrives.
     */
    public boolean ignoreFocus;

    /**
     * @param manager the filter whose condition is edited; null gives a plain editor without
     *                completions (as in a tree cell renderer)
     */
    public ConditionOwner(FilterManager manager) {
        this.manager = manager;
        this.document = new CodeDocument();
        setDocument(document);
        this.completions = manager == null ? null : new CompletionHandler(manager, this);

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (isActive()) {
                    completions.handleKeyTyped(e);
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                if (isActive()) {
                    completions.handleKeyTyped(e);
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (ignoreFocus) {
                    ignoreFocus = false;
                } else {
                    hideCompletions();
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isActive()) {
                    completions.handleMousePressed(e);
                }
            }
        });
    }

    /**
     * The editor an action event came from: its source or the nearest enclosing ConditionOwner;
     * for a popup menu, the component that invoked it. Null when there is none.
     */
    public static ConditionOwner getOwner(ActionEvent evt) {
        Object source = evt == null ? null : evt.getSource();
        Component c = source instanceof Component ? (Component) source : null;
        while (c != null) {
            if (c instanceof ConditionOwner) {
                return (ConditionOwner) c;
            }
            c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent();
        }
        return null;
    }

    public FilterManager getFilterManager() {
        return manager;
    }

    /**
     * The filter manager; value completions read its history and apply the chosen expression.
     */
    public FilterManager getCodeDocument() {
        return manager;
    }

    public CodeDocument getTextDocument() {
        return document;
    }

    /**
     * Completions open only with a filter manager, autocomplete on and the text editable.
     */
    public boolean isActive() {
        return completions != null && autocomplete && isEditable();
    }

    public void setAutocompleteEnabled(boolean enabled) {
        this.autocomplete = enabled;
        if (!enabled) {
            hideCompletions();
        }
    }

    public boolean isAutocompleteEnabled() {
        return autocomplete;
    }

    public void setKeyBindings(KeyBindings bindings) {
        if (keyBindings != null) {
            keyBindings.uninstall(this);
        }
        keyBindings = bindings;
        if (bindings != null) {
            bindings.install(this);
        }
    }

    public String getExpression() {
        return getText();
    }

    /**
     * Shows the expression and takes it as the last set text; clears the modified flag.
     */
    public void setExpression(String expression) {
        setFullText(expression);
        modified = false;
        editing = false;
    }

    public String getFullText() {
        return getText();
    }

    public void setFullText(String text) {
        setText(text == null ? "" : text);
        lastText = getText();
    }

    /**
     * The text as last set by setExpression or setFullText, before any typing.
     */
    public String getLastText() {
        return lastText;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * After a completion was inserted: the editor takes the focus back and repaints, so typing
     * goes on and the next popup can open.
     */
    public void refreshPopup() {
        requestFocusInWindow();
        repaint();
    }

    public void hideCompletions() {
        if (completions != null) {
            completions.hidePopup();
        }
    }

    public Component getPopupParent() {
        return this;
    }

    public boolean isWritable() {
        return isEditable();
    }

    public int getTextLength() {
        return document.getLength();
    }

    /**
     * The text from start (inclusive) to end (exclusive).
     */
    public String getTextRange(int start, int end) {
        return getText().substring(start, end);
    }

    /**
     * Width in pixels of the length characters from offset.
     */
    public int getTextWidth(int offset, int length) {
        String text = getText();
        int from = Math.max(0, Math.min(offset, text.length()));
        int to = Math.max(from, Math.min(offset + length, text.length()));
        return getInsets().left + getFontMetrics(getFont()).stringWidth(text.substring(from, to));
    }

    public int getMarkPosition() {
        return getCaret().getMark();
    }

    /**
     * Selects from mark to caret, leaving the caret at caret.
     */
    public void extendSelection(int mark, int caret) {
        setCaretPosition(mark);
        moveCaretPosition(caret);
    }

    // The document holds one line: line 0 spans the whole text.

    public int getLineCount() {
        return 1;
    }

    public int getCaretLine() {
        return 0;
    }

    public int getFirstVisibleLine() {
        return 0;
    }

    public int getVisibleLineCount() {
        return 1;
    }

    public int getVisibleMargin() {
        return 0;
    }

    public int getLineStart(int line) {
        return 0;
    }

    public int getLineStartOffset(int line) {
        return 0;
    }

    /**
     * One past the last character, as if the line ended with a newline.
     */
    public int getLineEndOffset(int line) {
        return getTextLength() + 1;
    }

    public String getLineText(int line) {
        return getText();
    }
}
