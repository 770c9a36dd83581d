/*
 * Popup that lays out a ParamsPanel above an OK/Cancel bar and records whether the user accepted.
 * An OK with no instrument chosen shows an error and leaves the dialog open. A valid OK saves the
 * setup panel, marks the dialog accepted and closes it, while Cancel closes it unaccepted. After
 * it closes, callers check isAccepted and read getValues, which are taken from the parameter
 * widgets at that moment.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.algo.BacktestParams;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

/**
 * A dialog to request a set of <code>Value</code> objects corresponding to 
 * the algo <code>Param</code> objects to run it later.
 */
public class AlgoSetupDialog extends PopupContent implements InstrumentChangeListener
{
	private final OkCancelPane buttonBar;
	private final ParamsPanel paramsPanel;
	private boolean accepted;

	public AlgoSetupDialog(String title, ParamsSet params, BacktestParams setup)
	{
		// Passing null values makes ParamsPanel build a new setup instead of editing an existing
		// one.
		this(title, params, null, setup);
	}

	public AlgoSetupDialog(String title, ParamsSet params, ValuesSet values, BacktestParams setup)
	{
		setTitle(title);
		setResizable(true);

		accepted = false;
		buttonBar = new OkCancelPane();
		// The listener returned by getActionListener is removed again in dispose, so both calls
		// must return the same object.
		buttonBar.addListener(getActionListener());

		paramsPanel = new ParamsPanel(params, values, setup);

		buildUi();
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;

		paramsPanel.dispose();
		buttonBar.removeListener(getActionListener());
		buttonBar.dispose();

		super.dispose();
	}

	@Override
	protected void beforeShow()
	{
		// The dialog is fitted to the screen just before it is shown.
		fitToScreen();
	}

	// build user interface
	private void buildUi()
	{
		setLayout(new BorderLayout(10, 10));
		add(paramsPanel, BorderLayout.CENTER);

		add(buttonBar, BorderLayout.SOUTH);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	@Override
	protected void onCommand(String command)
	{
		if (command.equals("Ok"))
		{
			// Returning here leaves accepted false and keeps the dialog open so the user can
			// choose an instrument.
			if (paramsPanel.getInstrument() == null)
			{
				String errorMessage = Messages.getMessage("OrderEntry", "id_valid_instrument_required");
				MessageWindow window = new MessageWindow(errorMessage, MessageWindow.errorLevel);
				String title = Messages.getMessage("General", "Error");
				window.showPopupTitled(this, title, true);
				return;
			}

			// clearSetup saves the setup panel; it runs before the dialog is marked accepted and
			// closed.
			paramsPanel.clearSetup();
			accepted = true;
			requestClose();
		}
		else if (command.equals("Cancel"))
		{
			accepted = false;
			requestClose();
		}
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	/**
	 * Values for this dialog respect containment semantics for
	 * <code>Param</code> objects.
	 * 
	 * @see qst.trading.params.ParamsSet
	 */
	public ValuesSet getValues()
	{
		// Each call reads the current widget contents into a new ValuesSet.
		return paramsPanel.getValues();
	}

	@Override
	public void onInstrumentChanged(Contract instrument)
	{
	}
}
