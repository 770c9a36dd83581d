/*
 * Lays out the symbol list above an overview pane in column 0, a 4-pixel border strip in column 1,
 * and the products table in column 2 spanning both rows. Selecting a symbol starts an
 * InstrumentsDataTask, which reads data and productsTable directly; that is why both fields are
 * package-private. Palette and font changes are passed on to each child component.
 */
package CVS.eventinstruments;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.ui.format.BorderPresets;
import CVS.q.k.summary.PositionTabbedPane;
import CVS.q.k.session.OrderTicketPanel;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.look.settings.SymbolSettings;
import CVS.q.k.f.overview.OverviewPane;
import CVS.ui.symbols.SymbolListPanel;
import CVS.ui.symbols.SymbolSelectionListener;
import CVS.contract.Security;
import CVS.util.ThreadSupport;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.border.Border;

public class EventBasedInstrumentsView extends TransparentPanel implements SymbolSelectionListener
{

	/**
	 * Null until setData runs; InstrumentsDataTask reads it when a symbol is selected.
	 */
	InstrumentRegistry data;

	final PositionTabbedPane productsTable;
	private final SymbolListPanel listPanel;
	private final OverviewPane statusPanel;
	private final ComponentPanel borderPanel;
	private final OrderTicketPanel chartPanel;

	public EventBasedInstrumentsView(Settings settings, StringActionListener filter)
	{
		chartPanel = new OrderTicketPanel();
		productsTable = new PositionTabbedPane(settings, chartPanel);
		listPanel = new SymbolListPanel(this);
		statusPanel = new OverviewPane(filter);
		chartPanel.setPreferredSize(new Dimension(500, 200));

		borderPanel = new TransparentPanel();
		// A width of 4 with height 0 gives a thin strip that the layout stretches vertically.
		final Dimension fixedSize = new Dimension(4, 0);
		borderPanel.setPreferredSize(fixedSize);
		borderPanel.setMinimumSize(fixedSize);
		borderPanel.setBorder(BorderPresets.rightStackedBorder);

		layoutComponents();
	}

	@Override
	public void release()
	{
		// When canClose() reports true, nothing is released.
		if(canClose()) return;

		chartPanel.release();
		statusPanel.release();
		productsTable.release();
		listPanel.release();

		if (data!=null)
			data.release();

		super.release();
	}

	private void layoutComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.VERTICAL;
		c.gridx = 0;
		// Column 0 has weightx 0, so it keeps its preferred width; its extra height is split 80/20
		// between the list and the overview.
		c.weighty = 0.8;

		add(listPanel, c);

		c.weighty = 0.2;
		c.fill = GridBagConstraints.BOTH;
		add(statusPanel, c);

		c.weightx = 0.0;
		c.gridx = 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1;
		// The border strip spans both rows of column 0 and fills vertically.
		c.gridheight = 2;
		add(borderPanel, c);

		c.fill = GridBagConstraints.BOTH;
		// Only column 2 takes extra horizontal space, so the products table absorbs any widening.
		c.weightx = 1.0;		
		c.gridx = 2;
		add(productsTable, c);
	}

	/**
	 Sets the instrument data shown by this panel.
	 */
	public void setData(InstrumentRegistry dataStorage)
	{
		this.data = dataStorage;

		// dataStorage must not be null, since its tradable instruments are read at once.
		listPanel.setItems(data.getTradableInstruments());

		statusPanel.loadPositions(dataStorage);
		productsTable.showDefaultPanel();
	}

	@Override
	public void onSymbolSelected(Security symbol)
	{
		// The load runs as a named large operation rather than on the calling thread.
		ThreadSupport.runLargeOperationNamed(new InstrumentsDataTask(this, symbol),
			"EBI");
	}

	void showEvent(Security event)
	{
		listPanel.selectSymbol(event);
	}

	public void addRecord(SymbolSettings entry)
	{
		listPanel.importSelection(entry);
		
	}
	// sets visual settings (colors, fonts, etc.)
	public void applyDisplay(LookSettings palette)
	{
		// The strip's accent border takes the palette's "background" color, 4 pixels wide.
		final Border border = BorderPresets.accentBorder(palette.getColor("background"), 4);
		borderPanel.setBorder(border);

		productsTable.applyTheme(palette);
		listPanel.applyTheme(palette);
		statusPanel.applyTheme(palette);
	}

	public void removeRecord(SymbolSettings entry)
	{
		listPanel.exportSelection(entry);
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);

		// Guards calls that arrive before the constructor has assigned the child components.
		if(listPanel == null) return;
		productsTable.setFont(font);
		listPanel.setFont(font);
		statusPanel.setFont(font);
	}

	public void refresh()
	{
		chartPanel.showRelative(this, false);
	}
}
