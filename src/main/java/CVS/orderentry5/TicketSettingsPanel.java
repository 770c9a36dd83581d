package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.dialogs.ConfirmDialog;
import CVS.ComponentsV2.panes.FramePrefsBuilder;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.i18n.Messages;
import CVS.orderentry.grid.GridSettings;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

/**
 * Panel that displays the options.
 */
class TicketSettingsPanel extends PopupContent implements LegsNumberListener, LegsTypeListener {

	/**
	 * Used as the background of every switch, not only of titles.
	 */
	private static final Color titleColor = new Color(78, 112, 159);

	// we need something to listen to the list of options
	private OptionsListener optionListener;

	// our configuration
	GridSettings settings;

	// the context
	OrderSettings context;

	// our content we can release when we go away
	private ComponentPanel content;
	private boolean applyRequested;
	private final FramePrefsPane buttonBar;
	private final TicketKeyListener keyListener;

	// the list of options
	private SwitchButton showOrdersGridBox;
	SwitchButton showTemplatesDefaultBox;

	private SwitchButton overrideAccountBox;
	private LegsTypeSelector ticketDefaultsPanel;
	private LegsNumberSelector ticketLayoutPanel;

	private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

	public TicketSettingsPanel(OrderSettings context, boolean isOpenedFromTicket) {
		this.settings = context.getPersistence();
		this.context = context;

		// create the button bar for the options
		buttonBar = createButtonBar(isOpenedFromTicket);

		// create our key listener
		keyListener = new TicketKeyListener(this);

		// create our option listener
		optionListener = new OptionsListener(this);
		// These ids must stay the same literals as in OptionsListener, which compares them with
		// ==. Equal literals are interned to one object, so they match.
		showOrdersGridBox = new SwitchButton("show orders grid", "Show Orders Grid");
		showOrdersGridBox.addCheckListener(optionListener);

		showTemplatesDefaultBox = new SwitchButton("show templates tab as default", "Select Default Tab for Orders Grid");
		showTemplatesDefaultBox.addCheckListener(optionListener);

		// create override account option
		overrideAccountBox = new SwitchButton("override account", "Show Override Account");
		overrideAccountBox.addCheckListener(optionListener);

		// create ticket default (Legs type) and layout (Legs number) controls
		ticketDefaultsPanel = new LegsTypeSelector();
		ticketDefaultsPanel.addListener(this);
		ticketDefaultsPanel.setLegsType(context.getLegsType());

		ticketLayoutPanel = new LegsNumberSelector();
		ticketLayoutPanel.addListener(this);
		ticketLayoutPanel.setLegsNumber(context.getLegsNumber());

		// do the layout
		buildLayout();
		setFont(font);

		// add our key listener
		SwingUtils2.addKeyListenerRecursively(this, keyListener);

		// add some padding to the window
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	@Override
	public void destroy() {
		// nothing to do if we are already closed
		if (canClose())
			return;

		// release the settings
		settings.release();

		// cleanup the button bar
		buttonBar.removeListener(getActionListener());
		buttonBar.destroy();

		// cleanup the options
		showOrdersGridBox.removeCheckListener(optionListener);
		showTemplatesDefaultBox.removeCheckListener(optionListener);
		overrideAccountBox.removeCheckListener(optionListener);
		optionListener = null;

		// release the ticket size
		ticketDefaultsPanel.removeListener(this);
		ticketDefaultsPanel.destroy();
		ticketLayoutPanel.removeListener(this);
		ticketLayoutPanel.destroy();

		// clean up the content
		content.removeKeyListener(keyListener);
		content.destroy();
		super.destroy();
	}

	/**
	 * Helper function to build the layout
	 */
	private void buildLayout() {
		this.setLayout(new BorderLayout());

		/*
			Orders Grid
		*/

		TitledBorder ordersGridBorder = new TitledBorder("Orders Grid");
		ordersGridBorder.setTitleFont(font);
		showOrdersGridBox.setBackgroundColor(titleColor);
		// The templates switch is enabled only while the orders grid is shown. OptionsListener
		// keeps the two in step.
		showOrdersGridBox.setSelected(settings.showOrdersGrid());

		ComponentPanel ordersGridPanel = new ComponentPanel();
		ordersGridPanel.setBorder(ordersGridBorder);
		ordersGridPanel.setLayout(new GridBagLayout());

		// GridBagLayout copies the constraints on each add, so this single object is reused for
		// every panel. Fields not reset carry over, such as anchor WEST and weightx 0.
		GridBagConstraints constraints = new GridBagConstraints();

		// add show orders grid checkbox
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5, 3, 5, 0);
		ordersGridPanel.add(showOrdersGridBox, constraints);

		// add show templates default option
		showTemplatesDefaultBox.setBackgroundColor(titleColor);
		showTemplatesDefaultBox.setSelected(settings.showTemplatesTabByDefault());
		showTemplatesDefaultBox.setEnabled(settings.showOrdersGrid());
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0;
		constraints.insets = new Insets(0, 3, 5, 0);
		ordersGridPanel.add(showTemplatesDefaultBox, constraints);

		/*
			Override Account
		 */

		ComponentPanel ovrAccountPanel = new ComponentPanel();
		ovrAccountPanel.setLayout(new GridBagLayout());

		// add override account option checkbox
		overrideAccountBox.setBackgroundColor(titleColor);
		overrideAccountBox.setSelected(context.isOverrideAccount());
		constraints.gridx = 0;
		constraints.gridy = 0;
		// This edits the insets in place, so (0,3,5,0) becomes (0,10,5,0). Earlier adds keep their
		// own copies.
		constraints.insets.left = 10;
		ovrAccountPanel.add(overrideAccountBox, constraints);

		/*
			Ticket View
		 */

		TitledBorder ticketViewBorder = new TitledBorder("Ticket View");
		ticketViewBorder.setTitleFont(font);

		ComponentPanel ticketViewPanel = new ComponentPanel();
		ticketViewPanel.setBorder(ticketViewBorder);
		ticketViewPanel.setLayout(new GridBagLayout());

		// add ticket view controls
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The insets become (5,3,5,0) for the first row and (0,3,5,0) for the second.
		constraints.insets.top = 5;
		constraints.insets.left = 3;
		ticketViewPanel.add(ticketDefaultsPanel, constraints);
		constraints.gridy = 1;
		constraints.insets.top = 0;
		constraints.insets.bottom = 5;
		ticketViewPanel.add(ticketLayoutPanel, constraints);

		/*
			Put it together content
		 */

		content = new ComponentPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		// content with the orders grid, override account and button bar
		content.add(Box.createVerticalStrut(10));
		content.add(ordersGridPanel);
		content.add(Box.createVerticalStrut(10));
		content.add(ovrAccountPanel);
		content.add(Box.createHorizontalGlue());
		content.add(buttonBar);
		content.add(Box.createHorizontalGlue());


		// stick it all in a panel and add it to the layout
		ComponentPanel layoutPanel = new ComponentPanel();
		layoutPanel.setLayout(new GridBagLayout());
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Orders grid in column 0, ticket view in column 1, and override account alone in row 1.
		// All cells get 5-pixel insets.
		constraints.anchor= GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(5, 5, 5, 5);

		layoutPanel.add(ordersGridPanel, constraints);
		constraints.gridx = 1;
		layoutPanel.add(ticketViewPanel, constraints);

		// this should always be second row
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layoutPanel.add(ovrAccountPanel, constraints);

		add(layoutPanel, BorderLayout.NORTH);
		add(buttonBar, BorderLayout.SOUTH);
	}

