/*
 * Builds a theme preview showing a sample five-row order book table, coloured from an
 * InstrumentColorTheme. createContent assembles the table and its header in a panel with a first
 * set of colours. repaintPreview re-reads every theme key and repaints the table, header and panel
 * whenever the preview refreshes. The preview counts as active only when the instrument feature is
 * available.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.q.p.command.BookDomData;
import CVS.q.p.command.BookTable;
import CVS.q.p.command.BookTableModel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstrumentDemoPane extends LayeredPreviewPanel
	{
	private BookTable table;
	private ComponentPanel tablePanel;

	public InstrumentDemoPane(ModuleConfig config)
		{
		super(config);
		}

	@Override
	public void release()
		{
		if(canClose())
			return;

		table.dispose();
		super.release();
		}

	@Override
	protected ComponentPanel createContent()
		{
		BookTableModel model;
		ComponentPanel panel;
		GridBagConstraints c;
		InstrumentColorTheme config = (InstrumentColorTheme) getConfig();
		// LinkedHashMap keeps the four columns in insertion order. Each list holds five values,
		// matching the row count passed to BookDomData.
		Map src = new LinkedHashMap();

		src.put("bid size", Arrays.asList(2, 3, 4, 5, 6));
		src.put("bid price", Arrays.asList(44.2, 523.4, 25.7, 56.4, 77.6));
		src.put("ask price", Arrays.asList(92.4, 3.7, 5.6, 25.2, 10.2));
		src.put("ask size", Arrays.asList(9, 3, 5, 2, 10));

		BookDomData data = new BookDomData(src, 5);

		model = new BookTableModel(data);
		table = new BookTable(model);
		table.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Add table and header to panel.
		tablePanel = new ComponentPanel();
		tablePanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		// The header sits at the top at full width, with a 10-pixel margin on its top and sides.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		c.gridx = 0;
		tablePanel.add(table.getTableHeader(), c);

		// The table reuses the same constraints (column 0, horizontal fill) and adds weighty with
		// a north anchor, so spare height falls below it instead of spreading the rows.
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, 10, 10, 10);
		tablePanel.add(table, c);

		// Only three colours are set at creation. repaintPreview applies the full set.
		table.setEvenRowBackground(config.getColor("even row background"));
		table.setOddRowBackground(config.getColor("odd row background"));
		tablePanel.setBackground(config.getColor("view background"));

		panel = new ComponentPanel();
		panel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		panel.add(tablePanel, c);
		return panel;
		}

	@Override
	public void setFont(Font font)
		{
		super.setFont(font);
		// The table is null until createContent has run, so earlier font changes reach only the
		// panel.
		if(table != null)
			table.setFont(font);
		}

	@Override
	public boolean isActive()
		{
		return FeatureGate.hasInstrument();
		}

	@Override
	public void repaintPreview()
		{
		InstrumentColorTheme config = (InstrumentColorTheme) getConfig();

		// Every theme key is read from the config again on each repaint, so theme changes show on
		// the next call.
		if (tablePanel != null)
			tablePanel.setBackground(config.getColor("view background"));

		if(table != null)
			{
			table.getTableHeader().setBackground(config.getColor("view background"));
			table.setEvenRowBackground(config.getColor("even row background"));
			table.setOddRowBackground(config.getColor("odd row background"));
			table.setAskColor(config.getColor("data ask"));
			table.setBidColor(config.getColor("data bid"));
			table.setTextColor(config.getColor("view labels"));
			table.setBackground(config.getColor("view background"));
			table.setBorderColor(config.getColor("grid"));
			}
		super.repaintPreview();
		}
	}
