/*
 * A popup that asks for an intraday resolution in minutes, using one integer editor between two
 * labels and an OK/Cancel bar. The Ok and Cancel commands record the choice and close the popup,
 * and the caller then reads isConfirmed and, if it is true, getIntradayResolution. Any other
 * command goes to the superclass.
 */
package CVS.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class CustomResolutionDialog extends PopupContent {
    private boolean confirmed = false;

    private OkCancelPane buttonBar;
    private IntegerEditor minutesSpinner;


    public CustomResolutionDialog() {
        setTitle(Messages.getMessage("Charts", "id_custom_resolution_title"));
        this.buttonBar = new OkCancelPane(BoxLayout.X_AXIS);
        this.buttonBar.addActionListener(getActionListener());

        this.minutesSpinner = new IntegerEditor("", 1, 1, 1000);

        buildLayout();
    }

    @Override
    public void destroy() {
        // Guarded so that a second destroy returns at once. The action listener is removed before
        // the button bar is destroyed.
        if (isDestroyed()) return;
        this.minutesSpinner.destroy();
        this.buttonBar.removeActionListener(getActionListener());
        this.buttonBar.destroy();
        super.destroy();
    }

    private void buildLayout() {
        AutoSizeLabel label1 = new AutoSizeLabel(Messages.getMessage("Charts", "id_Intraday"));
        AutoSizeLabel label2 = new AutoSizeLabel(Messages.getMessage("Charts", "id_minutes"));

        ComponentPanel CCC = new ComponentPanel();


        BoxLayout boxLayout = new BoxLayout(CCC, BoxLayout.X_AXIS);

        CCC.setLayout(boxLayout);
        CCC.add(label1);
        CCC.add(Box.createHorizontalStrut(5));
        CCC.add(this.minutesSpinner);
        CCC.add(Box.createHorizontalStrut(5));
        CCC.add(label2);
        // Horizontal glue after the last label keeps the row packed to the left when the popup is
        // wider.
        CCC.add(Box.createHorizontalGlue());


        setLayout(new BorderLayout(5, 5));
        add(CCC, BorderLayout.CENTER);
        add(this.buttonBar, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }


    public boolean isConfirmed() {
        return confirmed;
    }

    public NamedItem getIntradayResolution() {
        // Builds a new resolution named "intraday" from the editor's current value on every call,
        // whether or not the dialog was confirmed.
        int minutes = this.minutesSpinner.getValue();

        IntradayResolution res = new IntradayResolution(this, "intraday", minutes);
        return res;
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            // confirmed starts false and only the Ok command sets it to true, so closing any other
            // way reads as not confirmed.
            confirmed = true;
            handleClose();
        } else if (command.equals("Cancel")) {
            confirmed = false;
            handleClose();
        } else {
            super.onCommand(command);
        }
    }
}