	/**
	 * Helper function to create the button bar
	 *
	 * @param isOpenedFromTicket - flag indicating whether the preferences were opened from a ticket
	 * @return fresh new button bar
	 */
	private FramePrefsPane createButtonBar(boolean isOpenedFromTicket) {

		// Default for New is offered only when the preferences were not opened from a ticket.
		FramePrefsBuilder builder = FramePrefsPane.createBuilder().withApply();
		if (!isOpenedFromTicket)
		{
			builder.withDefaultForNew();
		}
		FramePrefsPane bar = builder
			.withTheme("Ticket Entry")
			.withCancel()
			.withApplyToAll()
			.build();

		bar.addListener(getActionListener());
		bar.setFont(getFont());
		bar.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		return bar;
	}

	/**
	 * @return context settings
	 */
	public OrderSettings getContext() {
		// The same OrderSettings the legs selectors write into as soon as they change.
		return context;
	}

	/**
	 * @return true if the user selected apply
	 */
	public boolean isApplyRequested() {
		// Set only by Apply and cleared only by Cancel, both just before closing, so it can be
		// read after the popup closes.
		return applyRequested;
	}

	/**
	 * other actions
	 */
	@Override
	protected void onCommand(String label) {
		// if apply or cancel then close before we update it
		switch (label) {
			// Apply and Cancel record the choice before requesting close.
			case "Apply":
				applyRequested = true;
				requestClose();
				break;
			case "Default for New":
				// Defaults are saved only if the user confirms. The dialog is destroyed either
				// way.
				ConfirmDialog dialog = new ConfirmDialog(Messages.getMessage("General", "id_save_settings_as_default"));
				dialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
				if (dialog.wasConfirmed())
					context.saveDefaultSettings();
				dialog.destroy();
				break;
			// Themes has no action.
			case "Themes":
				break;
			case "Cancel":
				applyRequested = false;
				requestClose();
				break;
			default:
				super.onCommand(label);
				break;
		}
	}

	/**
	 * @return the font to use in the panel
	 */
	@Override
	public Font getFont() { return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN); }

	/**
	 * Event handler that gets called when the legs number changes
	 *
	 * @param legsNumber - new legs number
	 */
	@Override
	public void legsNumberChanged(LegCount legsNumber) { context.setLegsNumber(legsNumber); }

	/**
	 * Event handler that gets called when the legs type changes
	 *
	 * @param legsType - the new legs type
	 */
	@Override
	public void legsTypeChanged(LegType legsType) { context.setLegsType(legsType); }

}
