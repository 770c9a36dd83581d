/*
 * Switches between a "products" card and a "summary" card in a CardLayout. The instrument registry
 * is built on a background thread and handed to both views on the event thread. Card switches come
 * from string actions and row selections. Settings, palette and font changes are forwarded to both
 * views; applySettings, setData and setFont reschedule themselves onto the event thread when
 * called from another thread.
 */
package CVS.eventinstruments;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.look.settings.LookSettings;
import CVS.look.settings.Settings;
import CVS.look.settings.SymbolSettings;
import CVS.reports.summary.SummaryPanel;
import CVS.q.k.f.table.RowSelectionListener;
import CVS.contract.Security;
import CVS.util.ThreadSupport;

import java.awt.CardLayout;
import java.awt.Font;
import java.util.concurrent.CompletableFuture;

class EventBasedInstrumentsPanel extends TransparentPanel implements StringActionListener,
		RowSelectionListener
{
	/**
	 * Null until the asynchronously built registry arrives, and stays null if building it fails,
	 * since thenAccept is skipped on exceptional completion.
	 */
	private InstrumentRegistry data = null;

	private final CardLayout cardLayout;        // to switch on appropriated content
	private final EventBasedInstrumentsView productsView;
	private final SummaryPanel summaryView;
	
	public EventBasedInstrumentsPanel(Settings displayProvider)
	{
		productsView = new EventBasedInstrumentsView(displayProvider, this);
		summaryView = new SummaryPanel(this, this);
		this.cardLayout = new CardLayout();

		// The constructor returns before the registry exists, so the views start without data.
		CompletableFuture.supplyAsync(InstrumentRegistry::new).thenAccept(this::setData);

		// May run off the event thread; setFont then defers itself with invokeLater.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		layoutComponents();
	}

	@Override
	public void release()
	{
		// When canClose() reports true, nothing is released.
		if(canClose()) return;

		productsView.release();
		summaryView.release();

		if (data!=null)
			data.release();

		super.release();
	}

	private void layoutComponents()
	{
		setLayout(cardLayout);
		add(productsView, "products");
		add(summaryView, "summary");
		// The products card is shown first.
		showCard("products");
	}

	/**
	 Sets the instrument data shown by this panel.
	 */
	private void setData(InstrumentRegistry information)
	{
		if(!ThreadSupport.isOnEventThread())
		{
			// Called from the completion thread, so it hops to the event thread before touching
			// Swing components.
			ThreadSupport.invokeLater(() -> this.setData(information));
			return;
		}

		this.data = information;

		productsView.setData(information);
		summaryView.setInstruments(this.data);
	}

	public void applySettings(Settings settings)
	{
		if(!ThreadSupport.isOnEventThread())
		{
			ThreadSupport.invokeLater(() -> this.applySettings(settings));
			return;
		}

		// The instrument entry is applied before the palette.
		setEntry(settings.getInstruments());
		applyDisplaySettings(settings.getPalette());
	}

	private void setEntry(SymbolSettings entry)
	{
		productsView.addRecord(entry);
	}

	// sets visual settings (colors, fonts, etc.)
	public void applyDisplaySettings(LookSettings palette)
	{
		productsView.applyDisplay(palette);
		summaryView.applyTheme(palette);
		
		FontSettings modSettings = palette.getLookProvider();
		// The font is replaced only when the look settings mark it as modified.
		if(FontUtils.isFontModified(modSettings, getFont()))
		{
			setFont(FontUtils.getEffectiveFont(modSettings));
		}

		revalidate();
		repaint();
	}
	
	public void removeSettings(Settings settings)
	{
		removeEntry(settings.getInstruments());
	}
	
	private void removeEntry(SymbolSettings entry)
	{
		productsView.removeRecord(entry);
	}

	@Override
	public void actionPerformed(String name)
	{
		// Names come from the listeners this panel is registered as; any other name is ignored.
		if (name.equals("maximize overview"))
			showCard("summary");
		else if (name.equals("minimize summary"))
			showCard("products");
	}

	private void showCard(final String id)
	{
		cardLayout.show(this, id);
	}
	
	@Override
	public void onRowSelected(Security event)
	{
		// A selection made on the summary card selects the symbol in the list and switches back to
		// the products card.
		productsView.showEvent(event);
		showCard("products");
	}
	
	void reset()
	{
		productsView.refresh();
	}

	@Override
	public void setFont(Font font)
	{
		if(!ThreadSupport.isOnEventThread())
		{
			ThreadSupport.invokeLater(() -> setFont(font));
			return;
		}

		super.setFont(font);

		EventBasedInstrumentsView 	table = productsView;
		// Guards calls that arrive before the constructor has assigned productsView.
		if(table == null) return;

		// updates table
		table.setFont(font);
		// updates summary
		summaryView.setFont(font);
	}	
}
