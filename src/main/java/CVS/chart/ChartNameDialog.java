/*
 * Builds a small popup with a label, a text field prefilled with the owner's current chart name,
 * and an OK/Cancel button row. Both buttons hide the popup, but only Ok sets the confirmed flag.
 * Callers read isConfirmed and getChartName once the popup is gone.
 */
package CVS.chart;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChartNameDialog
        extends PopupContent {
    /**
     * Starts false, becomes true only on Ok, and is never set back to false for the life of this
     * dialog.
     */
    private boolean confirmed;
    private JTextField nameField;
    private OkCancelPane buttonPanel;
    final ChartArea owner;

    public ChartNameDialog(ChartArea area) {
        super();
        this.owner = area;

        Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        JLabel pane1 = new JLabel(Messages.getMessage("Charts", "id_chart_name"));
        pane1.setFont(font);
        nameField = new JTextField(owner.chartSettings.getChartName());
        nameField.setColumns(15);
        nameField.setFont(font);

        JPanel framePanel = new JPanel();
        framePanel.add(Box.createHorizontalStrut(5));
        framePanel.add(pane1);
        framePanel.add(Box.createHorizontalStrut(5));
        framePanel.add(nameField);
        framePanel.add(Box.createHorizontalStrut(5));

        // The "Ok" and "Cancel" labels given here are also the command strings that onCommand
        // compares and the keys used by setButtonHeight, so all three places must change together.
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5, "Ok", "Cancel", CVS.IconLoader.loadIcon("ok"), CVS.IconLoader.loadIcon("cancel"));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.updateFont(getActionListener());

        // Buttons are made 10 pixels taller than one line of the font, so a 15-pixel line height
        // gives 25-pixel buttons.
        int height = CVS.ComponentsV2.FallbackFont.getMetrics(font).getHeight() + 10;
        buttonPanel.setButtonHeight("Ok", height);
        buttonPanel.setButtonHeight("Cancel", height);

        setLayout(new BorderLayout());
        add(framePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    } // ChartNameDialog()

    public String getChartName() {
        // The constructor always sets the field, so the empty-string branch applies only if it
        // were cleared later.
        return nameField == null ? "" : nameField.getText();
    } // getChartName()

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            confirmed = true;
            hidePopup();
        } else if (command.equals("Cancel"))
            hidePopup();
        else
            super.onCommand(command);
    } // onCommand()

    public boolean isConfirmed() {return confirmed;} // isConfirmed()

} // class
