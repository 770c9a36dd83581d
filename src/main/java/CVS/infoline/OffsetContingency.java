package CVS.infoline;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Dialog that edits the quote columns of one portfolio entry. getSettings is the settings it was
 * opened with; getEditedSettings those checked when Ok was pressed.
 */
class OffsetContingency extends PopupContent {
    private final PortfolioSettings settings;
    private final JCheckBox openBox = new JCheckBox("Open");
    private final JCheckBox highBox = new JCheckBox("High");
    private final JCheckBox lowBox = new JCheckBox("Low");
    private final JCheckBox lastBox = new JCheckBox("Last");
    private final JCheckBox netChangeBox = new JCheckBox("Net Change");
    private OkCancelPane buttonPanel;
    private boolean okPressed;

    OffsetContingency(PortfolioSettings settings) {
        this.settings = settings;

        // The boxes start from the settings' text form, which names the checked columns.
        String text = settings != null ? " " + settings.toString() + " " : " ";
        openBox.setSelected(text.contains(" Open "));
        highBox.setSelected(text.contains(" High "));
        lowBox.setSelected(text.contains(" Low "));
        lastBox.setSelected(text.contains(" Last "));
        netChangeBox.setSelected(text.contains(" NetChange "));

        JPanel boxes = new JPanel(new GridLayout(5, 1));
        boxes.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        boxes.add(openBox);
        boxes.add(highBox);
        boxes.add(lowBox);
        boxes.add(lastBox);
        boxes.add(netChangeBox);

        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        buttonPanel.addListener(getActionListener());

        setLayout(new BorderLayout(5, 5));
        add(boxes, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            okPressed = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            okPressed = false;
            requestClose();
        }
        super.onCommand(command);
    }

    public boolean isOk() {
        return okPressed;
    }

    // true when the checked columns differ from the settings the dialog was opened with
    public boolean isChanged() {
        return !getEditedSettings().equals(settings);
    }

    public PortfolioSettings getSettings() {
        return settings;
    }

    public PortfolioSettings getEditedSettings() {
        return new PortfolioSettings(openBox.isSelected(), highBox.isSelected(), lowBox.isSelected(),
                lastBox.isSelected(), netChangeBox.isSelected());
    }
}
