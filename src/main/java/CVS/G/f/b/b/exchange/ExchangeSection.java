/*
 * Base for a group of exchange checkboxes shown as labelled rows with icons. Each checkbox created
 * here has the section itself as action listener, so subclasses decide in actionPerformed what to
 * do before passing the event on to the outer actionListener. Labels receive the shared mouse
 * listener and are linked to their checkbox through setLabelFor. Subclasses supply the view, the
 * loading of ticks from a FilterModel, and compareTo.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.LifecycleObject;
import CVS.contract.ExchangesData;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;
import CVS.table.filter.header.FilterModel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ExchangeSection extends LifecycleObject
        implements ActionListener, Comparable {

    protected final List<JCheckBox> checkBoxes;
    protected final List<JLabel> labels;
    /**
     * Outer listener to which subclasses forward events.
     */
    protected final ActionListener actionListener;
    private final MouseListener mouseListener;
    protected final Font font;

    public ExchangeSection(
            final ActionListener actionListener,
            final MouseListener mouseListener
    ) {
        this.actionListener = actionListener;
        this.mouseListener = mouseListener;
        checkBoxes = new ArrayList();
        labels = new ArrayList();
        // Read once here and used by every row, by the header and for the icon size across the
        // section.
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        checkBoxes.forEach(b -> b.removeActionListener(this));
        checkBoxes.clear();

        labels.forEach(l -> l.removeMouseListener(mouseListener));
        labels.clear();

        super.release();
    }

    abstract void applyState(FilterModel model);

    abstract JComponent getView();

    private JCheckBox createCheckBox(final String text) {
        final var checkBox = new JCheckBox();
        checkBox.setOpaque(false);
        checkBox.setFont(font);
        checkBox.setActionCommand(text);
        checkBox.addActionListener(this);
        checkBoxes.add(checkBox);
        return checkBox;
    }

    /**
     * key becomes the action command and picks the icon from ExchangesData; val is the text shown.
     * The icon is scaled to a square whose side is derived from the font size.
     */
    JPanel createRow(final String key, final String val) {
        final var checkBox = createCheckBox(key);
        final var label = new JLabel(val);
        final var icon = ExchangesData.getInstance().getExchangeIcon(key);
        final var size = (int) SwingUtils2.linearScale(13d, 25d, font.getSize());
        label.setIcon(ImageTools.scaleIcon(icon, size, size));
        label.addMouseListener(mouseListener);
        label.setLabelFor(checkBox);
        final var rowPanel = new TransparentPanel();
        rowPanel.setLayout(new GridBagLayout());
        final var constraints = new GridBagConstraints();
        rowPanel.add(checkBox, constraints);
        constraints.weightx = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        rowPanel.add(label, constraints);
        label.setFont(font);
        labels.add(label);
        return rowPanel;
    }

    /**
     * Returns the ticked exchanges in the order their rows were created.
     */
    protected List<String> getSelectedCommands() {
        return checkBoxes.stream()
                .filter(AbstractButton::isSelected)
                .map(AbstractButton::getActionCommand)
                .collect(Collectors.toList());
    }

}
