/*
 * Swing panel pairing a symbol text box with a picker button and holding the securities chosen in
 * it. Submitting from the text box runs onAction("field") and the button runs onAction("button").
 * Both paths resolve securities through ExchangesData, keep those that pass the type filter in
 * selectedQuotes, write their symbols back into the box and notify the registered
 * StringActionListeners with the constructor text. getSecurity and getSecurities re-run the lookup
 * whenever the box text differs from what the field last wrote, so hand edits are picked up on the
 * next read. destroy releases listeners and lists, and canClose reports that it has run.
 */
package CVS.contract;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.lookup.SingleContractPickerDialog;
import CVS.contract.lookup.SymbolPickerDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text field with a picker button for entering one or more securities by symbol.
 **/
public class SymbolField extends ComponentPanel {
    /**
     * Matches one or more characters, a space, "D" and trailing digits, such as "XYZ D15".
     */
    public static final Pattern dayPattern = Pattern.compile(".+ D\\d+$");
    private boolean disposed;
    /**
     * Passed to every action listener; it is not the box text.
     */
    private String text;
    private IconButton button;
    /**
     * Holds the StringActionListeners, not securities.
     */
    private ObjectList selectedList;
    private String[] allowedTypes;
    private boolean autoPublish;
    boolean selectionPending;
    private boolean suppressUpdates;
    /**
     * Last text written by setDisplayText; refreshMatches compares the box text with it to tell
     * hand edits from the field's own writes.
     */
    private String lastText;
    /**
     * True for modes 1 and 2, where several securities may be held and shown comma-separated.
     */
    private boolean multiMode;
    private ObjectList selectedQuotes;
    SymbolTextField textBox;
    private ButtonListener buttonListener;
    private SymbolFieldFocusAdapter focusListener;

    /**
     * Creates a single-symbol field without a type filter.
     *
     * @param text the text passed to the action listeners.
     */
    public SymbolField(String text) {
        // Mode 0 keeps one security, and autoPublish is off.
        this(text, new String[]{}, false, 0, CVS.ComponentsV2.Alignment2.LEFT);
    }

    /**
     * Creates a symbol field without a type filter.
     *
     * @param text the text passed to the action listeners.
     */
    public SymbolField(String text, boolean autoPublish, int aligment) {
        // The int named aligment becomes the selection mode, and the alignment is always LEFT.
        this(text, new String[]{}, autoPublish, aligment, CVS.ComponentsV2.Alignment2.LEFT);
    }

    /**
     * Creates a symbol field with a given set of parameters.
     *
     * @param text        the text passed to the action listeners
     * @param types       the allowed security types; empty allows all
     * @param multiMode   whether symbol info should be shown in the textbox when it loses focus
     * @param DISPLAY_Y   the selection mode; 1 or 2 allow several symbols
     * @param align       the text alignment
     */
    public SymbolField(String text, String[] types, boolean multiMode, int DISPLAY_Y, Alignment2 align) {
        initialize(text, types, DISPLAY_Y, align);
        // The boolean named multiMode sets autoPublish, which gates refreshDisplay and
        // resetDisplay; multiMode itself comes from the int mode in initialize.
        this.autoPublish = multiMode;
        this.selectionPending = false;
    }


    private void initialize(String text, String[] types, int theMode2, Alignment2 align) {
        disposed = false;
        this.text = text;

        this.allowedTypes = types;
        this.multiMode = (theMode2 == 2 || theMode2 == 1);
        this.selectedQuotes = new CVS.collections.ObjectList(1);
        // Passing this lets the text box call onAction and setSecurities on submission.
        this.textBox = new SymbolTextField(this, theMode2, align);
        this.suppressUpdates = false;
        textBox.setDragEnabled(true);
        textBox.setToolTipText(CVS.i18n.Messages.getMessage("General", "id_symbol_field_tooltip"));
        button = new IconButton("button", IconLoader.loadIcon(">"));
        button.setFocusable(true);
        buttonListener = new ButtonListener(this);
        button.setActionCallback(buttonListener);
        // initLayout sizes textBox and button through moveBy, so both must exist first.
        initLayout();
        this.selectedList = new ObjectList(1);
        this.focusListener = new SymbolFieldFocusAdapter(this);
        textBox.addFocusListener(focusListener);
    }

