/*
 * Free-text section at the top of the filter popup: a search field plus a clear button, where the
 * field's text becomes a contains rule on the shared FilterModel. Typing goes through
 * SearchDebouncer, which later asks the controller to rebuild the model from every section. Enter
 * does the same at once and closes the popup, and Escape clears the model and closes it. The clear
 * button instead makes the controller reset every section. On creation, the field may be prefilled
 * from an existing single contains filter.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IconTextField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.G.f.c.expression.Operator;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.table.filter.header.FilterModel;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;
import ui.table.header.TableStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import app.expr.model.TermChain;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchPanel  extends ControlledPanel
                implements StringActionListener, DocumentListener {


    /**
     * Owned by this panel and released in dispose, which cancels any scheduled filter run.
     */
    private final SearchDebouncer debouncer;
    private final IconTextField searchField;
    /**
     * Package-visible because ClearAction reads it.
     */
    final FilterModel model;
    private final ComponentButton clearButton;



    public SearchPanel(final SelectionController owner, final FilterModel model) {
        super(owner);
        this.model = model;
        this.debouncer = new SearchDebouncer(this);
        this.searchField = new IconTextField();
        this.clearButton = new ToolbarButton("clear filter");
        clearButton.setToolTipText(Messages.getMessage("General", "id_clear_filter"));
        clearButton.addFireListener(this);
        ImageIcon icon = TableStyles.getCloseIcon(TableStyles.getIconSize(getFont()));

        clearButton.setIcon(icon);

        Dimension sz = TableStyles.getLargeIconSize (getFont());

        clearButton.setFixedSize(sz);

        final Vector selectedValues = model.getSelectedValues();
        // Prefill applies only when the model has exactly one selected value under a CONTAINS
        // rule.
        if (selectedValues.size() == 1) {
            final var rule = model.findRangeRule();
            if (rule.isPresent()) {
                final Object op = rule.get();
                if (op == Operator.CONTAINS) {
                    // prefill with a single contains value unless it is an exchange, product type or category

                    final String val = selectedValues.get(0).toString();
                    // Example: a single contains value Brent fills the field. Futures, or a value
                    // starting with EXCHANGE- or CAT-, leaves it empty.
                    if (!val.startsWith("EXCHANGE-") &&
                            !FilterFactory.PRODUCT_TYPES.contains(val) &&
                            !val.startsWith("CAT-")) {
                        searchField.setText(val);
                    }
                }
            }
        }




        // Listeners are attached after the prefill, so setting the initial text does not schedule
        // a filter run.
        searchField.getDocument().addDocumentListener(this);
        searchField.addActionListener(this::onSearchAction);


        // Bound in the focused-window map, so Escape reaches ClearAction while focus is anywhere
        // in the window, not only in the field.
        final InputMap inputMap = searchField.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        final ActionMap actionMap = searchField.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"),
                "cancel action");
        actionMap.put(
                "cancel action", new ClearAction(this));


        initLayout();

        setBackground(Color.WHITE);
        // Deferred to a later event-thread turn, so the request runs after the constructor has
        // returned and the panel can have been placed in its popup.
        SwingUtils.invokeLater(() -> {
            searchField.requestFocusInWindow();
        });
    }


    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Detaching the document listener first stops later text changes from scheduling work on a
        // released debouncer.
        searchField.getDocument().removeDocumentListener(this);
        debouncer.release();
        clearButton.removeFireListener(this);
        super.dispose();

    }

    private void initLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();


        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 3);
        add(searchField, c);
        c.weightx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;

        add(clearButton, c);
        final Font font = getFont();
        searchField.setFont(font);
        // The icon size scales with the font size, and the same light grey tints the icon and
        // draws the field border.
        final ImageIcon icon = IconLoader.loadIconWithSize("Search News",
                (int) SwingUtils2.linearScale(18, 35, font.getSize()));
        final Color c2 = new Color(220, 220, 220);
        final ImageIcon colored = ImageTools.colorizeIcon(icon, c2);
        searchField.setIcon(colored);
        final LineBorder lineBorder = new LineBorder(c2);
        searchField.setBorder(lineBorder);
    }



    private void onSearchAction(ActionEvent e) {
        applyFilter();
        hidePopup();
    }

    final void hidePopup() {
        // Walks up the component tree to the nearest enclosing JPopupMenu and hides it, which
        // closes the whole filter popup.
        final JPopupMenu ancestor = (JPopupMenu) SwingUtilities.getAncestorOfClass(
                JPopupMenu.class, this);
        ancestor.setVisible(false);
    }

    /**
     * All three document events reschedule, so insertions, deletions and attribute changes each
     * count as edits.
     */
    @Override
    public void insertUpdate(DocumentEvent evt) {
        scheduleUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent evt) {
        scheduleUpdate();
    }

    @Override
    public void changedUpdate(DocumentEvent evt) {
        scheduleUpdate();
    }

    final void applyFilter() {
        // Delegates to the controller, which clears the model and asks every section, this one
        // included, to reapply its rule.
        getController().clearSelection();
    }

    private void scheduleUpdate() {
        debouncer.schedule();
    }

    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }




    @Override
    public void applySelection() {

        final String text = searchField.getText();
        // Empty text adds no rule, so an empty field removes the text filter at the next rebuild.
        if (TextUtils.isEmpty(text)) {
          return;
        }

        final TermChain containsRule = model.buildContainsTextRule(text);
        model.applyBuiltRule(containsRule);
    }


    @Override
    public void clearSelection() {
        // The document listener stays attached, so clearing a non-empty field also schedules a
        // debounced filter run.
        searchField.setText("");

    }

    @Override
    public void actionPerformed(String s) {
        // Only the clear button's command string triggers refresh2, which clears the model and
        // resets every section's widgets.
        if (s.equals("clear filter")) getController().refresh2();
    }


    @Override
    public Dimension getMinimumSize() {
        final Dimension sz = super.getMinimumSize();
        // The width is forced to 320 whatever the content; the preferred width below is likewise
        // never less than 320.
        sz.width = 320;
        return sz;

    }

    @Override
    public Dimension getPreferredSize() {
        var sz = super.getPreferredSize();
        sz.width= Math.max(sz.width, 320);
        return sz;
    }
}
