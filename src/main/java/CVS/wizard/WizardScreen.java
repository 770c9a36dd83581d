package CVS.wizard;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ProgressBanner;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.orderentry.OrderEntrySettings;
import CVS.quotes.ContractValidator;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The screen base class for the wizard. The screen has a button panel at the
 * bottom that allows the user to go back and forth through screens
 * or cancel the procedure.
 */
abstract class WizardScreen extends PopupContent
{
	/** The button mode of this screen. Determines what kind of buttons
	    there will be on the bottom: 0 gives next and cancel, 2 gives
	    only next, any other value gives previous, next and cancel. */
	byte buttonMode;

	/** Returns the logical name of this screen.
	    @return the logical name of this screen
	    */
	public String getScreenName()
	{
		return name;
	}

	/** The logical name of this panel. This is different
	    from the title, which is displayed to the user. */
	private String name;

	/** The bar holding the wizard buttons. */
	ControlPane buttonBar;
	/** The container for the contents of this screen. */
	private ComponentPanel contentPanel;

	/** Forwarding steps. */
	private ObjectList steps;

	/** Tells if order entry can be skipped. */
	boolean orderEntrySkippable;
	/** The default font used within the screen. */
	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

	/**
	 * Creates a new configuration screen.
	 * @param name the logical name for this screen
	 * @param title the title of this screen, which is displayed to the user
	 * @param headline the headline of this screen
	 * @param buttonMode the button mode of this screen
	 * @param skipOrdEntry If we can skip order entry
	 */
	public WizardScreen( String name, String title, String headline,
		byte buttonMode, boolean skipOrdEntry )
	{
		this.name = name;
		// Read before the button bar is built, because WizardButtonBar reads orderEntrySkippable
		// to choose the Cancel label.
		this.orderEntrySkippable = Provisioning.getInstance().hasFeature( 3458764513820549120L );
		setTitle( title );
		// init runs before createContentPanel, so setup done there is visible when the content
		// panel is made.
		init();
		contentPanel = createContentPanel();
		contentPanel.moveBy( 800, 275 );
		// Must be set before WizardButtonBar is created, because that constructor reads buttonMode
		// and font to pick and size its buttons.
		this.buttonMode = buttonMode;
		buttonBar = new WizardButtonBar( this );
		// Needs both contentPanel and buttonBar to exist. skipOrdEntry is used only here and is
		// not stored.
		buildLayout( headline, skipOrdEntry );
		buttonBar.addListener( getActionListener() );
		onReady();
		// steps is assigned only after onReady returns, so addStep and removeStep work only once
		// construction is finished.
		steps = new ObjectList( 1 );
	}

	/**
	 * A hook for subclasses to perform any initialization necessary.
	 * The default implementation does nothing.
	 */
	protected void
	init()
	{
	}

	/** Releases resources. */
	@Override
	public void dispose()
	{
		// Repeat calls do nothing.
		if (canClose())
			return;
		steps.release();
		// The listener is removed before the bar is disposed. This detaches it from both the
		// buttons and the key bindings.
		buttonBar.removeListener( getActionListener() );
		buttonBar.dispose();
		super.dispose();
	}

	/**
	 * Builds the contents of this screen, i.e. the button bar and
	 * the client panel.
	 * @param headline the headline of this screen, shown on the command
	 * bar above the screen.
	 * @param skipPrompt if the prompt for the order entry connection is
	 * not to be offered
	 */
	private void buildLayout(String headline, boolean skipPrompt)
	{
		ProgressBanner banner = new ProgressBanner(headline);
		setLayout( new BorderLayout() );
		add(banner, BorderLayout.NORTH);
		add( contentPanel, BorderLayout.CENTER );

		Provisioning prov = Provisioning.getInstance();
		ContractValidator cv = ContractValidator.getInstance();

		// The opt-out checkbox appears only in mode 0, when the validator feature is on, the
		// caller did not ask to skip the prompt, and the provisioning feature is absent.
		if( buttonMode == 0 && cv.hasFeature() && !skipPrompt && !prov.hasFeature( 3458764513820541952L ))
		{
			// This is the editor component of the order entry setting, not a new control. Its text
			// and font are overwritten here.
			JCheckBox chkDontShowAgain = (JCheckBox) OrderEntrySettings.getInstance().getSettings().getProperty( "Don't prompt for order entry connection" ).getOrCreateComponent();
			chkDontShowAgain.setText( "Don't ask me again" );
			chkDontShowAgain.setFont( font );
			int h = FallbackFont.getMetrics( font ).getHeight();
			// A CVSCheckBox is left to onAction. Any other checkbox gets a fixed 200 pixel width
			// and one font line of height.
			if( chkDontShowAgain instanceof CVSCheckBox cc )
				cc.onAction();
			else
			{
				Dimension dd = new Dimension(200, h);
				chkDontShowAgain.setSize(dd);
				chkDontShowAgain.setPreferredSize(dd);
			}

			ComponentPanel pnl = new ComponentPanel();
			pnl.setLayout( new BoxLayout( pnl, BoxLayout.Y_AXIS ));
			// The glue keeps the checkbox at the left edge, stacked above the button bar.
			pnl.add( wrapWithGlue( chkDontShowAgain ));
			pnl.add( buttonBar );
			add( pnl, BorderLayout.SOUTH );
		}
		else
			add( buttonBar, BorderLayout.SOUTH );
		// Applies in both branches, so the bar has the same padding with or without the checkbox.
		buttonBar.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
		contentPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	}

