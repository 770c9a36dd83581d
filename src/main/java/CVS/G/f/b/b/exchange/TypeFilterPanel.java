/*
 * Product-type section of the filter popup: one checkbox per type left after FilterList filtering,
 * laid out four to a row under a bold caption. Any click asks the controller to rebuild the model.
 * Checkbox state becomes an in-rule on the shared FilterModel only during that rebuild. The panel
 * also takes part in label-width alignment, reporting its widest checkbox and accepting a common
 * width for all of them.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.table.filter.header.FilterModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import app.expr.model.TermChain;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class TypeFilterPanel extends ControlledPanel
        implements LabelWidthAware, ActionListener {

    private final FilterModel model;
    private final List<JCheckBox> checkBoxes;

    public TypeFilterPanel(final SelectionController controller,
                           final FilterModel model,
                           final FilterList typesSource) {
        super(controller);
        this.model = model;
        this.checkBoxes = createCheckBoxes(typesSource);
        initLayout();
    }

    private List<JCheckBox> createCheckBoxes(final FilterList typesSource) {
        final List<JCheckBox> result = new ArrayList<>();
        typesSource.filtered().forEach((e) -> {
            String name = (String) e;
            final JCheckBox checkBox = new JCheckBox(name);
            // The action command carries the type name, which selectedItems later reads back as
            // the rule value.
            checkBox.setActionCommand(name);
            checkBox.addActionListener(this);
            checkBox.setOpaque(false);
            // Initial ticks mirror the model, so a popup reopened over an existing type filter
            // shows those types checked.
            checkBox.setSelected(model.containsValue(name));
            result.add(checkBox);
        });
        return result;
    }


    @Override
    public void dispose() {
        if (canClose()) return;


        checkBoxes.forEach((c) ->
            c.removeActionListener(this)
        );
        super.dispose();

    }

    private void initLayout() {
        setLayout(new GridBagLayout());
        JPanel header = HeaderFactory.createHeader(
                Messages.getMessage("General", "id_types"), getFont());
        JPanel panel = buildPanel();
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        add(header, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(panel, c);
    }

    private JPanel buildPanel() {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        final Font font = getFont();

        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 5);
        ListIterator iterator = checkBoxes.listIterator();

        while (iterator.hasNext()) {
            // Wraps after four columns. Example: five types fill row 0 with four boxes and put the
            // fifth at the start of row 1.
            if (c.gridx == 4) {
                c.gridx = 0;
                c.gridy++;
            }
            JCheckBox checkBox = (JCheckBox) iterator.next();
            checkBox.setFont(font);
            // Only the last checkbox gets horizontal weight, so it absorbs the spare width and the
            // others stay packed to the left.
            if (!iterator.hasNext()) {
                c.weightx = 1;
            }
            panel.add(checkBox, c);
            c.gridx++;
        }
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A click only triggers the rebuild; the controller then calls this panel's applySelection
        // along with every other section's.
        getController().clearSelection();
    }

    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }


    private List selectedItems() {
        return checkBoxes.stream().filter(JCheckBox::isSelected)
                .map(JCheckBox::getActionCommand)
                .collect(Collectors.toList());
    }

    @Override
    public void applySelection() {
        final List selectedValues = selectedItems();
        // Called even with nothing ticked, in which case the rule is built from an empty list.
        final TermChain inRule = model.buildInRule(selectedValues);
        model.applyBuiltRule(inRule);
    }


    @Override
    public void clearSelection() {
        // setSelected fires no action event, so this causes no rebuild; the model changes only at
        // the next one.
        checkBoxes.forEach(c -> c.setSelected(false));
    }

    @Override
    public int getLabelWidth() {
        // Takes the largest preferred checkbox width; an empty panel reports 0.
        return (int) checkBoxes.stream()
                .map(c -> c.getPreferredSize().width)
                .max(Comparator.naturalOrder())
                .orElse(0);
    }

    @Override
    public void setLabelWidth(final int width) {
        // Every checkbox gets the same preferred width so the columns line up with the other
        // aligned sections. Preferred heights are kept.
        checkBoxes.forEach(c -> {
            Dimension sz = c.getPreferredSize();
            sz.width = width;
            c.setPreferredSize(sz);
        });
    }
}
