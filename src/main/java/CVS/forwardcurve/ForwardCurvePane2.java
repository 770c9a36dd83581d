package CVS.forwardcurve;

import CVS.chart.export.PriceMatrix;
import CVS.chart.export.TabularDataDialog;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolbarPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.notification.NotificationContent;
import CVS.ComponentsV2.notification.NotificationPanel;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.tabs.StatusBar;
import CVS.tabs.StatusBarItem;
import CVS.statusbar.SpacerStatusItem;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

/**
 * Content panel showing the chart and legend for a forward curve frame.
 * Responsible for layout, forwarding user actions to the chart, and
 * other behaviors triggered by user configuration or mouse gestures.
 */
class ForwardCurvePane2 extends    ComponentPanel
						implements PriceModeListener,
								   NotificationContent,
								   StringActionListener,
								   ChartHost
{
	/**
	 *	Layout configuration of this pane.
	 */
	private Side config;

	/**
	 *	User changeable properties
	 */
	private ForwardCurveSettings properties;

	/**
	 *	Chart component showing the curves.
	 */
	ChartPanel chartPanel;

	/**
	 *	The legend listing the displayed curves.
	 */
	private StatusBar legend;

	/**
	 *	Toolbar panel shown below the title label.
	 */
	private ToolbarPanel	statusBar;

	/**
	 *	Helper bound to the status bar and the chart viewport.
	 */
	private PriceAxisSync	dragHandler;

	/**
	 *	Model behind this container. May be null.
	 */
	ForwardCurveSession model;

	/**
	 *	Registry for the components of this pane.
	 */
	private PopupMenuHandler listenerRegistry;

	/**
	 *	Used to display messages to the user.
	 */
	NotificationPanel titleLabel;

	/**
	 *	Frame for which this pane represents the content.
	 */
	private ForwardCurvePane context;

	/**
	 *	Creates a new container.
	 *
	 *	@param context			Frame containing this pane.
	 *	@param registry			Registry for mouse events.
	 *	@param properties		Reference to frame properties, used to configure pane.
	 *	@param initialConfig	Initial layout configuration.
	 */
	public ForwardCurvePane2(ForwardCurvePane context,
								 PopupMenuHandler registry,
								 ForwardCurveSettings properties,
								 Side initialConfig)
	{
		// The context supplies the frame id and name for undo entries and dialog titles.
		this.context = context;
		listenerRegistry = registry;
		this.config = initialConfig;
		this.properties = properties;
		// The chart is created before the notification panel receives this pane, because
		// getContent and getBounds2 read chartPanel.
		chartPanel = new ChartPanel(this, properties);
		//	Initialize the title label panel
		titleLabel = new NotificationPanel(this, false);
		titleLabel.addListener(this);
		titleLabel.setTextSize(properties.getInt(IntKey.FONT_SIZE));
		titleLabel.setForeground(properties.getColor(ColorKey.FOREGROUND));

		//	Initialize the legend
		legend = new StatusBar();
		// These three calls pin the legend to its minimum size, so the layout never stretches or
		// shrinks it.
		legend.setMinimumSize(legend.getMinimumSize());
		legend.setPreferredSize(legend.getMinimumSize());
		legend.setMaximumSize(legend.getMinimumSize());
		//	Initialize the toolbar panel
		statusBar = new ToolbarPanel();
		dragHandler = new PriceAxisSync(this, statusBar, chartPanel.getViewport());
		// The pane starts empty. Content arrives later through setModel, setCurveSelection or
		// setSymbol, which all load in the background.
		model = null;
		chartPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		//	Initialize the rest of the panel
		ComponentPanel center = new ComponentPanel();
		center.setLayout(new BorderLayout());
		center.add(titleLabel, BorderLayout.CENTER);
		center.add(statusBar, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(center, BorderLayout.CENTER);
		add(legend, BorderLayout.SOUTH);
		//	Initialize the whole thing
		rebuildLegend();
		registerLegendListeners();
		registry.addComponent(statusBar);
		registry.addComponent(chartPanel);
		registry.addComponent(this);
		// This listener is removed in destroy. Every registration made here has a matching removal
		// there.
		PriceConverter.getState().addListener(this);
	}

	/*	(non-Javadoc)
	 *	@see CVS.ComponentsV2.ComponentPanel#destroy()
	 */
	@Override
	public void destroy()
	{
		if (canClose())
		{
			return;
		}

		// Teardown starts by stopping price-mode callbacks, which would otherwise schedule a
		// reload on a dying pane.
		PriceConverter.getState().removeListener(this);
		// The chart lets go of the session before the session is released below, so the chart
		// never holds a released model.
		chartPanel.setSeries((ForwardCurveSession)null);
		listenerRegistry.removeComponent(statusBar);
		listenerRegistry.removeComponent(chartPanel);
		listenerRegistry.removeComponent(this);
		unregisterLegendListeners();

		if (model != null)
		{
			model.release();
			model = null;
		}

		dragHandler.release();
		statusBar.destroy();
		legend.disposeItems();
		chartPanel.destroy();
		properties = null;
		listenerRegistry = null;
		titleLabel.removeListener(this);
		titleLabel.destroy();
		
		//	Very last.
		super.destroy();
	}

	/**
	 *	Updates the display properties of this pane.
	 *
	 *	@param settings		Properties to apply.
	 */
	public void applyProperties(ForwardCurveSettings settings)
	{
		// Settings are copied into the existing object rather than replacing the reference, so
		// every holder of properties sees the change.
		properties.copyFrom(settings);
		chartPanel.setTheme(properties);
		titleLabel.setTextSize(settings.getInt(IntKey.FONT_SIZE));
		titleLabel.setForeground(settings.getColor(ColorKey.FOREGROUND));
		repaint();
	}

	/**
	 *	Removes the theme from the chart and copies the current properties
	 *	into the destination.
	 *
	 *	@param	settings	The destination definition.
	 */
	public void removeProperties(ForwardCurveSettings settings)
	{
		// The theme is removed from the chart before the current values are copied out to the
		// destination.
		chartPanel.removeTheme(properties);
		settings.copyFrom(properties);
	}

	/**
	 *	Generates an Xml node for the current selection.
	 *
	 *	@return	An Xml node representing the currently selected curves.
	 */
	public XmlNode getCurveSelection()
	{
		// Returns null when no curves are loaded.
		if (model != null)
		{
			return ForwardCurveDescriptorList.toXml(model.getDescriptors());
		}
		else
		{
			return null;
		}
	}

	public void setCurveSelection(XmlNode node)
	{
		setModelLater(ForwardCurveDescriptorList.fromXml(node));
	}

	/**
	 *	Loads content from the descriptor list as a background operation.
	 */
	private void setModelLater(ForwardCurveDescriptorList descriptors)
	{
		// The model is swapped by ContentUpdateTask and not by this call, so model still holds the
		// old session right after this returns.
		SwingUtils.runLargeOperation(new ContentUpdateTask(this, descriptors));		
	}

	/**
	 *	Rebuilds the legend for the current list of summaries.
	 */
	final void rebuildLegend()
	{
		// This uses the same lock as register and unregister, so the item list doesn't change
		// while they walk it.
		synchronized (legend)
		{
			legend.clearItems();

			if (model != null)
			{
				ObjectListView curves = model.getDescriptors().getActiveCurves();

				for (int i=0;i<curves.size();i++)
				{
					CurveDescriptor descriptor = (CurveDescriptor)curves.get(i);
					CurveRow row = new CurveRow(this, descriptor);
					legend.addItem(row);
				}
			}

			// Fills the empty space
			legend.addItem(new SpacerStatusItem());
		}
	}

	/**
	 *	Registers all legend components with the mouse events handler.
	 */
	final void registerLegendListeners()
	{
		synchronized (legend)
		{
			listenerRegistry.addComponent(legend);
			Iterator iterator = legend.itemIterator();

			while (iterator.hasNext())
			{
				StatusBarItem item = (StatusBarItem)iterator.next();
				listenerRegistry.addComponent(item);
			}
		}
	}

	/**
	 *	Unregisters all legend components from the mouse events handler.
	 */
	final void unregisterLegendListeners()
	{
		synchronized (legend)
		{
			// Items are removed first and the legend last, the reverse of registration.
			Iterator iterator = legend.itemIterator();

			while (iterator.hasNext())
			{
				StatusBarItem item = (StatusBarItem)iterator.next();
				listenerRegistry.removeComponent(item);
			}

			listenerRegistry.removeComponent(legend);
		}
	}

	/**
	 *	Schedules the curve editor to be opened.
	 */
	public void editCurves()
	{
		SwingUtils.invokeLater(new EditCurvesTask(this));
	}

	/**
	 *	Shows the curve selection dialog and, when accepted, loads the chosen
	 *	curves and records the change for undo.
	 */
	@Override
	public void requestRelayout()
	{
		ForwardCurvePanel dialog =
					new ForwardCurvePanel(model == null? null
													   : model.getDescriptors());

		dialog.showPopupOnTop(this, true);

		if (dialog.isAccepted())
		{
			// The old state is captured before the background load replaces model.
			ContractLoader oldState = new ContractLoader(context.getFrameName(),
													model == null? null
																 : model.getDescriptors());
			ForwardCurveDescriptorList descriptors = dialog.getCurves();
			setModelLater(descriptors);

			ContractLoader newState = new ContractLoader(context.getFrameName(),
															 descriptors);
			UndoManager.ensureInstance().addUndoable(oldState, newState);
		}

		// The dialog is destroyed whether or not the user accepted it.
		dialog.destroy();
	}

	/**
	 *	Launches the dialog for configuring user-changeable properties.
	 *
	 *	@param	undoName	The Action Id of the command that triggered
	 *						this property change.
	 */
	public void editProperties(String undoName)
	{
		ForwardCurvePropertiesDialog dialog =
										new ForwardCurvePropertiesDialog(properties);

		HashMap map = new HashMap(1);
		map.put("frame", context.getFrameName());

		dialog.setTitle(Messages.getMessage("Properties",
											"id_frame_properties",
											map));
		dialog.showPopupOnTop(this, true);

		if (dialog.isApplied())
		{
			// The undo action is created before the settings are applied and the redo action
			// after, so the pair brackets the change.
			StringKeyUndoAction undo = new StringKeyUndoAction(undoName);
			applyProperties(dialog.getSettings());
			updateFont();
			StringKeyUndoAction redo = new StringKeyUndoAction(undoName);
			UndoManager.ensureInstance().addUndoable(undo, redo);
		}

		dialog.destroy();
	}

	/**
	 *	Sets the layout configuration.
	 *
	 *	@param	newConfig	New layout configuration.
	 */
	public void setConfig(Side newConfig)
	{
		// Only the setting is stored; nothing is redrawn here.
		if (config == newConfig)
		{
			return;
		}

		config = newConfig;
	}

	/**
	 *	Repaints the content of the time/value area.
	 */
	@Override
	public void requestRepaint()
	{
		chartPanel.repaint();
	}

	/**
	 *	Changes the font size by the difference between two sizes and applies
	 *	it to the chart, the title label and the legend.
	 *
	 *	@param	current		Size subtracted from the difference.
	 *	@param	delta		Size added to the difference.
	 *	@param	font		Font passed to the chart and the title label.
	 */
	public void changeFontSize(int current, int delta, Font font)
	{
		// This shifts the stored size by delta minus current, then clamps. For example, stored 12,
		// current 10 and delta 13 give 12 + 3 = 15 before clamping.
		int size = FontFactory.clampFontSize(
							properties.getInt(IntKey.FONT_SIZE)+(delta-current));
		properties.setInt(IntKey.FONT_SIZE, size);
		chartPanel.setFont(size, font);
		titleLabel.setTextFont(size, font);
		updateFont();
	}

	/**
	 *	Applies the configured font size to the legend. When not called on
	 *	the event thread, the update is scheduled there.
	 */
	public void updateFont()
	{
		// The legend font must be set on the event thread. Calls from other threads reschedule and
		// return at once.
		if (!SwingUtils.isOnEventThread())
		{
			SwingUtils.invokeLater(new FontUpdateTask(this));
			return;
		}

		float size = properties.getInt(IntKey.FONT_SIZE);
		Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(
														FontStyle.STYLE_PLAIN), size);
		legend.applyFont(font);
	}

	/**
	 *	Pulls colors from the theme and applies them to the relevant
	 *	UI parameters.
	 *
	 *	@param theme 	Stores the color presets
	 *	@param settings	Destination of the color settings.
	 */
	public void loadColorSettings(ForwardCurveTheme theme, ForwardCurveSettings settings)
	{
		settings.setColor(ColorKey.BACKGROUND, (Color)theme.getSetting("Background Color").getValue());
		settings.setColor(ColorKey.FOREGROUND, (Color)theme.getSetting("Values Color").getValue());
		settings.setColor(ColorKey.GRID, (Color)theme.getSetting("Grid Color").getValue());
		settings.setColor(ColorKey.SCALE, (Color)theme.getSetting("Scale Color").getValue());
		settings.setColor(ColorKey.SCROLL, (Color)theme.getSetting("Scroll Color").getValue());
		// The colors read from the theme reach the chart only through properties, after the copy.
		properties.copyFrom(settings);
		chartPanel.setTheme(properties);
		repaint();
	}

	/* (non-Javadoc)
	 * @see CVS.quotes.PriceModeListener#modeChanged(boolean)
	 */
	@Override
	public void modeChanged(boolean byBid)
	{
		if (model != null)
		{
			// This reloads the same descriptors so the series are rebuilt under the new price
			// mode.
			setModelLater(model.getDescriptors());
		}

		requestRepaint();
	}

	/**
	 *	Notification that the user has clicked on one of the buttons
	 *	in the label.
	 */
	@Override
	public void actionPerformed(String actionId)
	{
		// Other action ids are ignored.
		if (actionId.equals("id_empty_content"))
		{
			requestRelayout();
		}
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.notification.NotificationContent#getContent()
	 */
	@Override
	public JComponent getContent()
	{
		return chartPanel;
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.notification.NotificationContent#getBounds2(java.awt.Rectangle)
	 */
	@Override
	public Rectangle getBounds2(Rectangle bounds)
	{
		// The right and bottom bars stay 0 when the chart has no dock layout yet.
		int rightBarWidth = 0;
		int bottomBarHeight = 0;
		DockLayout layout = chartPanel.getDockLayout();

		if (layout != null)
		{
			rightBarWidth = layout.getRightBarBounds().width;
			bottomBarHeight = layout.getBottomBarBounds().height;
		}


		// The bars are excluded from the area. For example, a width of 800 with a 60 pixel right
		// bar gives 740. The caller's rectangle is reused and returned.
		bounds.width = chartPanel.getWidth() - rightBarWidth;
		bounds.height = chartPanel.getHeight() - bottomBarHeight;
		bounds.x = 0;
		bounds.y = 0;

		return bounds;
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.notification.NotificationContent#onMessage(java.lang.String)
	 */
	@Override
	public void onMessage(String message)
	{
		if (titleLabel != null)
		{
			titleLabel.showMessage(message);
		}
	}

	/* (non-Javadoc)
	 * @see CVS.ComponentsV2.notification.NotificationContent#onDismiss()
	 */
	@Override
	public void onDismiss()
	{
		if (titleLabel != null)
		{
			titleLabel.hideMessage();
		}
	}

	/**
	 *	Updates the UI to reflect the content of a new collection of curves.
	 *
	 *	@param descriptors		New contents.
	 */
	public void setModel(ForwardCurveDescriptorList descriptors)
	{
		// A null list shows the default prompt at once instead of starting a background load.
		if (descriptors == null)
		{
			setDefaultModel();
			return;
		}

		setModelLater(descriptors);
	}

	/**
	 *	Updates the UI to display its default content.
	 */
	final void setDefaultModel()
	{
		// Updates the view, then the title label
		chartPanel.setSeries(new ForwardCurveSession(new ForwardCurveDescriptorList()));
		// The model field is left untouched; only the chart gets the empty session.
		HashMap map = new HashMap(1);
		map.put("here", Messages.getMessage("General", "<here>"));
		onMessage(Messages.getMessage("General",
									  "id_choose_curve_roots",
									  map));
	}

	/**
	 *	Sets a symbol for the content pane.
	 *
	 *	@param fi		Instrument for which the chart will be
	 *					displayed.
	 */
	public void setSymbol(Security fi)
	{
		if (fi == null)
		{
			return;
		}

		try
		{
			// The instrument is replaced by the product for its root symbol. If no product is
			// found, nothing changes.
			fi = ExchangesData.getInstance().getProductById(fi.getRootCode());

			if (fi == null)
			{
				return;
			}

			ForwardCurveDescriptorList descriptors = new ForwardCurveDescriptorList();

			// Existing curves keep their start date, color, thickness and enabled flag but switch
			// to the new product.
			if(model != null && model.getCurveCount() > 0)
			{
				ObjectListView curves = model.getCurves();

				for(int i=0;i<curves.size();i++)
				{
					CurveSeries curve = (CurveSeries)curves.get(i);

					if(curve != null)
					{
						// Generates a descriptor from the current one, but referencing the new symbol.
						CurveDescriptor curveDesc = curve.getSeries();
						descriptors.addCurve(new CurveDescriptor(fi,curveDesc.getDateSpec(),curveDesc.getColor(),curveDesc.getThickness(),curveDesc.isEnabled()));
					}
				}
			}
			else
			{
				// There is no curve. Generates one from scratch.
				ForwardCurveStartDate date = new ForwardCurveStartDate();
				// Otherwise one enabled curve is created with the default start date, the first
				// palette color and thickness 2.
				descriptors.addCurve(new CurveDescriptor(fi, date, ForwardCurvePanel.firstCurveColor,2,true));
			}

			setModelLater(descriptors);
		}
		catch (Throwable throwable)
		{
			// Failures are reported and not rethrown, and the current content stays as it was.
			ErrorReporter.report(throwable, getClass(), "Forward Curve - Content Pane - Update symbol");
		}
	}

	/**
	 *	Displays the curve data as a set of numbers in a dialog.
	 */
	public void showCurveData()
	{
		// With no model or no curves, a warning is shown instead of the table.
		if (model == null || model.getDescriptors().getCurveCount() == 0)
		{
			MessageWindow dialog = new MessageWindow("No data available", MessageWindow.warningLevel);
			dialog.setTitle(Messages.getMessage("Charts", "tabular_data"));
			dialog.showPopupOnTop(this, true);
			dialog.destroy();
			return;
		}

        PriceMatrix source = new PriceMatrix(model);

        TabularDataDialog dialog = new TabularDataDialog(source,
        												model.getDescriptors().getCurrentSymbol());
        dialog.showPopupOnTop(this, true);
        dialog.destroy();
        // The matrix is released only after the modal dialog has closed.
        source.release();
	}
}
