package CVS.alarms;

import CVS.alarm.AlarmType;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ScrollingMenu;

import java.awt.Font;

import javax.swing.JMenuItem;

/**
 * The menu builder. 
 * 
 */
public abstract class BaseMenuFactory extends ScrollingMenu
{
   /**
    * The plain default font applied to every item built by createMenuItem.
    */
   private Font font;
   
   /**
    * Constructor 
    */
   public BaseMenuFactory(String title)
   {  
      super(title);

      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
   }
   /**
    * Return the text font.
    */
   public Font getFont2()
   {
      return font;
   }   
   /**
    * Build the menu.
    * @see #handleAction(String, EmailNotification, AlarmType)
    */
   protected abstract void populateMenu();
   /**
    * Creates a menu item with the given <i>title</i> and <i>cmd</i>,
    * using the alarm type of the given context.
    * @param title The menu item title
    * @param cmd The menu item command
    * @see #createMenuItem(String, String, EmailNotification, AlarmType)
    */
   protected JMenuItem createMenuItem(String title, String cmd, EmailNotification context)
   { 
      // The alarm type is derived from the context row.
      return createMenuItem(title, cmd, context, AlarmType.typeOf(context));
   }   
   /**
    * Creates a menu item with the given <i>title</i>, <i>cmd</i> and <i>alarmType</i>.
    * @param title The menu item title
    * @param cmd The menu item command
    */
   protected JMenuItem createMenuItem(String title, String cmd, EmailNotification object, AlarmType alarmType)
   { 
      // The action receives this factory along with the title, command, row and type.
      EmailAction action = new EmailAction(this, title, cmd, object, alarmType);
      JMenuItem mi = new JMenuItem(action);
      mi.setFont(font);
      return mi;
   }
   /**
    * Handles the action of a selected menu item.
    */
   protected abstract void handleAction(String title, EmailNotification row, AlarmType alarmType);
}
