/*
 * Builds a centered button bar holding one Exit button, with a localized label and the cancel
 * icon, for UpdateCloseDialog; the dialog attaches its own action listener so clicks reach its
 * command handler.
 */
package CVS;

import CVS.ComponentsV2.ControlPane;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.SwingConstants;

/**
 * A button bar with Exit button.
 */
class ExitPanel
    extends ControlPane
{
    /** Outer class reference. */
    final UpdateCloseDialog owner;
    
    ExitPanel(UpdateCloseDialog owner)
    {
        super(SwingConstants.CENTER);
        
        Objects.requireNonNull(owner);
        this.owner = owner;
        
        this.addLabeledIconButton("Exit",
                                  Messages.getMessage("General", "id_settings_exit"),
                                  IconLoader.loadIcon("cancel"));
        this.onAction();
    }
}
