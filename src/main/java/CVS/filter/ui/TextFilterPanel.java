/*
 * Text box that filters a column by substring. Typing is debounced through FilterDebouncer;
 * applyFilter clears the model filter for empty text, otherwise it applies a contains rule, and
 * then notifies the listener. Enter applies at once and hides the enclosing popup. Escape clears
 * the model filter and hides the popup. The clear button clears both the model and the field but
 * keeps the popup open. On construction, the field is prefilled from an existing single-term
 * contains rule.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IconTextField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.b.b.exchange.FilterFactory;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextFilterPanel extends BaseFilterPanel implements StringActionListener, DocumentListener {

    /**
     * Package-visible; ClearFilterAction2 reads it directly.
     */
    final FilterModel model;
    private final IconTextField searchField;
    private final FilterDebouncer debouncer;
    private final ComponentButton clearButton;
    /**
     * False only inside refresh, so clearing the text there schedules no filter run.
     */
    private boolean updatesEnabled;

    public TextFilterPanel(FilterModel model) {
        this.model = model;
        updatesEnabled = true;
        searchField = new IconTextField();
        searchField.getDocument().addDocumentListener(this);
        // The debouncer keeps this panel and calls applyFilter through DebounceTask.
        debouncer = new FilterDebouncer(this);

        clearButton = new ToolbarButton("clear filter");
        clearButton.setToolTipText(Messages.getMessage("General", "id_clear_filter"));
        clearButton.addFireListener(this);

        // Prefill needs exactly one selected value and a CONTAINS rule. Terms starting "EXCHANGE-"
        // or "CAT-", or listed in PRODUCT_TYPES, leave the field empty. The document listener is
        // already attached, so a prefill also schedules a debounced apply.
        var terms = model.getSelectedValues();
        if (terms.size() == 1) {
            var ruleOptional = model.findRangeRule();
            if (ruleOptional.isPresent()) {
                var rule = ruleOptional.get();
                if (rule == Operator.CONTAINS) {
                    var term = terms.get(0).toString();
                    if (!term.startsWith("EXCHANGE-") && !FilterFactory.PRODUCT_TYPES.contains(term) && !term.startsWith("CAT-")) {
                        searchField.setText(term);
                    }
                }
            }
        }

        searchField.addActionListener(this::onFieldAction);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work anywhere in the window, not only while the
        // field has focus.
        var inputMap = searchField.getInputMap(WHEN_IN_FOCUSED_WINDOW);
        var actionMap = searchField.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel action");
        actionMap.put("cancel action", new ClearFilterAction2(this));
        layoutComponents();
        setBackground(Color.WHITE);
        SwingUtils.invokeLater(searchField::requestFocusInWindow);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        searchField.getDocument().removeDocumentListener(this);
        // Releasing the debouncer cancels a pending run.
        debouncer.release();
        clearButton.removeFireListener(this);
        clearButton.dispose();
        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        var constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(searchField, constraints);
        constraints.fill = GridBagConstraints.NONE;
        // A 3-pixel gap separates the clear button, which keeps its own size.
        constraints.insets = new Insets(0, 3, 0, 0);
        add(clearButton, constraints);

        var font = getFont();
        searchField.setFont(font);
        clearButton.setFont(font);

        // The field's preferred, minimum and maximum sizes are all pinned to one size, derived
        // from the font.
        var dimension = TableStyles.getDialogSize(font);
        searchField.setPreferredSize(dimension);
        searchField.setMaximumSize(dimension);
        searchField.setMinimumSize(dimension);

        // The search icon's size follows the font size, and the icon is tinted the same light gray
        // as the border.
        var iconSize = (int) SwingUtils2.linearScale(18.0, 35.0, font.getSize());
        var image = IconLoader.loadIconScaled("Search News", iconSize);
        var lightGray = new Color(220, 220, 220);
        image = ImageTools.colorizeIcon(image, lightGray);
        searchField.setIcon(image);

        var icon = TableStyles.getCloseIcon(TableStyles.getIconSize(getFont()));
        clearButton.setIcon(icon);

        dimension = TableStyles.getLargeIconSize(getFont());
        clearButton.setFixedSize(dimension);

        var border = new LineBorder(lightGray);
        searchField.setBorder(border);
    }

    /**
     * Enter bypasses the debounce; a still-pending run is not cancelled and applies the same text
     * again later.
     */
    private void onFieldAction(ActionEvent actionEvent) {
        applyFilter();
        hidePopup();
    }

    final void hidePopup() {
        // Hides the nearest JPopupMenu containing this panel.
        var popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        popup.setVisible(false);
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("clear filter")) {
            model.clearFilter();
            // Clearing non-empty text fires removeUpdate, so a debounced applyFilter later clears
            // the model again.
            searchField.setText("");
            notifyListener();
        }
    }

    // ====================================================================
    // Events
    // ====================================================================

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Each change asks the debouncer, which ignores calls while a run is pending.
        if (updatesEnabled) {
            scheduleFilter();
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (updatesEnabled) {
            scheduleFilter();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        if (updatesEnabled) {
            scheduleFilter();
        }
    }

    /**
     * Package-visible for DebounceTask, which calls it on the Swing thread. Example: "abc" applies
     * a contains rule for "abc"; empty text clears the filter.
     */
    final void applyFilter() {
        var term = searchField.getText();
        if (TextUtils.isEmpty(term)) {
            model.clearFilter();
        } else {
            var rule = model.buildContainsTextRule(term);
            model.applyRule(rule);
        }
        notifyListener();
    }

    private void scheduleFilter() {
        debouncer.scheduleUpdate();
    }

    @Override
    public void refresh() {
        // Suppresses scheduling while the text is cleared; the model filter itself is left
        // unchanged.
        updatesEnabled = false;
        searchField.setText("");
        updatesEnabled = true;
    }

    @Override
    public Font getFont()
    {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Same fallback as SearchTermPanel: the inherited font is used when the factory returns
        // none.
        return (font == null) ? super.getFont() : font;
    }
}
