/*
 * Shows a titled horizontal row with a label and two radio buttons that set bar chart sorting to
 * descending or off, and writes each choice straight into the PieChart it was given. The
 * constructor builds the buttons, selects the one that matches the current setting, then lays them
 * out and fixes the panel height. setSortSetting swaps the target object and resyncs the buttons,
 * enableButtons and disableButtons switch both buttons together, and cleanUp drops the references.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.SortOrder2;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

class SortPanel extends ComponentPanel implements ActionListener {
    private AutoSizeLabel sortLabel;
    private JRadioButton descendingButton;
    private JRadioButton offButton;

    /**
     * Object that actionPerformed writes the chosen order into; setSortSetting can replace it and
     * cleanUp sets it to null.
     */
    private PieChart sortSetting;

    public SortPanel(PieChart sortSetting) {
        this.sortSetting = sortSetting;

        // buildButtons must run before layoutComponents, because layoutComponents adds the label
        // and buttons that buildButtons creates.
        buildButtons();

        layoutComponents();
    }

    @Override
    public void cleanUp() {
        if (canClose()) {
            return;
        }
        super.cleanUp();

        sortLabel = null;
        descendingButton = offButton = null;

        this.sortSetting = null;
    }

    private void buildButtons() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setFont(font);
        descendingButton = new JRadioButton(SortOrder2.DESCENDING.toString());
        descendingButton.setFont(font);
        descendingButton.setActionCommand("Sort on");
        descendingButton.addActionListener(this);

        offButton = new JRadioButton(SortOrder2.OFF.toString());
        offButton.setFont(font);
        offButton.setActionCommand("Sort off");
        offButton.addActionListener(this);

        // The group lets only one of the two buttons be selected, so selecting one clears the
        // other.
        ButtonGroup bg = new ButtonGroup();

        bg.add(descendingButton);
        bg.add(offButton);

        sortLabel = new AutoSizeLabel(Messages.getMessage("General", "Sort"));

        // Runs once the buttons exist, so the panel opens showing the stored setting.
        syncSelection(sortSetting);
    }

    private void syncSelection(PieChart sortSetting) {
        // With no setting object the panel shows Off.
        if (sortSetting == null) {
            offButton.setSelected(true);

            return;
        }

        // If getBarChartSorting returns any value other than these two, neither branch runs and
        // the earlier selection stays.
        if (sortSetting.getBarChartSorting() == SortOrder2.DESCENDING) {
            descendingButton.setSelected(true);
        } else if (sortSetting.getBarChartSorting() == SortOrder2.OFF) {
            offButton.setSelected(true);
        }
    }

    private void layoutComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        setBorder(new TitledBorder3(Messages.getMessage("General", "id_bar_charts")));

        add(sortLabel);
        add(Box.createHorizontalStrut(5));

        add(descendingButton);
        add(Box.createHorizontalStrut(5));
        add(offButton);
        add(Box.createHorizontalGlue());

        updatePreferredHeight();
    }

    private void updatePreferredHeight() {
        int height = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight();
        // Reserves room for two lines of text plus 20 pixels; for example, a font height of 15
        // gives 2 * 15 + 20 = 50.
        setHeight2(2 * height + 20);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The commands are the strings set in buildButtons, so a change to either one must be made
        // in both places.
        String command = e.getActionCommand();
        if ("Sort on".equals(command)) {
            sortSetting.setBarChartSorting(SortOrder2.DESCENDING);
        } else if ("Sort off".equals(command)) {
            sortSetting.setBarChartSorting(SortOrder2.OFF);
        }
    }

    public void setSortSetting(PieChart sortSetting) {
        this.sortSetting = sortSetting;
        syncSelection(this.sortSetting);
    }

    public void disableButtons() {
        // Does nothing unless both buttons exist, for example after cleanUp has set them to null.
        if ((descendingButton != null) && (offButton != null)) {
            offButton.setEnabled(false);

            descendingButton.setEnabled(false);

            return;
        }

    }

    public void enableButtons() {
        if ((descendingButton != null) && (offButton != null)) {
            offButton.setEnabled(true);

            descendingButton.setEnabled(true);

            return;
        }

    }
}
