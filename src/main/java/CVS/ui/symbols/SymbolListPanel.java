package CVS.ui.symbols;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ModelBackedList;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.ui.format.BorderPresets;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;
import CVS.look.settings.SymbolSettings;
import CVS.util.ColorUtil;
import CVS.util.Sorter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Displays a selectable list of {@link Security}s.	*/
public class SymbolListPanel extends TransparentPanel implements ListSelectionListener
{

	private static final MatteBorder listBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, LookSettings.LIGHT_GRAY);

	/* ***************** Fields ******************* */

	/** When a symbol is selected in this panel, the event will be propagated to
	 * the selection listener.	 */
	private final SymbolSelectionListener selectionListener;

	private final ModelBackedList list;

	private final SymbolCellRenderer renderer;

	private final JLabel headerLabel;

	/* ***********  Construction and Initialisation ************ */

	/** Creates an empty panel that reports selections to the given listener.  */
	public SymbolListPanel(SymbolSelectionListener listener)
	{
		super();

		selectionListener = listener;

		list = new ModelBackedList();
		headerLabel = new JLabel(LocalizedText.text("products"));
		headerLabel.setBackground(LookSettings.MID_BLUE);
		headerLabel.setOpaque(true);
		headerLabel.setForeground(Color.WHITE);
		headerLabel.setHorizontalAlignment(JLabel.CENTER);
		headerLabel.setBorder(BorderPresets.bottomStackedBorder);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);

		renderer = new SymbolCellRenderer();
		list.setCellRenderer(renderer);

		layoutComponents();
	}

	/* ***************** Release ******************* */
	@Override
	public void dispose() {

		if (canClose())
			return;


		list.removeListSelectionListener(this);

		super.dispose();
	}

	/** Sorts the provided items using a {@link SymbolComparator} and displays
	 * them in the list.	 */
	public void setItems(ObjectListView<Security> symbols)	{

		// Sorting a copy leaves the caller's view in its original order. The copy is released once
		// the model holds its items.
		ObjectList<Security> newItems = new ObjectList<>(symbols.size());
		newItems.addAll(symbols);
		Sorter.sort(newItems, new SymbolComparator(this));

		DefaultListModel<SymbolListItem> model = new DefaultListModel<>();

		newItems.forEach(e -> model.addElement(new SymbolListItem(e)));
		newItems.release();
		// Widths are measured from the list model, so they are recalculated only after the new
		// model is set.
		list.setListModel(model);

		updateColumnWidths();
	}

	/* ***************** UI Initialisation ************ */
	private void layoutComponents()	{
		// The horizontal scroll bar is never shown; cell width comes from the renderer's content
		// width instead.
		JScrollPane listScroll = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		listScroll.getVerticalScrollBar().setUnitIncrement(20);
		listScroll.setBorder(listBorder);

		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;

		// gridx 0 with the default relative gridy stacks the header above the list. The weights
		// 0.02 and 0.98 give almost all extra height to the list.
		gbc.weighty = 0.02;
		gbc.gridx = 0;
		add(headerLabel, gbc);

		gbc.weighty = 0.98;
		add(listScroll, gbc);
	}


	/* ************ Listeners *************** */

	/** Forwards a completed selection in the list to the selection listener. */
	@Override
	public void valueChanged(ListSelectionEvent e)	{

		if (selectionListener == null)
			return;

		// Skips the intermediate events sent while the selection is being dragged; only the
		// settled selection is forwarded.
		if (e.getValueIsAdjusting())
			return;

		if (e.getSource() != list)
			return;

		SymbolListItem lsi = (SymbolListItem) list.getSelectedValue();
		// A cleared selection yields null and is not reported.
		if (lsi == null)
			return;

		Security symbol = lsi.getSymbol();
		selectionListener.onSymbolSelected(symbol);
	}

	/* ************ General Methods ************** */

	/** Selects the panel entry corresponding to the specified {@link Security}.
	 * Has no effect if there is no entry in the panel for which the symbol is
	 * specified.	 */
	public void selectSymbol(Security symbol)	{

		DefaultListModel<SymbolListItem> m = list.getListModel();
		for (Enumeration<SymbolListItem> it = m.elements(); it.hasMoreElements();)	{

			SymbolListItem li = it.nextElement();
			// Matches by reference, so a distinct but equal Security selects nothing;
			// importSelection matches with equals instead.
			if (li.getSymbol() == symbol)	{

				list.setSelectedValue(li, true);
				return;
			}
		}

	}

	@Override
	public void setFont(Font f)	{
		super.setFont(f);
		// Work around for overridden method being called in constructor.
		if (list == null)
			return;

		list.setFont(f);
		renderer.setFont(f);
		updateColumnWidths();

		// The header is 5 points larger than the list font, capped at 36: 12 gives 17, and 31 or
		// more gives 36.
		int size = Math.min(36, f.getSize() + 5);
		Font hfont = FontFactory.deriveFontBySizeAndStyle(f, size, FontStyle.STYLE_BOLD);
		headerLabel.setFont(hfont);
	}

	/** Sets the width of the first column of the lists to fit the longest symbol
	 * name visible in the list.	 */
	private void updateColumnWidths()	{

			// The renderer's fonts are null until its setFont has run, so this relies on a font
			// having been set on the renderer.
			Font bigFont = renderer.getPrimaryFont();
			Font boldFont = renderer.getBoldFont();
			FontMetrics bigFm = renderer.getFontMetrics(bigFont);
			FontMetrics boldFm = renderer.getFontMetrics(boldFont);

			// An empty model gives 0 for both widths. The " - " prefix matches the renderer's
			// separator text. For example, symbols 40 pixels wide and names 120 wide give a
			// content width of 160, to which the renderer adds 34.
			List<SymbolListItem> items = Collections.list(list.getListModel().elements());

			// Determine the width of the largest symbol in the current font
			int wSymbol = items.stream().mapToInt(s -> boldFm.stringWidth(s.getSymbolName())).max().orElse(0);

			// Determine the width of the longest string in the current font
			int wNames = items.stream().mapToInt(ls -> bigFm.stringWidth(" - " + ls.getInstrumentRepresentation())).max().orElse(0);

			// Set the first column's preferred size.
			renderer.setSymbolWidth(wSymbol);

			// Set the desired content width based on the total of the individual column widths.
			renderer.setContentWidth(wNames + wSymbol);
	}


	@Override
	public Dimension getPreferredSize()	{

		Dimension d = super.getPreferredSize();

		d.width = Math.max(300, d.width);

		// renderer is null until the constructor assigns it. Both paths keep the width at 300
		// pixels or more.
		if (renderer == null)
			return d;

		d = renderer.getPreferredSize();
		d.width = Math.max(300, d.width);

		return d;
	}

	/**
	 * Maximum and minimum both equal the preferred size, so layouts can neither stretch nor shrink
	 * the panel.
	 */
	@Override
	public Dimension getMaximumSize()	{

		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize()	{

		return getPreferredSize();
	}

	/** Sets the symbol currently selected in this panel as the symbol of the
	 * symbol settings	 */
	public void exportSelection(SymbolSettings settings)	{

		SymbolListItem symbolItem = (SymbolListItem) list.getSelectedValue();

		if (symbolItem != null)	{
			Security symbol = symbolItem.getSymbol();
			settings.setSymbol(symbol);
		}

	}

	/** Selects the symbol corresponding to that specified in the symbol
	 *  settings	 */
	public void importSelection(SymbolSettings settings)	{

		Optional<Security> opt = settings.getSymbolInstrument();
		// With no symbol in the settings, the current selection is left unchanged.
		if (!opt.isPresent())
			return;

		Security symbol = opt.get();

		DefaultListModel<SymbolListItem> m = list.getListModel();
		for (int i = 0, n = m.getSize(); i < n; i++)	{

			SymbolListItem si = m.getElementAt(i);
			if (si.getSymbol().equals(symbol))	{

				list.setSelectedValue(si, true);
				break;
			}
		}

	}

	public void applyTheme(LookSettings colors)	{
		renderer.applyTheme(colors);

		Color cb = colors.getColor("background");
		list.setBackground(cb);

		Color hbg = colors.getColor("background header color");
		Color hfg = colors.getColor("foreground header color");

		// Equal header colours would hide the text, so the foreground is replaced by a contrasting
		// colour.
		if (hbg.equals(hfg))
			hfg = ColorUtil.findContrastColor(hfg, null, false);

		headerLabel.setBackground(hbg);
		headerLabel.setForeground(hfg);
		// The header border is redrawn in the list background and replaces the preset set in the
		// constructor.
		Border b = BorderPresets.accentBorder(cb, 3);
		headerLabel.setBorder(b);

		repaint();
	}

}
