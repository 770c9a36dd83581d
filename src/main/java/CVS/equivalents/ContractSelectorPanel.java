/*
 * Horizontal selector with a first combo of entry keys, a bold auto-sizing name label and a second
 * combo of trading-month codes. ContractLoadTask resolves `contract` and builds month codes, then
 * ContractNamesTask loads them into the second combo and applies pendingSelection. Registered
 * PriceListeners receive an entry and contract through notifyListeners. Fonts are applied through
 * updateFont, while colours are stored by their setters and take effect only when applyBackground
 * or applyForeground runs.
 */
package CVS.equivalents;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ContractSelectorPanel extends ComponentPanel 
{
	/**
	 * ComboCellRenderer reads this font to size cells, so updateFont also changes cell sizes.
	 */
	Font font;

	private Color background;
	private Color foreground;
	
	private JPanel panel;
	
	AutoSizeLabel nameField;
	TextComboBox firstCombo;
	TextComboBox secondCombo;
	
	private ComboCellRenderer renderer;
	/**
	 * Contract resolved by ContractLoadTask; null after a failed lookup.
	 */
	Contract contract;
	/**
	 * Month code that ContractNamesTask selects after loading a new month list and then clears;
	 * setContract also matches against it.
	 */
	String pendingSelection;
	/**
	 * Text copied into nameField when setContract finds the symbol.
	 */
	String pendingName;
	ContractEntry selectedEntry;
	
	OrderedMap entries;
	private ObjectList listeners;
	
	public ContractSelectorPanel(OrderedMap entries)
	{
		this.entries = entries;
		// initComponents must run first, because layoutComponents attaches the renderer and
		// listeners to the combos it creates.
		this.initComponents();
		this.layoutComponents();
	}

	@Override
	public void destroy()
	{
		this.listeners.release();
	}
	
	private void initComponents()
	{
		this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.listeners = new ObjectList();
		this.panel = new JPanel();
		this.nameField = new AutoSizeLabel("");
		this.firstCombo = new TextComboBox("");
		this.secondCombo = new TextComboBox("");
		this.renderer = new ComboCellRenderer(this);
	}
	
	public void setEntries(OrderedMap entries) {
		// DefaultComboBoxModel keeps the given Vector itself, so the combo lists the map's live
		// key vector.
		firstCombo.setModel(new DefaultComboBoxModel<>(entries.getKeys()));
		this.entries = entries;
	}
	
	private void layoutComponents()
	{
		firstCombo.setRenderer(renderer);
		firstCombo.addActionListener(new FirstComboListener(this));
		secondCombo.setRenderer(renderer);
		secondCombo.addActionListener(new SecondComboListener(this));
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(firstCombo);
		this.add(Box.createHorizontalStrut(30));
		this.add(nameField);
		this.add(Box.createHorizontalStrut(5));
		this.add(secondCombo);
	}
	
	public void addListener(PriceListener l)
	{
		this.listeners.add(l);
	}
	
	final void notifyListeners(ContractEntry entry, Contract contract)
	{
		for(PriceListener l: (Iterable<PriceListener>) listeners)
		{
			l.onUpdate(entry, contract);
		}
	}
	
	public String getSecondSelection()
	{
		return (String)secondCombo.getSelectedItem();
	}
	
	public void setContract(ContractData c)
	{
		try
		{
			if(c == null)
			{
				firstCombo.setSelectedItem("--None--");
			}
			else
			{				
				for(int i = 0; i < firstCombo.getItemCount(); i++)
				{
					// Scans every item, so if several match, the last one stays selected;
					// nameField is set before the selection changes.
					if(c.getSymbol().equals(firstCombo.getItemAt(i).toString()))
					{
						nameField.setText(pendingName);
						firstCombo.setSelectedIndex(i);
					}
				}
				
				for(int i = 0; i < secondCombo.getItemCount(); i++)
				{				
					// Matches pendingSelection rather than c's month; c's month only has to be
					// non-null.
					if(c.getMonth() != null && pendingSelection != null && pendingSelection.equals(secondCombo.getItemAt(i).toString()))
					{
						secondCombo.setSelectedIndex(i);
					}
				}
			}
		}
		catch(Throwable ex)
		{
			ErrorReporter.report(ex, this.getClass(), "setContract " + c);
		}
	}

	public Contract findContract(String symbol, String month) {
		// The lookup key is the symbol followed by the month, e.g. "XY" and "Z5" give "XYZ5".
		return ContractFactory.getInstance().findContract(symbol + month);
	}
	
	public String getContractName()
	{
		return nameField.getText();
	}
	
	public void updateFont(Font f) {
		
		this.font = f;
		FontMetrics m = FallbackFont.getMetrics(this.font);
		this.nameField.setFont(FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD));
		this.firstCombo.setFont(f);
		this.secondCombo.setFont(f);

		// Width is at least 65 px: a 12-px 'W' gives max(48, 65) = 65 and a 20-px 'W' gives 80;
		// height is the line height plus 4, with a minimum of 20.
		int width = Math.max(4 * m.charWidth('W'), (30 + 35));
		int height = Math.max(m.getHeight() + 4, 20);

		Dimension d = new Dimension(width, height);

		this.secondCombo.setPreferredSize(d);
		this.secondCombo.setMaximumSize(d);
		
		// The first combo's width depends on its current items, so it is only the minimum before
		// entries are loaded.
		int fWidth = computeComboWidth(this.firstCombo);

		d = new Dimension(fWidth, height);
		this.firstCombo.applySize(d);
	}

	public void applyBackground() {
		try {
			this.panel.setBackground(this.background);
			setBackground(this.background);
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	public void applyForeground() {
		try {
			this.nameField.setForeground(this.foreground);
			this.setForeground(this.foreground);
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
		}
	}
	
	public void setBackgroundColor(Color v) {
		this.background = v;
	}
	
	public void setForegroundColor(Color v) {
		this.foreground = v;
	}
	
	public int getFirstSelectedIndex()
	{
		return firstCombo.getSelectedIndex();
	}
	
	public String getFirstSelection()
	{
		Object selectedItem = firstCombo.getSelectedItem();
		return selectedItem == null?null:selectedItem.toString();
	}
	
	public String getNameFieldText()
	{
		return nameField.getText();
	}
	
	public String getSecondSelectionText()
	{
		// Throws NullPointerException when nothing is selected, where getSecondSelection returns
		// null.
		return secondCombo.getSelectedItem().toString();
	}
	
	private int computeComboWidth(JComboBox cb) {
		
		FontMetrics m = FallbackFont.getMetrics(this.font);
		
		// The minimum is two 'W' widths; each non-null item needs its text plus "WW" plus 20 px,
		// so 40 px of text with 10-px 'W's gives 80.
		int w =  m.stringWidth("W") * 2;
		
		if(cb != null) {
			Object item;
			for(int i = 0; i < cb.getItemCount(); i++)
			{
				item = cb.getItemAt(i);
				if(item == null) {
					continue;
				}
				
				int c = m.stringWidth(item.toString() + "WW") + 20;
				
				if(c > w) {
					w = c;
				}
			}
		}
		
		return w;
	}
}
