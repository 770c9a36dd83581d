/*
 * Shows a popup for the browser's auto-reload interval and for cache clearing, and writes the
 * chosen values into a shared BrowserSettings. The constructor builds the layout, adds a key
 * handler to the components of the main panel, and then loads the current settings into the
 * controls. onCommand receives the commands from the buttons, the keys and the clear button. Yes
 * applies the values, records an undo step and hides the panel with isAccepted true, while Cancel
 * only hides it. Clear requests go to listeners registered through attachPopup, and destroy
 * detaches the listeners that construction added.
 */
package CVS.browser;

import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.util.SwingUtils2;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class BrowserPreferencesPanel extends PopupContent
{
	private BrowserKeyHandler keyHandler;
	/**
	 * Holds the CacheClearListener2 instances added by attachPopup; it is created at the end of
	 * the constructor and released in destroy.
	 */
	private ObjectList clearListeners;

	private YesNoCancelPane buttonPanel;
	private LabeledControlPanel dialogButtons;

	private FontMetrics fontMetrics;
	private boolean accepted;
	private CVSCheckBox reloadCheckBox;
	private IntegerEditor reloadTimeField;

	private BrowserSettings settings;
	private ComponentButton clearButton;
	private CVSCheckBox cookiesCheckBox;
	private CVSCheckBox cacheCheckBox;
	private JPanel mainPanel;

	/**
	 * Runs the full constructor first, then greys out both reload controls when enableReload is
	 * false; the checkbox still keeps the flag loaded from the settings.
	 */
	public BrowserPreferencesPanel(BrowserSettings settings, boolean enableReload)
	{
		this(settings);

		reloadCheckBox.setEnabled(enableReload);
		reloadTimeField.setEnabled(enableReload);
	}

	public BrowserPreferencesPanel(BrowserSettings settings)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		accepted = false;
		this.settings = settings;
		reloadCheckBox = new CVSCheckBox("Reload", Messages.getMessage("Properties", "Reload At"));
		reloadCheckBox.setFont(font);
		// The editor starts at the stored reload time, and 1 and 1440 are passed as its bounds,
		// the same bounds given to the reload-time property in BrowserSettings.
		reloadTimeField = new IntegerEditor("Reload time", settings.getReloadTime(), 1, 1440);
		keyHandler = new BrowserKeyHandler(this);
		buildLayout();
		// This must come after buildLayout, because buildLayout creates mainPanel; adding the
		// handler to its components lets Enter and Escape work from whichever control has focus.
		SwingUtils2.addKeyListenerRecursively(mainPanel, keyHandler);
		// This overrides the true that buildLayout sets on this checkbox, so the stored flag wins;
		// moving this line above buildLayout would lose the stored flag.
		reloadCheckBox.setSelected(settings.isReloadEnabled());
		setResizable(false);
		clearListeners = new ObjectList();
	}

	@Override
	public void destroy()
	{
		// Undoes each registration made during construction (the key listener on the components,
		// the action listener on the button bar, the fire listener on the clear button) before
		// freeing the child components and the listener list; super.destroy runs last.
		SwingUtils2.removeKeyListenerRecursively(mainPanel, keyHandler);
		dialogButtons.destroy();
		buttonPanel.removeActionListener(getActionListener());
		buttonPanel.destroy();

		reloadCheckBox.dispose();
		reloadTimeField.destroy();

		clearButton.removeFireListener(getActionListener());

		clearListeners.release();
		removeAll();

		super.destroy();
	}

	private void buildLayout()
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(font);
		// Every reload control gets one fixed cell size: with a 'W' 11 pixels wide and a 16-pixel
		// line height, each cell is 11*6+30 = 96 by 22 pixels.
		int itemWidth = fontMetrics.charWidth('W') * 6 + 30;
		int itemHeight = fontMetrics.getHeight() + 6;

		JPanel configbox;
		mainPanel = new JPanel();
		configbox = new JPanel();
		reloadCheckBox.setSelected(true);
		reloadCheckBox.setFixedSize(new Dimension(itemWidth, itemHeight));
		reloadTimeField.setFixedSize(itemWidth, itemHeight);
		reloadTimeField.setFont(font);
		reloadTimeField.setEnabled(true);

		Dimension dims;
		dims = new Dimension(itemWidth, itemHeight);
		JLabel label;
		label = new JLabel();
		label = new JLabel(Messages.getMessage("Properties", "minutes"));
		label.setFont(font);
		label.setMinimumSize(dims);
		label.setMaximumSize(dims);
		label.setPreferredSize(dims);

		configbox.setLayout(new BoxLayout(configbox, BoxLayout.X_AXIS));
		configbox.add(reloadCheckBox);
		configbox.add(Box.createHorizontalStrut(5));
		configbox.add(Box.createHorizontalGlue());
		configbox.add(reloadTimeField);
		configbox.add(Box.createHorizontalStrut(5));
		configbox.add(label);

		TitledBorder tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Auto Reload"));
		tb.setTitleFont(font);
		configbox.setBorder(tb);

		JPanel cachebox;
		cachebox = new JPanel();
		cachebox.setLayout(new BoxLayout(cachebox, BoxLayout.Y_AXIS));
		cachebox.add(Box.createVerticalGlue());

		JPanel cachebox1;
		cachebox1 = new JPanel();
		cachebox1.setLayout(new BoxLayout(cachebox1, BoxLayout.X_AXIS));
		cacheCheckBox = new CVSCheckBox("Cache Storage", Messages.getMessage("Properties", "Cache Storage"));
		cacheCheckBox.setSelected(true);
		cachebox1.add(cacheCheckBox);
		cachebox1.add(Box.createHorizontalGlue());

		cachebox.add(cachebox1);

		JPanel cachebox2;
		cachebox2 = new JPanel();
		cachebox2.setLayout(new BoxLayout(cachebox2, BoxLayout.X_AXIS));
		cookiesCheckBox = new CVSCheckBox("Cookies", Messages.getMessage("Properties", "Cookies"));
		cookiesCheckBox.setSelected(true);
		cachebox2.add(cookiesCheckBox);
		cachebox2.add(Box.createHorizontalGlue());

		cachebox.add(cachebox2);

		JPanel cachebox3;

		label = new JLabel();
		label = new JLabel(Messages.getMessage("Browser", "clear_description"));
		label.setFont(font);

		cachebox3 = new JPanel();
		cachebox3.setLayout(new BoxLayout(cachebox3, BoxLayout.X_AXIS));
		clearButton = new ComponentButton("clear_cache");
		clearButton.setText(Messages.getMessage("Browser", "clear"));
		clearButton.setToolTipText(Messages.getMessage("Browser", "clear_tooltip"));
		// Sends clicks to the panel's action listener; onCommand handles them under clear_cache,
		// the name passed to this button.
		clearButton.addFireListener(getActionListener());
		cachebox3.add(Box.createHorizontalStrut(5));
		cachebox3.add(clearButton);
		cachebox3.add(Box.createHorizontalStrut(5));
		cachebox3.add(label);
		cachebox3.add(Box.createHorizontalGlue());

		tb = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Browser Cache"));
		tb.setTitleFont(font);
		cachebox.setBorder(tb);

		cachebox.add(Box.createVerticalStrut(5));
		cachebox.add(cachebox3);
		cachebox.add(Box.createVerticalStrut(5));

		// Glue before each group spreads any spare height when the popup is taller than the groups
		// need.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(Box.createVerticalGlue());
		mainPanel.add(configbox);
		mainPanel.add(Box.createVerticalGlue());
		mainPanel.add(cachebox);

		String key;
		key = "CVS.Modules.Browser.PreferencesDialog";
		buttonPanel = buildButtonBar();
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		// The button bar is wrapped together with the key string; destroy disposes of both the
		// wrapper and the bar.
		dialogButtons = new LabeledControlPanel(buttonPanel, key);
		add(dialogButtons, BorderLayout.SOUTH);
	}

	/**
	 * All three buttons share one size: the widest localized label plus 25 pixels, by the line
	 * height plus 10. For example, label widths of 20, 45 and 38 with a 16-pixel line give 70 by
	 * 26. The method reads fontMetrics, so it has to run after buildLayout sets that field. The
	 * buttons fire Yes, No and Cancel to the panel's action listener.
	 */
	private YesNoCancelPane buildButtonBar()
	{
		YesNoCancelPane temp;
		String okLabel = "Ok";
		String defLabel = "Default";
		String cancelLabel = "Cancel";

		temp = new YesNoCancelPane(BoxLayout.X_AXIS, 5, okLabel, defLabel, cancelLabel);
		temp.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		temp.setActionListener(getActionListener());

		int buttonWidth = 0;
		int buttonHeight = fontMetrics.getHeight();
		int okWidth = fontMetrics.stringWidth(Messages.getMessage("General", okLabel));
		int defWidth = fontMetrics.stringWidth(Messages.getMessage("General", defLabel));
		int cancelWidth = fontMetrics.stringWidth(Messages.getMessage("General", cancelLabel));

		buttonWidth = Math.max(okWidth, Math.max(defWidth, cancelWidth)) + 25;
		buttonHeight += 10;

		temp.addButton("Yes", buttonWidth, buttonHeight);
		temp.addButton("No", buttonWidth, buttonHeight);
		temp.addButton("Cancel", buttonWidth, buttonHeight);

		return temp;
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	@Override
	public void onCommand(String com)
	{
		if (com.equals("Yes"))
		{
			// One undo action keyed by the frame name is built before the setters run and another
			// after them, and the pair is registered with the UndoManager as one undoable step.
			StringKeyUndoAction previous = new StringKeyUndoAction(settings.getFrameName());
			settings.setReloadTime(reloadTimeField.getValue());
			settings.setReloadEnabled(reloadCheckBox.isSelected());

			accepted = true;
			setVisible(false);

			StringKeyUndoAction after = new StringKeyUndoAction(settings.getFrameName());
			UndoManager.ensureInstance().addUndoable(previous, after);
		}
		else if (com.equals("Cancel"))
		{
			accepted = false;
			setVisible(false);
		}
		else if (com.equals("No"))
		{
			// Copies the field values into the settings and saves them through saveDefaultFile,
			// which also sets the settings' usingDefaults flag; the panel stays open and accepted
			// is left unchanged.
			settings.setReloadTime(reloadTimeField.getValue());
			settings.setReloadEnabled(reloadCheckBox.isSelected());
			settings.saveDefaultFile();
		}
		else if (com.equals("clear_cache"))
		{
			// Each listener hears only about the stores whose boxes are checked; the button then
			// shows the done text and is disabled, so it can clear at most once per panel.
			notifyClearListeners(cacheCheckBox.isSelected(), cookiesCheckBox.isSelected());
			clearButton.setText(Messages.getMessage("Browser", "done"));
			clearButton.setEnabled(false);
		}
		else
			super.onCommand(com);
	}

	/**
	 * Registers a listener for clear requests; it is called from notifyClearListeners and dropped
	 * when destroy releases the list.
	 */
	public void attachPopup(CacheClearListener2 listener)
	{
		clearListeners.add(listener);
	}

	/**
	 * Calls onClearPages and then onClearCookies on each listener in list order, as the two flags
	 * allow; with both flags false or with no listeners, nothing is called.
	 */
	private void notifyClearListeners(boolean cache, boolean cookies)
	{
		if ((clearListeners != null) && (clearListeners.size() > 0))
		{
			for (CacheClearListener2 listener : (Iterable<CacheClearListener2>) clearListeners)
			{
				if (cache)
					listener.onClearPages();
				if (cookies)
					listener.onClearCookies();
			}
		}
	}
}
