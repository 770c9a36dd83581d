package CVS.alarms;

import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JMenu;

/**
 * Dropdown menu for adding, editing and deleting alarms
 */
public class AlarmMenu extends BaseMenuFactory
{

	// ----------------------------------------------------------
    // Members
    private Contract market;
    /**
     * Any of the three lists may be null, and a null list counts as empty.
     */
    private ObjectListView priceAlarms;
    private ObjectListView volumeAlarms;
    private ObjectListView tradeSizeAlarms;
    private AlarmManager manager;

    // ----------------------------------------------------------
    // Initialization
    // ----------------------------------------------------------
    /**
     * Constructor
     * 
     * @param trigger
     *            Text of the menu
     * @param market
     *            Financial instrument owning the alarms
     * @param priceAlarms
     *            Price alarms to display
     * @param volumeAlarms
     *            Volume alarms to display
     * @param tradeSizeAlarms
     *            Trade size alarms to display
     */
		public AlarmMenu(String trigger, Contract market,
				ObjectListView priceAlarms, ObjectListView volumeAlarms,
				ObjectListView tradeSizeAlarms) {
			// This form always fills the menu at once.
			this(trigger, market, priceAlarms, volumeAlarms,tradeSizeAlarms, true);
		}

		/**
		 * Create AlarmMenu object
		 * 
		 * @param trigger
		 *            Text of the menu
		 * @param market
		 *            Financial instrument owning the alarms
		 * @param priceAlarms
		 *            Price alarms to display
		 * @param volumeAlarms
		 *            Volume alarms to display
		 * @param tradeSizeAlarms
		 *            Trade size alarms to display
		 * @param populate
		 *            True, if the model should be immediately populated
		 */
		public AlarmMenu(String trigger, Contract market,
				ObjectListView priceAlarms, ObjectListView volumeAlarms,
				ObjectListView tradeSizeAlarms, boolean populate){
			super(trigger);
			this.market = market;
			this.manager = AlarmManager.getInstance();
			this.priceAlarms = priceAlarms;
			this.volumeAlarms = volumeAlarms;
			this.tradeSizeAlarms = tradeSizeAlarms;

			// With populate false, the menu stays empty until populateMenu is called.
			if (populate) {
				this.populateMenu();
			}
		}

    // ----------------------------------------------------------
    // Protected Commands
    // ----------------------------------------------------------
    /**
     * Method to override for retrieving the market object owning the alarm.
     * 
     * @return Qualified instance or null
     */
    protected Contract getMarket()
    {
        return this.market;
    }
    
    /**
     * Checks whether any of the alarm lists is non-empty
     * 
     * @return True, if there is at least one alarm
     */
    private boolean hasAlarms()
    {
    	// True when at least one list is non-null and non-empty; this decides whether a separator
    	// follows the Add item.
    	return (priceAlarms != null && priceAlarms.size() > 0)== true ? true :
    		   (volumeAlarms != null && volumeAlarms.size() > 0)== true ? true : 
    		        (tradeSizeAlarms != null && tradeSizeAlarms.size() > 0) == true ? true : false;
    }

    // ----------------------------------------------------------
    // Protected Commands BaseMenuFactory
    // ----------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    protected void populateMenu()
    {
        this.setFont(this.getFont2());
        this.initScrolling(false, 10);

        // Create "Add" item
        this.add(this.createAddItem());

        // Separator
        if (hasAlarms())
            this.addSeparator();

		// Add alarm items
        addAlarmItems();
        
        finishScrolling();

    }

