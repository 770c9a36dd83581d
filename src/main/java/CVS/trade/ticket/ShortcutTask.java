/*
 * Queued task that carries one key stroke back to its TradeShortcut and hands it to onKeyStroke
 * when executed.
 */
package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.KeyStroke;

class ShortcutTask extends RunnableTask
{
    final KeyStroke stroke;
    final TradeShortcut shortcut;


    ShortcutTask(TradeShortcut shortcut, KeyStroke stroke) {
        super();
        this.stroke = stroke;
        // The shortcut must be non-null; the stroke may be null.
        this.shortcut = Objects.requireNonNull(shortcut);
    }


    @Override
    protected void execute() {
        shortcut.onKeyStroke(stroke);
    }
}