	private ComponentPanel wrapWithGlue(JComponent c)
	{
		ComponentPanel bar = new ComponentPanel();
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.add(c);
		bar.add(Box.createHorizontalGlue());
		return bar;
	}

	/**
	 * Creates the panel to be shown within this wizard screen.
	 * @return the panel to used for the main content area of this screen.
	 */
	protected abstract ComponentPanel createContentPanel();

	/**
	 * Invoked when the user presses the previous/next/cancel buttons.
	 * @param name the name of the button that was pressed
	 */
	@Override
	protected void onCommand(String name)
	{
		// Dispatch uses button names, not the localized captions. Enter and Escape arrive here as
		// "Next" and "Cancel".
		if (name.equals("Next"))
			SwingUtils.invokeLater( new ColumnPanel( this ));
		else if (name.equals("Cancel"))
			fireConfigurationCanceled();
		else if (name.equals("Prev"))
		{
			fireGoBack();
		}
		else
			super.onCommand(name);
	}

	/**
	 * Pops up a modal dialog window. Useful for displaying errors in the
	 * dialog, for example when the field format is wrong.
	 * @param title the title to display on the window
	 * @param message the error message
	 */
	protected void showDialog(String title, String message)
	{
		new MessageWindow(message, MessageWindow.errorLevel).showPopupTitled(this, title, true);
	}

	/**
	 * Called at the end of construction. The default implementation does nothing.
	 */
	protected void
	onReady()
	{
	}

	/**
	 * The default implementation does nothing.
	 */
	protected void onReset()
	{
	}

	/**
	 * Returns true if the screen allows moving on. The base class
	 * implementation always returns true.
	 */
	protected boolean canGoNext()
	{
		return true;
	}

	/**
	 * Hook receiving an enabled state. The default implementation does nothing.
	 */
	protected void onEnabledChanged(boolean enabled)
	{
	}

	/**
	 * Adds a step to this screen. The step will be notified when the
	 * configuration process has been completed,
	 * canceled or if we went to a previous screen.
	 */
	public void
	addStep(MessageSink step)
	{
		// Duplicates are not checked, so a step added twice is notified twice.
		steps.add(step);
	}

	/**
	 * Removes a step from this screen.
	 */
	public void
	removeStep(MessageSink step)
	{
		steps.removeIdentity(step);
	}

	/**
	 * Called when the configuration process has been completed.
	 * Informs all the processing steps added to this screen.
	 */
	private void
	fireConfigurationCompleted()
	{
		// Each step is called inside its own try, so one failing step is reported and the rest are
		// still notified. Completion calls showError with the screen's logical name.
		for (int i = 0; i < steps.size(); i++)
		{
			MessageSink step = (MessageSink)steps.get(i);
			try
			{
				step.showError(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report( e, getClass(), "Config/WizardScreen - configurationCompleted" );
			}
		}
	}
	/**
	 * Run when "Next" is pressed: the screen is completed only if it allows moving on.
	 */
	final void
	completeStep()
	{
		if (canGoNext())
			fireConfigurationCompleted();
	}

	/**
	 * Called when the configuration process has been canceled.
	 * Informs all the processing steps added to this screen.
	 */
	private void
	fireConfigurationCanceled()
	{
		// Cancel calls showWarning on every step with the logical name.
		for (int i = 0; i < steps.size(); i++)
		{
			MessageSink step = (MessageSink)steps.get(i);
			try
			{
				step.showWarning(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report( e, getClass(), "Config/WizardScreen - configurationCanceled" );
			}
		}
	}

	/**
	 * Called when the user decided to go back to a previous screen.
	 * Informs all the processing steps added to this screen.
	 */
	private void
	fireGoBack()
	{
		// Going back calls showInfo on every step with the logical name.
		for (int i = 0; i < steps.size(); i++)
		{
			MessageSink step = (MessageSink)steps.get(i);
			try
			{
				step.showInfo(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report( e, getClass(), "Config/WizardScreen - goBack" );
			}
		}
	}

}
