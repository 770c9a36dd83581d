/*
 * Hosts the filter popup for one FilterModel and acts as the FilterCallback for its editors. It
 * either reopens an editor filled with the model's selected values or shows a grid of operator
 * buttons. Clicking a button sets the operator and swaps in the matching editor. Edits then commit
 * live: text becomes a rule applied to the model, or clears the filter when blank, and the
 * enclosing JPopupMenu is repacked or hidden as content changes.
 */
package ui.filter.popup;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.G.f.b.b.menu.ToolbarButton;
import CVS.G.f.c.expression.Operator;
import CVS.IconLoader;
import CVS.filter.ui.BaseFilterPanel;
import CVS.table.filter.header.FilterModel;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FilterPopupPanel extends BaseFilterPanel implements FilterCallback, ActionListener {
    /**
     * Operator buttons keyed by their localized label; unhooked and emptied in destroy.
     */
    private final Map<String, ToolbarButton> buttons;
    private final FilterModel model;
    private final FilterEditors editors;

    /**
     * Operator used by every commit; null until a button is chosen or a range rule is restored,
     * and commits are ignored while it is null.
     */
    private ComparisonOperator operator;
    /**
     * Editor last put on screen; read only by refresh.
     */
    private FilterEditorBase currentEditor;

    public FilterPopupPanel(FilterModel model) {
        this.model = model;
        this.buttons = new HashMap<>();
        this.editors = new FilterEditors(this);
        // buildContent uses both the editors and the buttons map, so they are created first.
        buildContent();
        setBackground(Color.WHITE);
    }

    @Override
    public void destroy() {
        if (isDisposed()) {
            return;
        }

        buttons.values().forEach(b -> b.removeActionListener(this));
        buttons.clear();
        editors.release();

        super.destroy();
    }

    private void buildContent() {
        setLayout(new BorderLayout());

        removeAll();

        Vector selectedValues = model.getSelectedValues();
        boolean hasStringRules = model.findStringRule().isPresent();
        boolean valuesSelected = selectedValues.size() != 0;

        // Reopen the matching editor for an already applied filter, otherwise offer the operators
        if (valuesSelected && !hasStringRules) {
            // One value goes to the single editor; its setValue commits nothing while operator is
            // still null, and showOperator then re-reports the text under the restored operator.
            // Three or more values match neither branch and add no content.
            if (selectedValues.size() == 1) {
                SingleFilterEditor editor = editors.getSingleEditor();
                editor.setValue(selectedValues.get(0).toString());

                Optional<Operator> optionalOperator = model.findRangeRule();
                if (optionalOperator.isPresent()) {
                    operator = model.toOperator(optionalOperator.get());
                    editor.showOperator(operator);
                }

                add(editor, BorderLayout.CENTER);

                editor.focusEditor();
                setCurrentEditor(editor);
            } else if (selectedValues.size() == 2) {
                RangeFilterEditor editor = editors.getRangeEditor();
                editor.setFirstValue(selectedValues.get(0).toString());
                editor.setSecondValue(selectedValues.get(1).toString());

                Optional<Operator> optionalOperator = model.findRangeRule();
                if (optionalOperator.isPresent()) {
                    ComparisonOperator op = model.toOperator(optionalOperator.get());
                    // A two-value range rule is read back by its operator: GREATER_THAN_AND_EQUAL
                    // reopens as BETWEEN and LESS_THAN_AND_EQUAL as OUTSIDE; any other operator
                    // leaves the field as it was.
                    if (op == ComparisonOperator.GREATER_THAN_AND_EQUAL) {
                        operator = ComparisonOperator.BETWEEN;
                    } else if (op == ComparisonOperator.LESS_THAN_AND_EQUAL) {
                        operator = ComparisonOperator.OUTSIDE;
                    }
                }

                // With no operator known, the label is not set and no commit is triggered.
                if (operator != null) {
                    editor.showOperator(operator);
                }
                add(editor, BorderLayout.CENTER);
                editor.focusEditor();

                setCurrentEditor(editor);
            }
        } else {
            add(createOperatorPanel(), BorderLayout.CENTER);
        }
    }

    private void showEditorForOperator() {
        removeAll();

        FilterEditorBase editor = editors.getEditor(operator);
        add(editor, BorderLayout.CENTER);
        editor.focusEditor();

        setCurrentEditor(editor);
        // The operator grid and an editor differ in size, so the popup is repacked after the swap.
        packPopup();
    }

    private void setCurrentEditor(FilterEditorBase editor) {
        currentEditor = editor;
    }

    private JPanel createOperatorPanel() {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        Font font = getFont();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;

        HashSet<ComparisonOperator> operators = ComparisonOperator.getSelectable();

        int maxsize = 40;
        int minsize = 12;
        // Icon size is derived from the font size through SwingUtils2.linearScale, with minsize
        // and maxsize as its first two arguments.
        int iconSize = (int) SwingUtils2.linearScale(minsize, maxsize, font.getSize());


        for (ComparisonOperator operator : operators) {
            String s = operator.getLocalizedLabel();
            ToolbarButton b = new ToolbarButton(s);
            // The localized label doubles as the action command that actionPerformed reads.
            b.setActionCommand(s);
            b.addActionListener(this);
            b.setText(s);
            b.setFont(font);
            b.setHorizontalAlignment(SwingConstants.LEFT);


            operator.getIconName().ifPresent(icon -> b.setIcon(IconLoader.loadIconScaled(icon, iconSize)));

            buttons.put(s, b);

            // Button order follows the HashSet's iteration rather than the enum order; with gridx
            // alternating 0, 1, 0, 1, the eight selectable operators form four rows of two.
            panel.add(b, c);
            // Buttons fill two columns, alternating left and right
            c.gridx = (c.gridx % 2 == 0) ? 1 : 0;
        }

        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A command that matches no title yields DEFAULT, which the selectable check rejects, so
        // the grid stays but the operator field now holds DEFAULT.
        operator = ComparisonOperator.fromTitle(actionEvent.getActionCommand());
        if (operator != null && ComparisonOperator.getSelectable().contains(operator)) {
            showEditorForOperator();
        }
    }

    @Override
    public void onSingleValue(String value) {
        commitSingleValue(value);
    }

    /**
     * Blank input after trimming clears the model's filter without notifying listeners; otherwise
     * GREATER_THAN with "  42 " becomes buildFilterRule(GREATER_THAN, "42"), which is applied
     * before listeners are notified.
     */
    private void commitSingleValue(String value) {
        if (operator == null) {
            return;
        }

        String cleanValue = value.trim();

        if (TextUtils.isEmpty(cleanValue)) {
            model.clearFilter();
        } else {
            model.applyRule(model.buildFilterRule(operator, cleanValue));

            notifyListener();
        }
    }

    @Override
    public void onRangeValues(String first, String second) {
        commitRangeValues(first, second);
    }

    /**
     * Both ends must be non-blank after trimming or the filter is cleared; BETWEEN and OUTSIDE
     * build their own range rules, and any other operator applies nothing yet still notifies
     * listeners.
     */
    private void commitRangeValues(String first, String second) {
        if (operator == null) {
            return;
        }

        String cleanFirst = first.trim();
        String cleanSecond = second.trim();

        if (TextUtils.isEmpty(cleanFirst) || TextUtils.isEmpty(cleanSecond)) {
            model.clearFilter();
        } else {
            if (operator == ComparisonOperator.BETWEEN) {
                model.applyRule(model.buildBetweenRule(cleanFirst, cleanSecond));
            } else if (operator == ComparisonOperator.OUTSIDE) {
                model.applyRule(model.buildOutsideRangeRule(cleanFirst, cleanSecond));
            }

            notifyListener();
        }
    }

    private void packPopup() {
        // Assumes the panel sits inside a JPopupMenu; pack resizes it to fit the new content.
        JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        menu.pack();
    }

    @Override
    public void onReset() {
        // Clearing the model first lets buildContent choose its content from the cleared state.
        model.clearFilter();
        buildContent();
        packPopup();
    }

    @Override
    public void onClose() {
        JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        menu.setVisible(false);
    }

    @Override
    public void onApply() {
        // Reached through SubmitAction: the popup is rebuilt from the cleared model and then
        // hidden.
        this.onReset();
        this.onClose();
    }

    @Override
    public Font getFont() {
        Font aFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (aFont == null) {
            return super.getFont();
        } else {
            return aFont;
        }
    }

    public void setValue(String text) {
        // The text becomes the hint of both editors, creating either one if needed.
        editors.setText(text);
    }

    @Override
    public void refresh() {
        // Emptying an editor that held text fires its document listener, so with an operator set
        // the empty input reaches clearFilter.
        if (currentEditor != null) {
            currentEditor.setValue("");
        }
    }
}
