/*
 * A single shared Swing panel for managing alarms. It holds a tabbed alarm list, three switches
 * (mute all, beeps and custom sound) and seven action buttons. The constructor registers with
 * AlarmManager and the PriceConverter state and builds the components, and release() undoes those
 * registrations. Button presses arrive as action strings in actionPerformed, and switch changes
 * arrive in checkPerformed, which pushes the new state into AlarmManager, VocalAlarms and
 * ChartAlarmsManager. updateFontSize rebuilds the button layout for the current default fonts and
 * resizes the enclosing ContentDialog, while getSettings and applySettings carry the switch states
 * through a "dialog" XmlNode.
 */
package CVS.alarms;

import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.window.ContentDialog;
import CVS.vocalalarm.VocalAlarms;
import CVS.alarm.AlarmType;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils2;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlarmPanel extends JPanel implements PriceModeListener, StringActionListener, CheckListener, ChangeListener
{
	/**
	 * Created lazily by getInstance and cleared by destroyInstance, so the next getInstance call
	 * after a destroy builds a fresh panel with fresh listener registrations.
	 */
	private static AlarmPanel instance = null;

	private AlarmTabbedPane alarmList;
	private AlarmButton removeButton, editButton,
	disableAllButton, enableAllButton;
	private final SwitchButton beepsBox, muteAllBox, customSoundBox;
	private BevelButton addButton;
	private BevelButton emailsButton;
	/**
	 * Feature flag read once when the panel is built. When it is false, no chart tab is added and
	 * "Mute all" never reaches ChartAlarmsManager.
	 */
	private boolean chartAlarmEnabled = Provisioning.getInstance().hasFeature(6917529027657859072L);
	private BevelButton closeButton;

	private ComponentPanel buttonsPanel, checkboxPanel, mainPanel;

	private Font textFont;
	private FontMetrics fontMetrics;

	/**
	 * Holds the AlarmManager singleton so release() can remove the same muteListener it
	 * registered.
	 */
	private AlarmManager muteState;
	private MuteListener muteListener;

	private AlarmListener2 alarmListener;

	/**
	 * General constructor should setup all of the GUI Components.
	 */
	private AlarmPanel()
	{
		super();
		muteListener = new MuteListener(this);
		muteState = AlarmManager.getInstance();
		muteState.addListener(muteListener);
		// The switches are final, so they must be created here rather than in initComponents.
		// Their first argument is the action key that checkPerformed matches; the second is only
		// the localized label.
		customSoundBox = new SwitchButton("Use custom sound",
				Messages.getMessage("General", "Use custom sound"));
		beepsBox = new SwitchButton("Use beeps", Messages.getMessage("General",
				"Use beeps"));
		muteAllBox = new SwitchButton("Mute all", Messages.getMessage("General",
				"Mute all"));

		// Must exist before initComponents runs, because initComponents hands it to
		// alarmList.applySettings.
		alarmListener = new AlarmListener2(this);

		initComponents();
		PriceConverter.getState().addListener(this);

		// Without this feature, beeps are forced on and the switch is locked, so the user cannot
		// turn beeps off or pick the custom sound through it.
		if (!Provisioning.getInstance().hasFeature(6917529027641081860L))
		{
			beepsBox.setSelected(true);
			beepsBox.setEnabled(false);
		}
	}

	/**
	 * Reverses every registration made by the constructor and initComponents, then closes the tab
	 * pane and disposes the switches. destroyInstance calls it before dropping the shared
	 * instance.
	 */
	public void release()
	{
		muteState.removeListener(muteListener);
		PriceConverter.getState().removeListener(this);
		alarmList.removeChangeListener(this);
		alarmList.close();
		customSoundBox.dispose();
		beepsBox.dispose();
		muteAllBox.dispose();
	}

	public static AlarmPanel getInstance()
	{
		if (instance == null)
			return getInstance(null);
		else
			return instance;
	}

	/**
	 * The owner argument is ignored. The panel is only constructed on the first call, and every
	 * later call returns that same object.
	 */
	public static AlarmPanel getInstance(Component owner)
	{
		if (instance == null)
			instance = new AlarmPanel();
		return instance;
	}

	public static void destroyInstance()
	{
		if (instance != null)
		{
			instance.release();
			instance = null;
		}
	}

	/*
	 * This is the place where the font size is set for all the components
	 * of this panel.
	 */
	public void updateFontSize()
	{
		// Any failure is passed to ErrorReporter instead of propagating, so a failure partway
		// through leaves the earlier steps applied.
		try
		{
			textFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			fontMetrics = FallbackFont.getMetrics(textFont);
			Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			FontMetrics buttonMetrics = FallbackFont.getMetrics(f);
			// The buttons panel is emptied first because layoutButtons re-adds the buttons
			// together with fresh struts and row panels. Without this, old spacers and row panels
			// from a previous layout would remain.
			buttonsPanel.removeAll();

			// Compute new button size
			int buttonWidth = MathUtil.maxOf(new int[]
			{
					buttonMetrics.stringWidth(Messages.getMessage("General",
							"Add Alarm")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Remove Alarm")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Edit Alarm")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Enable all boxes")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Disable all boxes")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Close")),
							buttonMetrics.stringWidth(Messages.getMessage("General",
							"Emails")), 100 }) + 25;
			// The width is the widest of the seven localized labels measured in the bold font, but
			// never less than 100, plus 25 of padding. For example, if the widest label measures
			// 80, the width is 100 + 25 = 125. The height is the bold font height plus 10.
			int buttonHeight = buttonMetrics.getHeight() + 10;

			// Layout buttons in a single row, or in 3 rows when a single row
			// would be too wide for the screen.
			// layoutButtons() returns the width of the resulting layout.
			int checkBoxTotalWidth = layoutButtons(buttonWidth, buttonHeight,
					buttonMetrics);

			// Resize the buttons according to their newly computed size
			addButton.setFixedSize(buttonWidth, buttonHeight);
			removeButton.setFixedSize(buttonWidth, buttonHeight);
			editButton.setFixedSize(buttonWidth, buttonHeight);
			enableAllButton.setFixedSize(buttonWidth, buttonHeight);
			disableAllButton.setFixedSize(buttonWidth, buttonHeight);
			emailsButton.setFixedSize(buttonWidth, buttonHeight);
			closeButton.setFixedSize(buttonWidth, buttonHeight);

			// Update fonts
			addButton.setFont(f);
			removeButton.setFont(f);
			editButton.setFont(f);
			enableAllButton.setFont(f);
			disableAllButton.setFont(f);
			emailsButton.setFont(f);
			closeButton.setFont(f);
			muteAllBox.setFont(textFont);
			beepsBox.setFont(textFont);
			customSoundBox.setFont(textFont);

			// Resize the checkbox panel according to the (possibly new) button
			// size
			checkboxPanel.setHeight2(buttonHeight);

			// Update the alarm messages
			if (alarmList != null)
			{
				alarmList.setFont(textFont);
				alarmList.setAlarmFont(textFont);
			}

			// Clearing the fixed preferred size lets getPreferredSize below reflect the freshly
			// laid-out children instead of the size set by the previous call.
			setPreferredSize(null);
			invalidate();
			revalidate();
			doLayout();

			Dimension preferred = getPreferredSize();

			// Min size is dictated by the button layout, but not less than 400
			int minWidth = checkBoxTotalWidth;

			// Extra height is added only for fonts above 12 points. It equals linearScale at the
			// current size minus linearScale at 12, so dx stays 0 for 12 or smaller.
			int dx = 0;
			if (textFont.getSize() > 12)
			{
				dx = (int) Math.round(SwingUtils2.linearScale(0.0, 200.0,
						textFont.getSize())
						- SwingUtils2.linearScale(0.0, 200.0, 12));
			}
			// The minimum width comes from the button layout with a floor of 400, and the minimum
			// height is fixed at 300. For example, a single row of 125-wide buttons gives 7 × 125
			// + 50 = 925, which beats the 400 floor.
			minWidth = Math.max(minWidth, 400);
			int prefWidth = Math.max(preferred.width, checkBoxTotalWidth);
			int prefHeight = preferred.height + dx;
			setMinimumSize(new Dimension(minWidth, 300));
			setPreferredSize(new Dimension(prefWidth, prefHeight));
			revalidate();
			repaint();

			// Update the parent dialog
			if (getTopLevelAncestor() instanceof ContentDialog)
			{
				// The dialog's minimum width is the panel's preferred width plus 16. Its minimum
				// height comes from linearScale(200, 520, …) on the font size, never taking a size
				// below 12.
				ContentDialog popup = (ContentDialog) getTopLevelAncestor();
				int dy = (int) Math.round(SwingUtils2.linearScale(200.0, 520.0,
						Math.max(textFont.getSize(), 12)));
				popup.setMinSize(
						new Dimension(prefWidth + 16, dy));

				// After pack, the dialog is grown to at least its minimum in each dimension.
				// setSize is called only when that changes the current size, which avoids a
				// redundant resize.
				popup.invalidate();
				popup.pack();
				Dimension prefSize = popup.getSize();
				Dimension minSize = popup.getMinimumSize();
				int width = Math.max(prefSize.width, minSize.width);
				int height = Math.max(prefSize.height, minSize.height);
				if (popup.getWidth() != width || popup.getHeight() != height)
					popup.setSize(width, height);
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "updateFontSize");
		}
	}

	/**
	 * Fills buttonsPanel with the seven buttons and returns the width the layout needs. It returns
	 * 0 if an exception is reported.
	 */
	private int layoutButtons(int buttonWidth, int buttonHeight,
			FontMetrics fm)
	{
		int checkboxPanelWidth = 0;

		try
		{
			// All seven buttons side by side. If that exceeds 80% of the screen width, they go
			// into rows of three, three and one. For example, with buttonWidth 300 on a 1920-wide
			// screen, 2100 > 1536, so three rows are used and the reported width is 3 × 300 + 250
			// = 1150.
			int buttonsRowWidth = buttonWidth * 7;

			if (buttonsRowWidth > Toolkit.getDefaultToolkit().getScreenSize().width * 0.8)
			{
				// If too wide - rearrange into 3 rows
				// Layout components vertically
				buttonsPanel.setLayout(new BoxLayout(buttonsPanel,
						BoxLayout.Y_AXIS));

				// Layout row panels themselves horizontally
				ComponentPanel top = new ComponentPanel();
				ComponentPanel middle = new ComponentPanel();
				ComponentPanel bottom = new ComponentPanel();

				top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
				middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
				bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));

				// First row
				top.add(Box.createHorizontalGlue());
				top.add(addButton);
				top.add(Box.createHorizontalGlue());
				top.add(removeButton);
				top.add(Box.createHorizontalGlue());
				top.add(editButton);
				top.add(Box.createHorizontalGlue());

				// Second row
				middle.add(Box.createHorizontalGlue());
				middle.add(enableAllButton);
				middle.add(Box.createHorizontalGlue());
				middle.add(disableAllButton);
				middle.add(Box.createHorizontalGlue());
				middle.add(emailsButton);
				middle.add(Box.createHorizontalGlue());

				// Third row
				bottom.add(Box.createHorizontalGlue());
				bottom.add(closeButton);
				bottom.add(Box.createHorizontalGlue());

				// Assemble the rows into the main panel
				buttonsPanel.add(top);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(middle);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(bottom);

				// The width of the resulting 3-rows layout
				checkboxPanelWidth = buttonWidth * 3 + 250;

				// resize panels vertically
				buttonsPanel.setHeight2(buttonHeight * 3 + 30);
			}
			else
			{
				// A single row instead
				buttonsPanel.setLayout(new BoxLayout(buttonsPanel,
						BoxLayout.X_AXIS));

				// The cancel icon is sized to the bold font height and set only in the single-row
				// branch; the three-row branch leaves the close button's icon as it was.
				closeButton.setIcon(IconLoader.loadIconPixels("cancel",
						fm.getHeight(), fm.getHeight()));

				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(addButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(removeButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(editButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(enableAllButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(disableAllButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(emailsButton);
				buttonsPanel.add(Box.createVerticalStrut(5));
				buttonsPanel.add(closeButton);
				buttonsPanel.add(Box.createVerticalStrut(5));

				checkboxPanelWidth = buttonWidth * 7 + 50;
				buttonsPanel.setHeight2(buttonHeight);
			}

		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "allignButtons");
		}

		return checkboxPanelWidth;
	}

	/**
	 * The alarm list is built before the buttons, so stateChanged may run while the buttons are
	 * still null. updateButtonStates checks for null for that reason.
	 */
	private void initComponents()
	{
		textFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(textFont);

		alarmList = new AlarmTabbedPane();
		alarmList.addChangeListener(this);
		// The quotes and time tabs are always present; the chart tab is added only when
		// chartAlarmEnabled is set.
		alarmList.addAlarm(AlarmType.QUOTES_ALARM);
		alarmList.addAlarm(AlarmType.TIME_ALARM);
		if (chartAlarmEnabled)
			alarmList.addAlarm(AlarmType.CHART_ALARM);

		alarmList.applySettings(alarmListener);

		checkboxPanel = new ComponentPanel();
		initCheckboxPanel();

		buttonsPanel = new ComponentPanel();
		// Each button's constructor string is the action key that actionPerformed compares
		// against, and setText replaces the visible text with the localized label. These buttons
		// start in the plain font; updateFontSize later switches them to bold.
		addButton = new BevelButton("Add Alarm");
		addButton.setUI(StyledButtonUI.createRegular());
		addButton.setText(Messages.getMessage("General", "Add Alarm"));
		addButton.setFont(textFont);
		addButton.addFireListener(this);
		addButton.setEnabled(true);

		removeButton = new AlarmButton("Remove Alarm");
		removeButton.setUI(StyledButtonUI.createRegular());
		removeButton.setText(Messages.getMessage("General", "Remove Alarm"));
		removeButton.setFont(textFont);
		removeButton.addFireListener(this);
		removeButton.setEnabled(true);

		editButton = new AlarmButton("Edit Alarm");
		editButton.setUI(StyledButtonUI.createRegular());
		editButton.setText(Messages.getMessage("General", "Edit Alarm"));
		editButton.setFont(textFont);
		editButton.addFireListener(this);
		editButton.setEnabled(true);

		enableAllButton = new AlarmButton("Enable all boxes");
		enableAllButton.setUI(StyledButtonUI.createRegular());
		enableAllButton.setText(Messages.getMessage("General",
				"Enable all boxes"));
		enableAllButton.setFont(textFont);
		enableAllButton.addFireListener(this);
		enableAllButton.setEnabled(true);

		disableAllButton = new AlarmButton("Disable all boxes");
		disableAllButton.setUI(StyledButtonUI.createRegular());
		disableAllButton.setText(Messages.getMessage("General",
				"Disable all boxes"));
		disableAllButton.setFont(textFont);
		disableAllButton.addFireListener(this);
		disableAllButton.setEnabled(true);

		emailsButton = new BevelButton("Emails");
		emailsButton.setUI(StyledButtonUI.createRegular());
		emailsButton.setText(Messages.getMessage("General", "Emails"));
		emailsButton.setFont(textFont);
		emailsButton.addFireListener(this);
		emailsButton.setEnabled(true);

		closeButton = new BevelButton("Close");
		closeButton.setUI(StyledButtonUI.createRegular());
		closeButton.setText(Messages.getMessage("General", "Close"));
		closeButton.setFont(textFont);
		closeButton.addFireListener(this);
		closeButton.setEnabled(true);

		// Wraps buttonsPanel in a vertical box so a 5-pixel strut sits above the buttons.
		ComponentPanel tmp = new ComponentPanel();
		tmp.setLayout(new BoxLayout(tmp, BoxLayout.Y_AXIS));
		tmp.add(Box.createVerticalStrut(5));
		tmp.add(buttonsPanel);

		/*******************************************************
		 * Assemble all the components in the main panel ...
		 *******************************************************/

		setLayout(new BorderLayout());
		mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(alarmList);
		mainPanel.add(Box.createVerticalStrut(5));
		mainPanel.add(checkboxPanel);
		mainPanel.add(tmp);
		mainPanel.add(Box.createVerticalStrut(5));
		add(mainPanel);
	}

	/**
	 * All three switches start selected, and each reports to checkPerformed under its action key.
	 * Horizontal glue spreads them evenly across the row.
	 */
	private void initCheckboxPanel()
	{
		muteAllBox.setFont(textFont);
		muteAllBox.setSelected(true);
		muteAllBox.addCheckListener(this);

		beepsBox.setFont(textFont);
		beepsBox.setSelected(true);
		beepsBox.addCheckListener(this);

		customSoundBox.setFont(textFont);
		customSoundBox.setSelected(true);
		customSoundBox.addCheckListener(this);

		checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));

		checkboxPanel.add(Box.createHorizontalGlue());
		checkboxPanel.add(muteAllBox);
		checkboxPanel.add(Box.createHorizontalGlue());
		checkboxPanel.add(beepsBox);
		checkboxPanel.add(Box.createHorizontalGlue());
		checkboxPanel.add(customSoundBox);
		checkboxPanel.add(Box.createHorizontalGlue());
	}

	@Override
	public void actionPerformed(String action)
	{
		// Add maps to restartSelected, Remove to flushSelected and Edit to resetSelected on the
		// tab pane. Close casts the direct parent to PopupContent, so this panel must sit directly
		// inside one. Unknown actions are ignored.
		if (action.equals("Add Alarm"))
			addAlarm();
		else if (action.equals("Remove Alarm"))
			removeAlarm();
		else if (action.equals("Enable all boxes"))
			alarmList.setAlarmsEnabled(true);
		else if (action.equals("Disable all boxes"))
			alarmList.setAlarmsEnabled(false);
		else if (action.equals("Edit Alarm"))
			alarmList.resetSelected();
		else if (action.equals("Emails"))
			new EmailPanel().showAtComponent(getTopLevelAncestor(), true);
		else if (action.equals("Close"))
			((PopupContent) getParent()).hide();
	}

	@Override
	public void checkPerformed(String action, boolean selected)
	{
		// Selecting "Mute all" disables AlarmManager (the inverse of the switch), while the
		// tab-enabled state, compact mode and the chart manager all receive the selected value
		// unchanged.
		if (action.equals("Mute all"))
		{
			AlarmManager.getInstance().setEnabled(!selected);
			alarmList.setTabsEnabled(selected);
			alarmList.setCompact(selected);
			if (chartAlarmEnabled)
				ChartAlarmsManager.getInstance().setEnabled(selected);
		}
		else if (action.equals("Use beeps"))
		{
			// Beeps and custom sound exclude each other. Switching one on clears the other switch
			// and tells VocalAlarms to drop that mode before applying the new one; switching one
			// off leaves the other as it is.
			VocalAlarms vc = VocalAlarms.getInstance();
			if (selected)
			{ // disable 'use custom sound' when setting 'use beeps' on
				if (customSoundBox.isSelected())
				{
					vc.setUseAlarm(false);
					customSoundBox.setSelected(false);
				}
			}
			vc.setSilent(selected);
		}
		else if (action.equals("Use custom sound"))
		{
			VocalAlarms vc = VocalAlarms.getInstance();
			if (selected)
			{ // disable 'use beeps' when setting 'use custom sound' on
				if (beepsBox.isSelected())
				{
					vc.setSilent(false);
					beepsBox.setSelected(false);
				}
			}
			vc.setUseAlarm(selected);
		}
	}

	@Override
	public void stateChanged(ChangeEvent ce)
	{
		// Fired by the tab pane. Its selected status decides whether the Remove and Edit buttons
		// can act.
		updateButtonStates(alarmList.getSelectedStatus());
	}

	void updateButtonStates(int status)
	{
		try
		{
			// A status of zero or more enables Remove and Edit, and a negative status disables
			// both.
			boolean enable = status >= 0;
			if (removeButton != null)
			{
				removeButton.setEnabled(enable);
			}

			if (editButton != null)
			{
				editButton.setEnabled(enable);
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
	}

	public void updateAll()
	{
		alarmList.updateAll();
	}

	private void removeAlarm()
	{
		alarmList.flushSelected();
	}

	void updateQuotesAlarm(EmailNotification alarm)
	{
		alarmList.updateQuotesAlarm(alarm);
	}

	public void setTimeAlarmData(TimeAlarm o)
	{
		alarmList.setTimeAlarmData(o);
	}

	private void addAlarm()
	{
		alarmList.restartSelected();
	}

	public void dispatchAlarm(EmailNotification alarm)
	{
		alarmList.dispatchAlarm(alarm);
	}

	public void addTimeAlarmEvent(TimeAlarm ev)
	{
		alarmList.addTimeAlarmEvent(ev);
	}

	public boolean hasAlarm(TimeAlarm ta)
	{
		return alarmList.handleTimeAlarm(ta);
	}

	/**
	 * "sound" stores the mute switch rather than a sound setting, "custom_sound" and "beeps" store
	 * their switches, and "email" stores AlarmManager's close-on-hit flag. Each value is written
	 * as the text true or false.
	 */
	public XmlNode getSettings()
	{
		XmlNode dialogNode = new XmlNode("dialog");
		dialogNode.setAttribute("sound", String.valueOf(muteAllBox.isSelected()));
		dialogNode.setAttribute("beeps", String.valueOf(beepsBox.isSelected()));
		dialogNode.setAttribute("custom_sound", String.valueOf(customSoundBox.isSelected()));
		dialogNode.setAttribute("email", String.valueOf(AlarmManager.getInstance().isCloseOnHit()));

		return dialogNode;
	}

	/**
	 * A null node changes nothing. Boolean.parseBoolean gives false for null or any text other
	 * than true (ignoring case), and each attribute has its own try block so an exception in one
	 * does not skip the others.
	 */
	public void applySettings(XmlNode dialogNode)
	{
		if (dialogNode != null)
		{
			boolean val;
			try
			{
				val = Boolean.parseBoolean(dialogNode.getAttribute("sound"));
				muteAllBox.setSelected(val);
				alarmList.setCompact(val);
				// As in checkPerformed, AlarmManager is enabled only when the mute switch is off.
				AlarmManager.getInstance().setEnabled(!muteAllBox.isSelected());
			}
			catch (NullPointerException exc)
			{
			}
			try
			{
				val = Boolean.parseBoolean(dialogNode.getAttribute("beeps"));
				beepsBox.setSelected(val);
				VocalAlarms.getInstance().setSilent(val);
			}
			catch (NullPointerException exc)
			{
			}
			try
			{
				val = Boolean.parseBoolean(dialogNode.getAttribute("custom_sound"));
				customSoundBox.setSelected(val);
				VocalAlarms.getInstance().setUseAlarm(val);
			}
			catch (NullPointerException exc)
			{
			}
			try
			{
				val = Boolean.parseBoolean(dialogNode.getAttribute("email"));
				AlarmManager.getInstance().setCloseOnHit(val);
			}
			catch (NullPointerException exc)
			{
			}
		}
	}

	public boolean isMuted()
	{
		return muteAllBox.isSelected();
	}

	@Override
	public void modeChanged(boolean newMode)
	{
		// Price-mode changes are passed straight to the tab pane's quotes panel.
		alarmList.checkQuotesPanel(newMode);
	}

}
