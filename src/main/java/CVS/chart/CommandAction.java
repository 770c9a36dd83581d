package CVS.chart;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Swing action that forwards its command to ChartViewPopup.handleAction.
 */
class CommandAction extends AbstractAction
{
    // ссылка на владельца
    final ChartViewPopup owner;

    public CommandAction(ChartViewPopup theOwner, String name, ImageIcon imageIcon, String description, Integer mnemonic, String actionCommandKey, KeyStroke accelerator)
    {
        // передаем имя и иконку действия
        super(name,imageIcon);

        // теперь нам нужно получить ссылку на владельца
        this.owner = Objects.requireNonNull(theOwner);

        // задаем команду, подсказку, мнемонику и горячую клавишу
        putValue(Action.ACTION_COMMAND_KEY,actionCommandKey);
        // Buttons and menu items built from this action report actionCommandKey as their command,
        // so that key is what handleAction receives.
        putValue(Action.SHORT_DESCRIPTION,description);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        putValue(Action.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // передаем команду события владельцу
            String str = e.getActionCommand();
            this.owner.handleAction(str);
        }
        catch(Throwable t)
        {
            // Errors are reported here and not thrown back to the event dispatch thread.
            ErrorReporter.report(t, getClass());
        }
    }
}