    /**
     * Adds a menu item for each regular alarm to the menu model
     */
    protected void addAlarmItems()
    {
    	// Every alarm entry uses the same font as the menu itself.
    	Font normalFont = this.getFont2();
    	
        if (priceAlarms != null) {
			// The list must hold only PriceAlarm objects, or the loop fails with a cast exception.
			for (PriceAlarm alarm : (Iterable<PriceAlarm>) priceAlarms) {
				StringBuffer buf = new StringBuffer();
				buf.append(Messages.getMessage("General",
						"id_price_alarm_prefix"));

				String condition = alarm.getLabel();

				// Labels are matched exactly, including their padding spaces. A label that matches
				// none adds no operator, and the threshold follows the prefix directly.
				if (condition.equals("Last >= "))
					buf.append(" >= ");
				else if (condition.equals("Last >  "))
					buf.append(" > ");
				else if (condition.equals("Last =  "))
					buf.append(" = ");
				else if (condition.equals("Last <= "))
					buf.append(" <= ");
				else if (condition.equals("Last <  "))
					buf.append(" < ");

				buf.append(alarm.getSender());
				String text = buf.toString();
				JMenu menu = new AlarmItemMenu(this, text, alarm);
				menu.setFont(normalFont);
				this.add(menu);
			}
		}
        
        if(volumeAlarms != null) {
			for (VolumeAlarm alarm : (Iterable<VolumeAlarm>) volumeAlarms) {
				StringBuffer buf = new StringBuffer();
				buf.append(Messages.getMessage("General",
						"id_volume_alarm_prefix"));

				VolumeComparison condition = alarm.getComparison();

				// Only these three comparisons add an operator. Any other comparison shows the
				// prefix followed directly by the threshold.
				if (condition == VolumeComparison.BIGGER)
					buf.append(" > ");
				else if (condition == VolumeComparison.EQUAL)
					buf.append(" = ");
				else if (condition == VolumeComparison.BIGGER_EQUAL)
					buf.append(" >= ");

				buf.append(alarm.getSender());
				String text = buf.toString();
				JMenu menu = new AlarmItemMenu(this, text, alarm);
				menu.setFont(normalFont);
				this.add(menu);
			}
		}
        
        if(tradeSizeAlarms != null) {
			for (TradeSizeAlarm alarm : (Iterable<TradeSizeAlarm>) tradeSizeAlarms) {
				StringBuffer buf = new StringBuffer();
				buf.append(Messages.getMessage("General",
						"id_trade_size_alarm_prefix"));

				ComparisonType condition = alarm.getComparison();

				// Same rule as for volume alarms: only these three comparisons add an operator.
				if (condition == ComparisonType.BIGGER)
					buf.append(" > ");
				else if (condition == ComparisonType.EQUAL)
					buf.append(" = ");
				else if (condition == ComparisonType.BIGGER_EQUAL)
					buf.append(" >= ");

				buf.append(alarm.getSender());
				String text = buf.toString();
				JMenu menu = new AlarmItemMenu(this, text, alarm);
				menu.setFont(normalFont);
				this.add(menu);
			}
		}
    }

    /**
     * Creates the add-item and returns it
     * 
     * @return Menu item
     */
    protected Component createAddItem()
    {
        // The Add item always opens the dialog for a price alarm.
        return this.createMenuItem("Add Alarm", Messages.getMessage("General", "Add Alarm"), null,AlarmType.PRICE_ALARM);
    }

    /**
     * Called when a menu action is to be handled
     * 
     * @param command
     *            Name of the menu action
     * @param alarm
     *            Alarm object that is the target of the request
     * @param alarmType
     *            Type of the alarm to add
     */
    @Override
    protected void handleAction(String command, EmailNotification alarm,
    		AlarmType alarmType)
    {
        // The command strings must match those given to createMenuItem and createAlarmItem.
        // Unknown commands are ignored.
        if ("Add Alarm".equals(command))
        {
            this.addAlarm(alarmType);
        }
        else if ("Edit Alarm".equals(command))
        {
            this.editAlarm(alarm);
        }
        else if ("Delete Alarm".equals(command))
        {
            // Deletion goes straight to the manager, with no confirmation.
            this.manager.onAlarmRemoved(alarm);
        }
    }
    

    private void addAlarm(AlarmType alarmType)
    {
        AlarmDialog dialog = new AlarmDialog(alarmType);
        // The new alarm is prefilled with this menu's market before the dialog opens.
        dialog.applyChanges(this.market);
        dialog.showAtComponent(this, true);

        // The alarm is only stored if the dialog was accepted.
        if (dialog.isAccepted())
        {
            EmailNotification alarm = dialog.getAlarm();
            alarm.setSent(true);
            this.manager.storeAlarm(alarm);
        }

        // The dialog is destroyed whether it was accepted or cancelled.
        dialog.destroy();
    }

    private void editAlarm(EmailNotification alarm)
    {
        AlarmDialog dialog = new AlarmDialog(alarm);
        boolean selected = alarm.isEnabled();

        // An enabled alarm is deselected while its dialog is open and selected again if the edit
        // is cancelled.
        if (selected)
        {
        	alarm.setSelected(false);
        }

        dialog.showAtComponent(this, true);

        if (dialog.isAccepted())
        {
            EmailNotification modified = dialog.getAlarm();

            // An alarm that was not enabled before editing keeps its edited copy deselected.
            if (!selected)
            {
            	modified.setSelected(false);
            }

            modified.setSent(true);
            // An edit is a replacement. The old alarm is removed, then the dialog's result is
            // stored as a new one.
            this.manager.onAlarmRemoved(alarm);
            this.manager.storeAlarm(modified);
        }
        else if (selected)
        {
        	// A cancelled edit restores the selection that was cleared before the dialog opened.
        	alarm.setSelected(true);
        }

        dialog.destroy();
    }

}
