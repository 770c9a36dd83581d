package CVS.editor.keys;

import CVS.G.condition.FilterManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

/**
 * One-line editor of a filter condition. Its document is a CodeDocument, so inserted newlines are
 * dropped; typed keys and right-clicks open the completion popups of a CompletionHandler while
 * autocomplete is on. The line-oriented members serve the caret actions of this package and see
 * the text as a single line. With a ConditionModel set, the tokens are painted in the colors of
 * the ConditionStyle.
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
    private ConditionStyle style = new ConditionStyle();
    private boolean wrapping;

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

    /**
     * The token marker that splits the text into the tokens painted in the colors of the style;
     * null paints the text plain.
     */
    public void setModel(ConditionModel model) {
        document.setTokenMarker(model);
        repaint();
    }

    public void setStyle(ConditionStyle style) {
        this.style = style;
        repaint();
    }

    /**
     * Whether text longer than the field wraps onto further rows rather than scrolling.
     */
    public void setWrapping(boolean wrapping) {
        if (this.wrapping != wrapping) {
            this.wrapping = wrapping;
            updateUI();
            revalidate();
        }
    }

    @Override
    public void updateUI() {
        setUI(new ConditionFieldUI());
        invalidate();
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

    /**
     * Paints p0..p1 of the text token by token, each in the color the style gives its id.
     */
    static float drawTokens(View view, TabExpander tabs, Graphics2D g, float x, float y, int p0, int p1)
            throws BadLocationException {
        ConditionOwner owner = (ConditionOwner) view.getContainer();
        CodeDocument doc = owner.document;
        TokenMarker marker = doc.getTokenMarker();
        Color plain = owner.isEnabled() ? owner.getForeground() : owner.getDisabledTextColor();
        Segment text = new Segment();
        int offset = p0;
        if (marker != null && owner.style != null && view.getDocument() == doc) {
            Element root = doc.getDefaultRootElement();
            int lineIndex = root.getElementIndex(p0);
            Element line = root.getElement(lineIndex);
            offset = line.getStartOffset();
            Segment lineText = new Segment();
            doc.getText(offset, line.getEndOffset() - offset - 1, lineText);
            // The end token (id 127) closes the list; nodes after it are left from longer lines.
            for (TokenNode token = marker.markTokens(lineText, lineIndex); token != null && token.id != 127
                    && offset < p1; token = token.next) {
                int from = Math.max(offset, p0);
                int to = Math.min(offset + token.length, p1);
                if (from < to) {
                    Color color = owner.style.getColor(token.id);
                    g.setColor(color == null ? plain : color);
                    doc.getText(from, to - from, text);
                    x = Utilities.drawTabbedText(text, x, y, g, tabs, from);
                }
                offset += token.length;
            }
            offset = Math.max(offset, p0);
        }
        if (offset < p1) {
            g.setColor(plain);
            view.getDocument().getText(offset, p1 - offset, text);
            x = Utilities.drawTabbedText(text, x, y, g, tabs, offset);
        }
        return x;
    }

    /** A text field UI whose views paint the tokens in color, on one scrolling row or wrapped. */
    private static class ConditionFieldUI extends BasicTextFieldUI {
        @Override
        public View create(Element elem) {
            if (Boolean.TRUE.equals(elem.getDocument().getProperty("i18n"))) {
                return super.create(elem);
            }
            return ((ConditionOwner) getComponent()).wrapping ? new WrappedTokenView(elem) : new TokenFieldView(elem);
        }
    }

    private static class TokenFieldView extends FieldView {
        TokenFieldView(Element elem) {
            super(elem);
        }

        @Override
        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
                throws BadLocationException {
            return drawTokens(this, this, g, x, y, p0, p1);
        }
    }

    private static class WrappedTokenView extends WrappedPlainView {
        WrappedTokenView(Element elem) {
            super(elem, true);
        }

        @Override
        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
                throws BadLocationException {
            return drawTokens(this, this, g, x, y, p0, p1);
        }
    }
}
