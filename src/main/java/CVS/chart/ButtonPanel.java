package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

/**
 * The Ok and Cancel buttons for ChartDataDialog. The keys "Ok" and "Cancel" name the buttons in
 * setControlUI and are the commands that ChartDataDialog.onCommand checks.
 */
class ButtonPanel extends ControlPane
{
    // ссылка на владельца
    final ChartDataDialog dialog;

    //***********************   CONSTRUCTOR   **********************************
    ButtonPanel( ChartDataDialog theDialog )
    {
        super(BoxLayout.X_AXIS, 5);

        // теперь нам нужно получить ссылку на владельца
        this.dialog = Objects.requireNonNull(theDialog);

        // создаем кнопку (и ее подпись) "Ok"
        addLabeledIconButton("Ok",		Messages.getMessage("General", "Ok"), 		 IconLoader.loadIcon("ok"));

        // создаем кнопку (и ее подпись) "Cancel"
        addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel"));

        // задаем оформление кнопки "Ok"
        setControlUI("Ok", StyledButtonUI.createConfirmation());

        // задаем оформление кнопки "Cancel"
        setControlUI("Cancel", StyledButtonUI.createRegular());

        onAction();
    }

}
