/*
 * A status-bar item that shows an "Alarms" label with a glowing icon on a dark panel. It registers
 * an alarm listener, a repeating timer task and a popup menu with an "Alarms Manager" entry. A
 * mouse handler is attached to the label. initialize() creates these helper objects, the
 * constructor wires them to the alarm manager, the timer group and the menu, and release() undoes
 * each registration. applyFont() fixes the item's size to fit the label text in the chosen font.
 */
package CVS.M.orderentry;

import CVS.IconLoader;
import CVS.ComponentsV2.ColorSwatchPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupMenu;
import CVS.ComponentsV2.effects.GlowEffect;
import CVS.alarms.AlarmManager;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.tabs.StatusBarItem;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AlarmsStatusItem extends StatusBarItem
{
	/**
	 * Receives alarm events while registered with the AlarmManager singleton; it is removed again
	 * in release().
	 */
	private RowSyncListener alarmsEventListener;
	private AlarmsManagerListener managerActionListener;
	private TableMouseHandler mouseHandler;

	private ImageLabel alarmsLabel;
	/**
	 * Draws the 16x16 icon image with a white glow over alarmsLabel. Its image source is set in
	 * createContent().
	 */
	GlowEffect alarmIcon;
	PopupMenu alarmsManager;
	ObjectList alarmsStore;
	/**
	 * Runs on a repeating schedule in the "GUI" timer group until release() cancels it.
	 */
	private BlinkTask refreshTask;

	/**
	 * The item is given a starting width of 150. That width is replaced once applyFont() sets the
	 * size from the text.
	 */
	public AlarmsStatusItem()
	{
		super();
		setItemWidth( 150 );

		AlarmManager mgr = AlarmManager.getInstance();
		mgr.addAlarmListener( alarmsEventListener );

		// Both the initial delay and the repeat interval are 50.
		TimerRegistry.getInstance().getGroup( "GUI" ).attachRepeating( refreshTask, 50L, 50L );

		// The label string added here is the exact action that AlarmsManagerListener checks for.
		alarmsManager.addLabelItem( "Alarms Manager" );
		alarmsManager.addActionListener( managerActionListener );
	}

	@Override
	protected void initialize()
	{
		// Creates every helper object that the constructor and release() later register or
		// unregister, along with the popup menu and the alarm store.
		alarmsEventListener = new RowSyncListener( this );
		managerActionListener = new AlarmsManagerListener( this );
		mouseHandler = new TableMouseHandler( this );
		refreshTask = new BlinkTask( this );
		alarmsManager = new PopupMenu();

		alarmsStore = new ObjectList();
	}

	@Override
	public void release()
	{
		// Makes a second call do nothing, so listeners are not removed twice and the timer task is
		// not cancelled twice.
		if( isReleased() )
			return;

		alarmsLabel.removeMouseListener( mouseHandler );
		alarmsManager.removeActionListener( managerActionListener );
		alarmsManager.dispose();
		alarmsStore.release();
		AlarmManager mgr = AlarmManager.getInstance();
		mgr.removeAlarmListener( alarmsEventListener );
		refreshTask.cancelSafely();

		// The superclass release runs last, after this item's own listeners, menu, store and timer
		// task have been detached.
		super.release();
	}

	@Override
	protected JPanel createContent()
	{
		Font fnt = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );

		ColorSwatchPanel contentPanel = new ColorSwatchPanel( Color.DARK_GRAY );

		contentPanel.setLayout( new BorderLayout() );
		alarmsLabel = new ImageLabel( this, IconLoader.loadIcon( "Desktop Alarms Small" ) );

		alarmsLabel.setHorizontalAlignment( SwingConstants.LEADING );
		alarmsLabel.setText( Messages.getMessage( "MenuItems", "Alarms" ) );
		alarmsLabel.setForeground( Color.WHITE );
		alarmsLabel.setFont( fnt );
		alarmsLabel.addMouseListener( mouseHandler );
		alarmIcon = new GlowEffect( alarmsLabel );
		alarmIcon.setGlowColor( Color.WHITE );
		alarmIcon.setHeight( 16 );
		alarmIcon.setWidth( 16 );
		
		ImageIcon icon = IconLoader.loadIcon( "Desktop Alarms Small" );           
		// If the icon cannot be loaded, the glow effect gets a null source instead of failing on
		// getImage().
		alarmIcon.setSource( (icon == null) ? null : icon.getImage() );
		
		contentPanel.add( alarmsLabel, BorderLayout.CENTER );

		return contentPanel;
	}

	@Override
	public void applyFont( Font font )
	{
		alarmsLabel.setFont( font );
		FontMetrics fm = alarmsLabel.getFontMetrics( font );
		// The width is the text width plus 40 and the height is the font height plus 10. For
		// example, text 60 wide in a font 15 high gives 100x25.
		int stringWidth = fm.stringWidth( alarmsLabel.getText() ) + 40;
		int stringHeight = fm.getHeight() + 10;

		// Minimum, preferred and maximum are all set to the same dimension, so the layout cannot
		// stretch or shrink the item.
		setMinimumSize( new Dimension( stringWidth, stringHeight ) );
		setPreferredSize( new Dimension( stringWidth, stringHeight ) );
		setMaximumSize( new Dimension( stringWidth, stringHeight ) );
	}
}
