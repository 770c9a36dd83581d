/*
 * Routes mouse events for the all-months panel. The center table gets the first chance at clicks
 * and presses, right-table clicks go to that table, and content-pane events are forwarded to the
 * pane. Any other right click builds a context menu. When a contract is selected in the options
 * table and the feature is provisioned, the menu starts with an alarm submenu or an Add Alarm
 * item. The menu is shown by a PopupShowTask attached once to the "OPT" timer group with a delay
 * of 300. The owner's dataFlag records whether the two alarm entries were inserted, so they are
 * taken out before the next menu is built.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarms.AlarmMenu;
import CVS.contract.BookedContract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.TimerRegistry;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PopupMouseListener
extends ClickHandler
{
  final AllMonthsPanel owner;

  public PopupMouseListener( AllMonthsPanel owner, AbstractContentPane pane )
  {
    super( pane );
    this.owner = Objects.requireNonNull( owner );
  }

  @Override
  public void handleClicked( MouseEvent ev )
  {
    // Every right click cancels a pending popup task, including clicks that the tables consume
    // below.
    if ( ev.getButton() == MouseEvent.BUTTON3 )
    {
      if ( owner.refreshTask != null )
        owner.refreshTask.cancelSafely();
      owner.refreshTask = null;
    }
    // handleMouse runs only for the center table. When it consumes the event, focus moves to the
    // scroll pane and no menu is built.
    if ( ((ev.getComponent().equals( owner.centerTable )) && (owner.centerTable.handleMouse( ev ))) )
    {
      owner.scrollPane.requestFocus();
      return;
    }
    if ( ev.getComponent().equals( owner.rightTable ) )
    {
      // The center table is repainted after every right-table click.
      owner.rightTable.handleMouseClick( ev );
      owner.centerTable.repaint();
      return;
    }
    if ( ev.getButton() == MouseEvent.BUTTON3 )
    {
      owner.createPopupMenu();
      if ( owner.dataFlag == true )
      {
        // Index 1 is removed before index 0 so that the first removal does not shift the second
        // entry. This undoes the insertion at 0 and 1 made by the previous right click.
        owner.popupMenu.remove( 1 );
        owner.popupMenu.remove( 0 );
        owner.dataFlag = false;
      }
      if ( ev.getComponent().equals( owner.optionsTable ) )
      {
        owner.alarmInstrument = owner.getInstrumentTable().getContract();
        // Without a selected contract, or without the provisioned feature, the menu gets no alarm
        // entries.
        if ( (owner.alarmInstrument == null) || (!Provisioning.getInstance().hasFeature( 6917529027641081860L )) )
          owner.dataFlag = false;
        else
        {
          // Non-future contracts are rebuilt as a BookedContract from their instrument, pricing
          // and settings before the alarms are looked up.
          if ( !ContractFactory.getInstance().isFuture( owner.alarmInstrument ) )
            owner.alarmInstrument = new BookedContract( owner.alarmInstrument.getInstrument(), owner.alarmInstrument.getPricing(), owner.alarmInstrument.getSettings() );
          owner.selectedInstruments = owner.alarmManager.getPriceAlarms( owner.alarmInstrument );
          owner.secondaryInstruments = owner.alarmManager.getVolumeAlarms( owner.alarmInstrument );
          owner.tertiaryInstruments = owner.alarmManager.getTradeSizeAlarms( owner.alarmInstrument );
          // Existing price, volume or trade-size alarms give a submenu listing them. Otherwise a
          // single item is added whose command matches the one AddAlarmAction acts on.
          if ( ((owner.selectedInstruments.size() > 0) || (owner.secondaryInstruments.size() > 0) || (owner.tertiaryInstruments.size() > 0) ) )
          {
            AlarmMenu alarmMenu = new AlarmMenu( "Alarms", owner.alarmInstrument, owner.selectedInstruments, owner.secondaryInstruments, owner.tertiaryInstruments );
            alarmMenu.setIcon( IconLoader.loadIcon( "Chart Alarms Small" ) );
            alarmMenu.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
            owner.popupMenu.add( alarmMenu, 0 );
            owner.popupMenu.add( new JPopupMenu.Separator(), 1 );
          }
          else
          {
            AddAlarmAction addAlarm = new AddAlarmAction( owner, Messages.getMessage( "General", "Add Alarm" ), null, null, null, "Add Alarm", null );
            JMenuItem item = new JMenuItem( addAlarm );
            item.setIcon( IconLoader.loadIcon( "Chart Alarms Small" ) );
            item.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
            owner.popupMenu.add( item, 0 );
            owner.popupMenu.add( new JPopupMenu.Separator(), 1 );
          }
          // Set after either branch, because both insert exactly two entries at indices 0 and 1.
          owner.dataFlag = true;
        }
      }
      // Any right click not consumed above gets a popup, whatever component it came from.
      owner.refreshTask = new PopupShowTask( owner.popupMenu, ev.getComponent(), ev.getX(), ev.getY() );
      TimerRegistry.getInstance().getGroup( "OPT" ).attachOnce( owner.refreshTask, 300L );
    }
  }

  @Override
  public void handleExited( MouseEvent ev )
  {
    owner.contentPane.handleExited( ev );
  }

  @Override
  public void handleDragged( MouseEvent ev )
  {
    owner.centerTable.handleDrag( ev );
    owner.contentPane.handleDragged( ev );
  }

  @Override
  public void handleMoved( MouseEvent ev )
  {
    owner.contentPane.handleMoved( ev );
  }

  @Override
  public void handlePressed( MouseEvent ev )
  {
    if ( ((ev.getComponent().equals( owner.centerTable )) && (owner.centerTable.handlePress( ev ))) )
    {
      owner.scrollPane.requestFocus();
      return;
    }
    // Presses are forwarded to the content pane only when they occurred on the pane itself.
    if ( ev.getComponent().equals( owner.contentPane ) )
      owner.contentPane.handlePressed( ev );
  }

  @Override
  public void handleReleased( MouseEvent ev )
  {
    owner.centerTable.handleDragged( ev );
    owner.contentPane.handleReleased( ev );
  }
}