    @Override
    public void destroy() {
        if (disposed) return;
        // Set before textBox.dispose, since SymbolTextField.dispose does nothing until canClose
        // returns true; the early return makes repeated calls harmless.
        disposed = true;
        textBox.removeFocusListener(focusListener);
        focusListener = null;
        this.selectedList.release();
        button.removeActionCallback(buttonListener);
        buttonListener = null;
        button.dispose();
        textBox.dispose();
        this.selectedQuotes.release();
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        button.setFixedSize(20, 20);
        add(textBox, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        // The panel takes the box's border and background and the box gets 2-pixel side padding,
        // so box and button read as one field.
        setBorder(textBox.getBorder());
        textBox.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        setBackground(textBox.getBackground());
        // Starts with a 100 by 20 box and a 20 by 20 button.
        moveBy(100, 20);
    }

    public void addAction(StringActionListener listener) {
        selectedList.add(listener);
    }

    public void removeAction(StringActionListener listener) {
        selectedList.removeIdentity(listener);
    }

    public void fireActions() {
        // Null entries are skipped, and an exception from one listener is reported without
        // stopping the rest.
        for (int i = 0; i < selectedList.size(); i++) {
            StringActionListener ac = (StringActionListener) selectedList.get(i);
            if (ac != null) {
                try {
                    ac.actionPerformed(text);
                } catch (Exception e) {
                    CVS.util.ErrorReporter.report(e, this.getClass(), "Quotes / CVSSymbolField - actionPerformed");
                }
            }
        }
    }

    protected void onAction(String action) {
        // Any action other than "button" or "field" is ignored.
        if (action.equals("button")) {
            if (multiMode) {
                // The dialog is seeded with the current securities; listeners fire only when it
                // returns OK with at least one symbol.
                CVS.contract.lookup.SymbolPickerDialog l = new SymbolPickerDialog(getSecurities());
                l.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);
                if (l.isOk()) {
                    ObjectListView s = l.getSymbols();
                    if (s != null && s.size() > 0) {
                        // Cleared so the display write that follows is not skipped.
                        suppressUpdates = false;
                        setSecurities(s);
                        fireActions();
                    }
                }

                l.destroy();
            } else {
                Security current = getSecurity();
                // The current security is converted to a Contract for the picker, or null when
                // nothing is selected.
                SingleContractPickerDialog lv2 = new SingleContractPickerDialog(
                        current == null ? null : ContractConverter.contractFor(current));
                lv2.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);
                if (lv2.isOk()) {
                    Contract chosen = lv2.getContract();
                    Security s = chosen == null ? null : chosen.getInstrument();
                    if (s != null) {
                        suppressUpdates = false;
                        setSecurity(s);
                        fireActions();
                    }
                }

                lv2.destroy();
            }
        } else if (action.equals("field")) {
            // Tries the whole text as one id first, then comma-separated ids; if nothing resolves,
            // the selection and text are cleared. Listeners fire in every case, even when nothing
            // was found.
            Security s = lookupSecurity(textBox.getText());
            if (s != null) {
                suppressUpdates = false;
                setSecurity(s);
            } else {
                ObjectList slist = lookupAll(textBox.getText());
                if (slist.size() > 0) {
                    suppressUpdates = false;
                    setSecurities(slist.getView());
                } else {
                    suppressUpdates = false;
                    setSecurity(null);
                }
            }
            fireActions();
        }
    }

    private boolean matchesFilter(Security s) {
        // Filters on the category field, which getShortCode returns.
        return isAllowedType(s.getShortCode());
    }

    private boolean isAllowedType(String code) {
        // A null category is rejected even when no filter is set.
        if (code == null) return false;
        if (allowedTypes == null || allowedTypes.length == 0) return true;
        for (int n = 0; n < allowedTypes.length; n++) {
            if (allowedTypes[n].equals(code)) return true;
        }
        return false;
    }

    public void setSecurity(Security s) {
        Security current = getSecurity();
        // Selecting a security equal to the current one leaves the box text untouched.
        if (s != null && current != null && current.equals(s)) return;
        this.selectedQuotes.clear();
        if (s == null) {
            setDisplayText("");
        } else if (matchesFilter(s)) {
            this.selectedQuotes.add(s);
            setDisplayText(s.getSymbol());
        } else {
            // A security outside the allowed types clears the selection as null does.
            setDisplayText("");
        }
    }

    private void refreshMatches() {
        synchronized (this.selectedQuotes) {
            String text = getText();

            boolean forceUpdate = false;
            // Non-empty text with nothing selected forces a lookup even when the text equals
            // lastText.
            if (text != null && text.length() != 0 && selectedQuotes.size() == 0) forceUpdate = true;

            // lastText is not updated here, so after a hand edit each read repeats the lookup
            // until setDisplayText runs. For example, after "ABC" was written and "ABC,XYZ" typed,
            // the lookup yields ABC and XYZ, minus any not allowed.
            if (lastText == null || text == null || !lastText.equals(text) || forceUpdate) {
                selectedQuotes.clear();
                ObjectList slist = lookupAll(text);
                for (int i = 0; i < slist.size(); ++i) {
                    Security s = (Security) slist.get(i);
                    if (matchesFilter(s)) {
                        selectedQuotes.add(s);
                    }
                }
            }
        }
    }

    public Security getSecurity() {
        // refreshMatches takes the same monitor again, which Java allows for the thread already
        // holding it; in single mode several matches can be held, and the first is returned.
        synchronized (this.selectedQuotes) {
            refreshMatches();
            return (Security) this.selectedQuotes.first();
        }
    }

    public static Security lookupSecurity(String text) {
        if (text == null) return null;
        // Exact id lookup; null text gives null.
        return ExchangesData.getInstance().getProductById(text);
    }

    public static ObjectList lookupAll(String text) {
        ObjectList slist = new ObjectList(2);
        if (text == null) return slist;

        ExchangesData e = ExchangesData.getInstance();
        // The whole text is tried first; only if it is not an id is it split on commas. For
        // example, "ABC, XYZ" splits into "ABC" and "XYZ" after trimming. Unknown ids are skipped
        // and repeated ids are added each time.
        Security s = e.getProductById(text);
        if (s != null) {
            slist.add(s);
        } else {
            StringTokenizer t = new StringTokenizer(text, ",");
            while (t.hasMoreTokens()) {
                Security s2 = e.getProductById(t.nextToken().trim());
                if (s2 != null) slist.add(s2);
            }
        }
        return slist;
    }

    public ObjectListView getSecurities() {
        synchronized (this.selectedQuotes) {
            refreshMatches();
            return this.selectedQuotes.getView();
        }
    }

    public void setSecurities(ObjectListView p) {
        boolean match = true;
        // Same size with equal securities in the same order means no change; a reordered list
        // counts as different.
        if (this.selectedQuotes.size() != p.size()) {
            match = false;
        } else {
            for (int i = 0; i < this.selectedQuotes.size(); i++) {
                Security s1 = (Security) this.selectedQuotes.get(i);
                Security s2 = (Security) p.get(i);
                if (s1 == null || s2 == null || !s1.equals(s2)) {
                    match = false;
                    break;
                }
            }
        }
        if (match) return;
        if (!multiMode) {
            // Single mode keeps only the first security.
            setSecurity((Security) p.first());
        } else {
            synchronized (this.selectedQuotes) {
                this.selectedQuotes.clear();
                for (int i = 0; i < p.size(); ++i) {
                    Security s = (Security) p.get(i);
                    if (matchesFilter(s)) {
                        selectedQuotes.add(s);
                    }
                }
            }
            // The joined text is recorded as lastText, so the next read does not look it up again.
            setDisplayText(formatSelection(selectedQuotes.getView()));
        }
    }

    private String formatSelection(ObjectListView p) {

        if (p.size() == 0) return "";
        if (!multiMode || p.size() == 1) {
            //even for multi symbol field, a single security should be displayed as a single security.
            Security s = (Security) p.first();
            if (s == null) return "";
            else return s.getSymbol();
        }

        // For example, ABC and XYZ become "ABC, XYZ", which lookupAll can split back on the
        // commas.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < p.size(); ++i) {
            Security s = (Security) p.get(i);
            b.append(s.getSymbol());
            if (i != p.size() - 1) b.append(", ");
        }
        return b.toString();
    }


    @Override
    public void addFocusListener(FocusListener fl) {
        super.addFocusListener(fl);
        // textBox is null if this runs before initialize, for example from the superclass
        // constructor.
        if (textBox != null) {
            textBox.addFocusListener(fl);
        }
    }

    @Override
    public void removeFocusListener(FocusListener fl) {
        super.removeFocusListener(fl);
        if (textBox != null) {
            textBox.removeFocusListener(fl);
        }
    }

    @Override
    public void setEnabled(boolean b) {
        // Enables or disables the text box and button together with the panel.
        super.setEnabled(b);
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++) {
            Component component = c[i];
            component.setEnabled(b);
        }
    }

    @Override
    public void addKeyListener(KeyListener l) {
        // Key listeners go only to the text box, not to the panel.
        textBox.addKeyListener(l);
    }

    @Override
    public void removeKeyListener(KeyListener l) {
        textBox.removeKeyListener(l);
    }

    @Override
    public boolean isFocusable() {
        return textBox.isFocusable();
    }

    @Override
    public boolean isFocusOwner() {
        return textBox.isFocusOwner();
    }

    @Override
    public boolean hasFocus() {
        // Also true while the text box's popup shows, through isFocusInside.
        return textBox.hasFocus() || (button.hasFocus() || isFocusInside());
    }

    @Override
    public void requestFocus() {
        textBox.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return textBox.requestFocusInWindow();
    }

    @Override
    public boolean requestFocus(boolean temporary) {
        return textBox.requestFocus(temporary);
    }

    final void refreshDisplay() {
        // Runs only with autoPublish on and in single mode.
        if (!autoPublish) return;
        if (multiMode) return;
        Security s = getSecurity();
        if (s != null) {
            String info = s.getSymbol();
            // Live securities get the timestamp divided by 60000, for example 900000 gives "ABC
            // (D15)"; the text is recorded as lastText, so no new lookup follows.
            if (s.isLive()) info += " (D" + (s.getTimestamp() / 60000L) + ")";
            setDisplayText(info);
        }
    }

    final void resetDisplay() {
        if (!autoPublish) return;
        if (multiMode) return;
        Security s = getSecurity();
        if (s != null) {
            // Removes the suffix added by refreshDisplay when focus returns.
            setDisplayText(s.getSymbol());
        }
    }

    public String getText() {
        return textBox.getText();
    }

    protected void setDisplayText(String text) {
        // suppressUpdates is only ever set false in this class, so writes go through.
        if (suppressUpdates) return;
        lastText = text;
        textBox.setText(text);
    }

    public void addWatcher(StartStopListener l) {
        textBox.addQuoteListener(l);
    }

    public void removeWatcher(StartStopListener l) {
        textBox.removeQuoteListener(l);
    }

    public boolean isFocusInside() {
        //this method has been defined to check weather a dropdown is visible or not, not where the focus is inside the component".
        return textBox.isPopupShowing();
    }

    public JTextField getTextField() {
        return textBox;
    }

    @Override
    public void moveBy(int i, int y) {
        // The button stays square, as tall as the box.
        textBox.setFixedSize(i, y);
        button.setFixedSize(y, y);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (textBox != null) {
            textBox.setFont(font);
        }
    }


}
