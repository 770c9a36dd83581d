package CVS.alarms;

import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu that represents an alarm object
 */
public class AlarmItemMenu extends JMenu
{
    // Members ----------------------------------
    private JMenuItem editItem;
    private JMenuItem deleteItem;
    
    /**
     * Owning menu; it builds the items and handles their commands.
     */
    final AlarmMenu menu;
    
    // Init -------------------------------------
    /**
     * Create AlarmItemMenu object
     * @param menu Owning menu
     * @param text Menu text
     * @param alarm Alarm represented by this menu
     */
    public AlarmItemMenu(AlarmMenu menu,
                         String text,
                         EmailNotification alarm)
    {
        // Submenu for one alarm, holding its Edit and Delete items.
        super(text);
        this.menu = Objects.requireNonNull(menu);
        this.setFont(menu.getFont2());
        // Both items carry the same alarm. Their command names are the ones AlarmMenu.handleAction
        // checks.
        this.editItem = menu.createMenuItem("Edit Alarm", Messages.getMessage("General", "Edit Alarm"), alarm);
        this.deleteItem = menu.createMenuItem("Delete Alarm", Messages.getMessage("General", "Delete Alarm"), alarm);
        this.add(this.editItem);
        this.add(this.deleteItem);
    }
}
