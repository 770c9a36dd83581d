package CVS.H.algo.dialogs;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerEditorSettings;
import CVS.ComponentsV2.form.ComboBoxStyle;
import CVS.ComponentsV2.form.ComponentFactory;
import CVS.ComponentsV2.form.FormPanel;
import CVS.ComponentsV2.form.NamedComponentList;
import CVS.ComponentsV2.form.SearchButtonFactory;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.algo.BacktestParams;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.contract.ColumnDefinition;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TimeOfDay;
import CVS.schedule.TradingState;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

import qst.trading.bridge.EResolutionType;
import qst.trading.bridge.Resolution;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueDate;
import qst.trading.params.ValuesSet;

/**
 * Panel for viewing and editing a backtest setup: instrument, chart resolution and range, and the
 * general, cost and profit parameters. Edits stay in the widgets until save() copies them into the
 * setup.
 */
class AlgoSetupPanel2
extends ComponentPanel
{
	private BacktestParams setup;


	final ContractField instrumentSelector;
	private final TextComboBox resolutionCombo;
	private final IntegerEditor rangeSpinner;
	/**
	 * Holds one editor per parameter. Every read and write of a parameter value goes through it.
	 */
	private AlgoParamsPanel paramsEditor;

	private InstrumentObserver instrumentObserver;
	private InstrumentChangeListener changeListener;

	/**
	 * Widest parameter title plus padding, in pixels. It grows while the parameter panels are
	 * built, and all forms use it as their field width.
	 */
	private int labelWidth;


	/**
	 *******************************************************************************
	 *
	 * Constructs the panel to view/edit properties of the given backtesting setup.
	 *
	 * @param	setup Backtesting setup to edit.
	 */
	public AlgoSetupPanel2(BacktestParams setup, InstrumentChangeListener listener,
			boolean restoreFromSettings)
	{
		super();
		this.setup = setup;

		this.changeListener = listener;

		this.instrumentObserver = new InstrumentObserver(this);

		// components
		ColumnDefinition cdef = new ColumnDefinition("instrument");
			cdef.setRenderer(new SearchButtonFactory());
			cdef.setAlignment(Alignment2.RIGHT);
		this.instrumentSelector = new ContractField(cdef);
		this.instrumentSelector.setContract(setup.getInstrument());
		this.instrumentSelector.addSelectionListener(instrumentObserver);


		this.resolutionCombo = new TextComboBox("resolution",new ComboBoxStyle());
			// The width comes from the combo's font before the plain default font replaces it.
			// Preferred and minimum size both get it, so the layout cannot shrink the combo below
			// that width.
			int comboWidth = (int)SwingUtils2.linearScale(80, 240, resolutionCombo.getFont().getSize());
			resolutionCombo.setPreferredSize(
				new Dimension(comboWidth, resolutionCombo.getPreferredSize().height));
			resolutionCombo.setMinimumSize(
				new Dimension(comboWidth, resolutionCombo.getPreferredSize().height));
		DefaultComboBoxModel<EResolutionType> model = new DefaultComboBoxModel<EResolutionType>();
		for (EResolutionType resType : EResolutionType.values())
			model.addElement(resType);
		resolutionCombo.setModel(model);

		var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		resolutionCombo.setFont(font);

		IntegerEditorSettings ns = new IntegerEditorSettings();
			ns.setValue(1);
			ns.setMinimum(1);
			// Range is kept within 1..86400, starting at 1.
			ns.setMaximum(86400);
			ns.setButtonStyle(new SpinnerButtonFactory());
		this.rangeSpinner = new IntegerEditor("range",ns);
			rangeSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
			rangeSpinner.setFont(font);
			var width = (int)SwingUtils2.linearScale(60, 120, rangeSpinner.getFont().getSize());
			rangeSpinner.getFieldComponent().setWidth(width);


		// Only these six type strings are mapped. Any other type leaves the combo on its first
		// model entry, while the range is still copied.
		EResolutionType resType = null;
		String type = setup.getResolution().getType();
		if (type.equals("day"))
			resType = EResolutionType.DAILY;
		else if (type.equals("intraday"))
			resType = EResolutionType.MINUTELY;
		else if (type.equals("week"))
			resType = EResolutionType.WEEKLY;
		else if (type.equals("month"))
			resType = EResolutionType.MONTHLY;
		else if (type.equals("quarterly"))
			resType = EResolutionType.QUARTERLY;
		else if (type.equals("yearly"))
			resType = EResolutionType.YEARLY;

		if (resType != null)
			resolutionCombo.setSelectedItem(resType);
		rangeSpinner.setValue(setup.getResolution().getRange());

		this.paramsEditor = new AlgoParamsPanel(null, setup.getParams());


		//GUI
		ComponentPanel summary = createSummaryPanel();
		// Must run before fieldSize below is computed. Building the parameter panels is what fills
		// labelWidth.
		ComponentPanel editor = createSettingsPanel();

		FontMetrics fontMetrics = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int height = fontMetrics.getHeight()+6;
		Dimension fieldSize = new Dimension(labelWidth, height);
		// Replaces the field size createSummaryPanel set, so the summary lines up with the
		// parameter forms.
		var tmp1 = (FormPanel)summary;
		tmp1.setFieldSize(fieldSize);

		super.setLayout(new BorderLayout());

		add(summary, BorderLayout.NORTH);
		add(editor, BorderLayout.CENTER);

		// Restoring loads the last saved settings. Otherwise values come from the given setup.
		if (restoreFromSettings)
			restoreState();
		else
			loadParams(setup);
	}
	/**
	 *******************************************************************************
	 *
	 * Optimally relinquishes objects in use by this instance.
	 *
	 */
	@Override
	public void destroy()
	{
		if (canClose())
			return;

		this.paramsEditor.release();
		resolutionCombo.dispose();
		rangeSpinner.destroy();
		// The observer is detached before the selector is destroyed, so no selection event reaches
		// a half-released panel.
		instrumentSelector.removeSelectionListener(instrumentObserver);
		instrumentSelector.destroy();

		changeListener = null;

		setup = null;

		super.destroy();
	}


	private JComponent createAccountRow()
	{
		AutoSizeLabel accountLabel = new AutoSizeLabel(setup.getDescriptor().toString());
			accountLabel.setBorder(BorderFactory.createEmptyBorder(0, 65, 0, 0));
		return accountLabel;
	}

	private JComponent createContractRow()
	{
		JComponent res;
		// Editable setups get the live selector. Read-only ones get a plain label.
		if (setup.isEditable())
		{
			instrumentSelector.setWidth2((int)SwingUtils2.linearScale(180, 300, instrumentSelector.getFont().getSize()));
			res = instrumentSelector;
		}else
		{
			AutoSizeLabel label = new AutoSizeLabel(setup.getInstrument().toString());
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			res = label;
		}
		return res;
	}

	private JComponent createChartRow()
	{
		JComponent res;
		if (setup.isEditable())
		{
			ComponentPanel compound = new ComponentPanel();
				compound.setLayout(new BoxLayout(compound, BoxLayout.X_AXIS));
				compound.add(resolutionCombo);
				compound.add(rangeSpinner);
				compound.setBorder(BorderFactory.createEmptyBorder(0, 65, 0, 0));
			res = compound;
		}else
		{
			AutoSizeLabel label = new AutoSizeLabel(setup.getInstrument().toString());
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			res = label;
		}
		return res;
	}

	private ComponentPanel createSummaryPanel()
	{
		JComponent account = createAccountRow();
		JComponent contract = createContractRow();
		JComponent chart = createChartRow();

		NamedComponentList list = new NamedComponentList();
			list.add(Messages.getMessage("OrderEntry", "Account"), account);
			list.add(Messages.getMessage("OrderEntry", "Contract"), contract);
			list.add(Messages.getMessage("Properties", "Chart"), chart);
		var form = ComponentFactory.createTitledFormPanel(list, Messages.getMessage("General", "id_run_on"));
		var scalingSize = form.getFont().getSize();
		int width = (int)SwingUtils2.linearScale(140, 250, scalingSize);
		int height = (int)SwingUtils2.linearScale(23, 40, scalingSize);

		form.setFieldSize(new Dimension(width, height));
		return form;
	}

	/**
	 * Null entries are parameters findParam did not find, and they are skipped. labelWidth only
	 * grows, so after all three panels it holds the widest title across all of them.
	 */
	private ComponentPanel createParamsPanel(Param[] params, String title)
	{
		NamedComponentList list = new NamedComponentList();
		var font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fontMetrics = this.getFontMetrics(font);
		for (int i=0;i<params.length;i++)
		{
			Param param = params[i];
			if (param == null)
				continue;
			ParamComponent editor = (ParamComponent)paramsEditor.componentFor(param);
			list.add(editor.getTitle(), editor.getEditorComponent());
			int compWidth = fontMetrics.stringWidth(editor.getTitle()) + 10;
			labelWidth = Math.max(labelWidth, compWidth);
		}
		var form = ComponentFactory.createTitledFormPanel(list, title);
		form.setFont(font);
		return form;
	}

	private ComponentPanel createGeneralParamsPanel()
	{
		if (setup == null)
			return new ComponentPanel();

		// Array order is display order.
		Param[] params = new Param[9];
		params[0] = setup.findParam("Start Time");
		params[1] = setup.findParam("Stop Time");
		params[2] = setup.findParam("Data Feed");
		params[3] = setup.findParam("Updates / Second");
		params[4] = setup.findParam("Max Trades Sequence");
		params[5] = setup.findParam("Max Net Position");
		params[6] = setup.findParam("Cancel At Stop");
		params[7] = setup.findParam("Offset At Stop");
		params[8] = setup.findParam("Cross Event");

		return createParamsPanel(params, Messages.getMessage("TradingAlgo", "id_setup_general"));
	}

	private ComponentPanel createCostParamsPanel()
	{
		if (setup == null)
			return new ComponentPanel();

		Param[] params = new Param[8];
		params[0] = setup.findParam("Base Currency");
		params[1] = setup.findParam("Initial Capital");
		params[2] = setup.findParam("Entry Commission");
		params[3] = setup.findParam("Exit Commission");
		params[4] = setup.findParam("% For Long Positions");
		params[5] = setup.findParam("% For Short Positions");
		params[6] = setup.findParam("Nr Ticks To Execute Order");
		params[7] = setup.findParam("Max Slippage");

		return createParamsPanel(params, Messages.getMessage("TradingAlgo", "id_setup_cost_simulation"));
	}

	private ComponentPanel createProfitParamsPanel()
	{
		if (setup == null)
			return new ComponentPanel();

		Param[] params = new Param[2];
		params[0] = setup.findParam("Show Realized Profit");
		params[1] = setup.findParam("Show Unrealized Profit");

		return createParamsPanel(params, Messages.getMessage("TradingAlgo", "id_setup_profit"));
	}

	private ComponentPanel createSettingsPanel()
	{
		ComponentPanel general = createGeneralParamsPanel();
		ComponentPanel costs = createCostParamsPanel();
		ComponentPanel profit = createProfitParamsPanel();

		FontMetrics fontMetrics = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		int height = fontMetrics.getHeight()+6;
		Dimension fieldSize = new Dimension(labelWidth, height);
		var tmp = (FormPanel)general;
		tmp.setFieldSize(fieldSize);
		var tmp2 = (FormPanel)costs;
		tmp2.setFieldSize(fieldSize);
		var tmp3 = (FormPanel)profit;
		tmp3.setFieldSize(fieldSize);
		TransparentPanel res = new TransparentPanel();
			res.setLayout(new BoxLayout(res, BoxLayout.Y_AXIS));
		res.add(general);
		res.add(Box.createVerticalStrut(5));
		res.add(costs);
		res.add(Box.createVerticalStrut(5));
		res.add(profit);
		res.add(Box.createVerticalStrut(5));
		res.add(Box.createVerticalGlue());
		return res;
	}


	/**
	 *******************************************************************************
	 *
	 * Returns the backtesting instrument currently assigned in this panel.
	 *
	 */
	public Contract getInstrument()
	{
		return instrumentSelector.getContract();
	}

	private void setInstrument(final Contract instrument)
	{
		instrumentSelector.setContract(instrument);
		// The field is read once, so the null check and the call see the same listener even if
		// destroy() clears it in between.
		final InstrumentChangeListener listnr = changeListener;
		if (listnr != null)
			listnr.onInstrumentChanged(instrument);
	}
	/**
	 *****************************************************************************
	 *
	 * Handles change of a property. Only the property matching the instrument
	 * selector's caption is handled: the instrument is normalized in the back-
	 * ground when possible, and the start and stop times are reset from the
	 * session schedule of its exchange.
	 *
	 */
	void onPropertyChanged(String caption)
	{
		// Only a change of the instrument field is handled. All other captions are ignored.
		if (caption.equals(instrumentSelector.getContractName()))
		{
			final Contract instrument = instrumentSelector.getContract();
			ContractFactory resolver = ContractFactory.getInstance();
			// Normalization runs off the UI thread. The result is applied back on the event thread
			// with invokeLater, because it touches Swing components. The schedule below uses the
			// instrument as it was before normalization.
			if (resolver.canResolve(instrument))
			{
				CompletableFuture.supplyAsync(()
						-> ContractFactory.getInstance().normalize(instrument))
						.thenAccept(norm -> SwingUtils.invokeLater(() -> setInstrument(norm)));
			}
			SessionSchedule schedule = ExchangesData.getInstance().getIconFor(instrument.getInstrument());
			if (schedule != null)
			{
				CalendarClock clock = CalendarClock.acquire();
				try
				{
					// Get a session to be set
					long curTime = instrument.getElapsed();
					clock.setTimeInMillis(curTime);
					SessionHours session = schedule.scheduleBefore(curTime);

					// If trading is live at curTime, step back at least one day, skipping settled
					// days, so the session used is a finished one before the current one.
					if (schedule.stateAt(curTime) == TradingState.TRADING)
					{
						// One day in milliseconds.
						long day = 86400000L;
						do
						{
							curTime -= day;
							clock.setTimeInMillis(curTime);
						}
						while (schedule.stateAt(curTime) == TradingState.SETTLED);
						session = schedule.scheduleBefore(curTime);
					}

					TimeOfDay open = session.getOpen();
					TimeOfDay close = session.getClose();

					// Check if 'schedule' is overnight and is current time in session
					boolean overnight = false;
					boolean isInSession = true;
					// An overnight session opens on one calendar day and closes on the next. If
					// the time of day is before the open time, the session started the day before.
					// Example: open 18:00, close 17:00, clock at 10:00. Open is yesterday 18:00
					// and close is today 17:00.
					if (session.isOvernight())
					{
						overnight = true;

						int h = clock.getField(Calendar.HOUR_OF_DAY);
						int m = clock.getField(Calendar.MINUTE);
						int s = clock.getField(Calendar.SECOND);
						if (h > open.getHour() ||
							(h == open.getHour() && m > open.getMinute()) ||
							(h == open.getHour() && m == open.getMinute() && s >= open.getSecond()))
							isInSession = true;
						else
							isInSession = false;
					}
					if (overnight && !isInSession)
						clock.addToField(Calendar.DAY_OF_MONTH, -1);
					clock.setField(Calendar.HOUR_OF_DAY, open.getHour());
					clock.setField(Calendar.MINUTE, open.getMinute());
					clock.setField(Calendar.SECOND, open.getSecond());
					clock.setField(Calendar.MILLISECOND, 0);
					long openTime = clock.getTimeInMillis();

					// Close falls on the day after open for overnight sessions. Otherwise it is on
					// the same day as open.
					if (overnight)
						clock.addToField(Calendar.DAY_OF_MONTH, 1);
					clock.setField(Calendar.HOUR_OF_DAY, close.getHour());
					clock.setField(Calendar.MINUTE, close.getMinute());
					clock.setField(Calendar.SECOND, close.getSecond());
					clock.setField(Calendar.MILLISECOND, 0);
					long closeTime = clock.getTimeInMillis();

					Param startTime = setup.findParam("Start Time");
					Param stopTime = setup.findParam("Stop Time");

					paramsEditor.writeValue(startTime, new ValueDate(new Date(openTime)));
					paramsEditor.writeValue(stopTime, new ValueDate(new Date(closeTime)));
				}
				catch(Throwable e)
				{
					ErrorReporter.report(e, getClass(), "TAG - reset Start and Stop times");
				}
				CalendarClock.release(clock);
			}
		}
	}

	/**
	 * Copies instrument, resolution and every parameter value into the setup, then persists the
	 * same state as the defaults for the next restore.
	 */
	public void save()
	{
		Contract instrument = instrumentSelector.getContract();
		setup.setInstrument(instrument);

		EResolutionType resType = (EResolutionType)resolutionCombo.getSelectedItem();
		int range = rangeSpinner.getValue();
		setup.changeResolution(resType, range);
		
		ParamsSet set = setup.getParams();
		ValuesSet values = new ValuesSet();
		for (int i=0;i<set.size();i++)
		{
			Param param = set.paramAt(i);
			Value value = paramsEditor.readValue(param);
			values.put(param, value);
		}

		setup.updateValues(values);

		saveState();
		// Released only after setup.updateValues and saveState. saveState reads values from the
		// editor again, not from this set.
		values.release();
	}
	
	/**
	 * Only stored values that are non-null overwrite the editor. Anything missing keeps the value
	 * the editor was built with.
	 */
	private void restoreState()
	{
		AlgoSettings res = AlgoSettings.getInstance();
		
		Contract instrument = res.getInstrument();
		if (instrument != null)
		{
			instrumentSelector.setContract(instrument);
			// The parameter editor is given the restored instrument as its context.
			paramsEditor.setContext(instrument);
		}
		
		Resolution resolution = res.getResolution();
		if (resolution != null)
		{
			resolutionCombo.setSelectedItem(resolution.type());
			rangeSpinner.setValue(resolution.range());
		}
			
		ParamsSet set = setup.getParams();
		for (int i=0;i<set.size();i++)
		{
			final Param param = set.paramAt(i);
			Value val = res.getValue(param);
			if (val != null)
				paramsEditor.writeValue(param, val);
		}
	}
	
	private void saveState()
	{
		AlgoSettings res = AlgoSettings.getInstance();

		ParamsSet set = setup.getParams();
		for (int i=0;i<set.size();i++)
		{
			Param param = set.paramAt(i);
			Value value = paramsEditor.readValue(param);
			res.setValue(param, value);
		}
		
		
		Contract instrument = instrumentSelector.getContract();
		// A null instrument or resolution type leaves the previously stored one in place.
		if (instrument != null)
			res.setInstrument(instrument);
		
		EResolutionType resType = (EResolutionType)resolutionCombo.getSelectedItem();
		int range = rangeSpinner.getValue();
		
		if (resType != null)
		{
			final Resolution resolution = new Resolution(resType, range);
			res.setResolution(resolution);
		}
	}

	/**
	 * Like restoreState, a null value leaves that parameter's editor untouched.
	 */
	private void loadParams(BacktestParams setup)
	{
		ParamsSet set = setup.getParams();
		for (int i=0;i<set.size();i++)
		{
			final Param param = set.paramAt(i);
			Value val = setup.getValue(param);
			if (val != null)
				paramsEditor.writeValue(param, val);
		}
	}

	public void setReadOnly(boolean isRo)
	{
		paramsEditor.setEnabled(!isRo);
		instrumentSelector.setEnabled(!isRo);
		resolutionCombo.setEnabled(!isRo);
		rangeSpinner.setEnabled(!isRo);
	}
}
