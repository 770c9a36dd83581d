/*
 * Base panel that shows one contract as text lines and follows its quote. setInstrument queues a
 * PanelRefreshTask, whose work step resubscribes to the contract's quote and computes the texts
 * through the subclass build methods; its completion step updates the labels and rebuilds the
 * layout. A quote update that carries the "ca" field repeats these steps directly. A change in
 * width refits the label fonts. Subclasses supply the layout, the texts and the label updates.
 */
package CVS.instrument.view2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Maturity;
import CVS.instrument.look.LookSettings;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class InstrumentPanel extends TransparentPanel
	implements SyntheticQuoteListener, ComponentListener
{
	/**
	 * Strategies get the panel with a separate legs line; every other contract gets the simple
	 * panel.
	 */
	public static InstrumentPanel create( Contract ctr )
	{
		InstrumentPanel panel = null;

		if (ContractFactory.getInstance().isStrategy( ctr ))
			panel = new DetailedInstrumentPanel();
		else
			panel = new SimpleInstrumentPanel();

		return panel;
	}


	protected JLabel primaryLabel;
	protected JLabel secondaryLabel;
	protected JLabel maturityLabel;

	protected String primaryText = "";
	protected String secondaryText = "";
	protected Maturity maturity = null;
	private int lastWidth4;
	private QuoteModel quoteSubscription;


	/**
	 * initLabels and buildLayout are overridable and run before subclass fields are initialized.
	 * Overrides may therefore only use inherited fields and labels created in initLabels.
	 */
	protected InstrumentPanel()
	{
		initLabels();
		buildLayout();

		addComponentListener( this );
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;

		// Passing null releases the current quote and stops this panel from receiving listener
		// callbacks.
		resubscribe( null );
		removeComponentListener( this );
		super.dispose();
	}

	protected void initLabels()
	{
		primaryLabel = new JLabel( " ", SwingConstants.CENTER );
		secondaryLabel = new JLabel( " ", SwingConstants.CENTER );
		maturityLabel = new JLabel( " ", SwingConstants.CENTER );
	}

	protected abstract void buildLayout();
	/**
	 * Removes every child first, so the layout always matches the current texts instead of
	 * accumulating duplicate labels.
	 */
	final void rebuild()
	{
		removeAll();
		buildLayout();
	}

	public void setInstrument( Contract ctr )
	{
		if (canClose())
			return;

		// Re-create the panel data in background.
		ThreadSupport.runLargeOperation( new PanelRefreshTask( this, ctr ) );
	}

	protected void loadInstrumentData( Contract ctr )
	{
		primaryText = buildPrimaryText( ctr );
		// Runs after resubscribe in the refresh task, so the secondary text can reuse the live
		// subscription through findQuote.
		secondaryText = buildSecondaryText( ctr );
		maturity = buildMaturity( ctr );
	}

	protected abstract String buildPrimaryText( Contract ctr );
	protected abstract String buildSecondaryText( Contract ctr );
	protected abstract Maturity buildMaturity( Contract ctr );

	protected abstract void updateLabels();

	public void clearData()
	{
		primaryText = "";
		secondaryText = "";
		maturity = null;
	}

	/**
	 * Starts at 9 points and grows one point at a time while the text fits the component width. It
	 * stops once the font reaches the cap (the smaller of 36 and the current size plus 6) plus
	 * one, then steps back one point, never going below 9. Example: at size 12 the cap is 18; if
	 * 16 points no longer fits, the loop leaves at 16 and the method returns 15. A zero width or
	 * text too wide at 9 points gives 9.
	 */
	protected Font fitFont( String text )
	{
		int size = getFont().getSize();
		int upper = Math.min( 36, size + 6 );
		Font ft = FontFactory.deriveFontBySize( getFont(), 9F );
		int textWidth = getFontMetrics( ft ).stringWidth( text );
		int compWidth = getSize().width;
		
		while (textWidth < compWidth)
		{
			ft = FontFactory.deriveFontBySize( ft, ft.getSize() + 1 );
			textWidth = getFontMetrics( ft ).stringWidth( text );
			
			if (ft.getSize() == (upper + 1))
				break;
		}
		
		size = Math.max( ft.getSize() - 1, 9 );
		ft = FontFactory.deriveFontBySize( ft, size );
		textWidth = getFontMetrics( ft ).stringWidth( text );

		return ft;
	}

	@Override
	public void setFont( Font ft )
	{
		// May be invoked before the labels
		// have been constructed.
		super.setFont( ft );
		
		// Once the labels exist, every font change refits and refreshes them.
		if (primaryLabel == null)
			return;

		updateLabels();
	}

	public void applyTheme( LookSettings look )
	{
		primaryLabel.setForeground( look.getColor( "foreground" ) );
		// The status line is drawn inverted, with the theme foreground as its background.
		// setOpaque is needed for a JLabel to paint that background, and the empty border adds
		// five pixels of padding on each side.
		secondaryLabel.setBackground( look.getColor( "foreground" ) );
		secondaryLabel.setForeground( look.getColor( "background" ) );
		secondaryLabel.setOpaque( true );
		secondaryLabel.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
	}

	@Override
	public void componentResized( ComponentEvent e )
	{
		int width = e.getComponent().getSize().width;

		// Only a change in width refits the fonts; height-only resizes are ignored. lastWidth4
		// starts at 0.
		if (lastWidth4 != width)
		{
			updateLabels();
			lastWidth4 = width;
		}
	}
	@Override
	public void componentMoved( ComponentEvent e )
	{
	}
	@Override
	public void componentShown( ComponentEvent e )
	{
	}
	@Override
	public void componentHidden( ComponentEvent e )
	{
	}

	/**
	 * Synchronized with findQuote, because the refresh task and dispose both change the
	 * subscription. The old quote is released in the same bid/ask mode it was found with before a
	 * new one is acquired.
	 */
	final synchronized void resubscribe( Contract ctr )
	{
		ServiceLocator svcs = ServiceLocator.getInstance();
		
		if (quoteSubscription != null)
		{
			quoteSubscription.removeListener( this );
			svcs.getQuoteHandler().releaseQuote( quoteSubscription.getUnderlying(), BidAskMode.NO_BID_ASK );
			quoteSubscription = null;
		}

		if (ctr != null)
		{
			quoteSubscription = svcs.getQuoteHandler().findQuote( ctr, BidAskMode.NO_BID_ASK );
			quoteSubscription.addListener( this );
		}
	}

	protected synchronized QuoteModel findQuote( Contract ctr )
	{
		// Returns the live subscription only for the same contract; any other contract gets a
		// one-off snapshot.
		if ((quoteSubscription != null) &&
				quoteSubscription.getUnderlying().equals( ctr ))
		{
			return quoteSubscription;
		}
		else
			return ServiceLocator.getInstance().getQuoteHandler().snapshotQuote( ctr, BidAskMode.NO_BID_ASK );
	}

	@Override
	public void onUnderlyingUpdated( QuoteModel data, ObjectListView fields )
	{
		// Ignores callbacks from any quote other than the current subscription, such as one that
		// was just replaced.
		if (data != quoteSubscription)
			return;
		// Only updates that include the "ca" field reload the texts. The texts are rebuilt before
		// the labels and the layout, because both of those read them. Errors are reported so the
		// listener keeps running.
		if (fields.indexOf( "ca" ) >= 0)
		{
			try
			{
				loadInstrumentData( data.getUnderlying() );
				updateLabels();
				rebuild();
			}
			catch (Throwable t)
			{
				ErrorReporter.report( t, getClass(), "Instruments - quote updated" );
			}
		}
	}
	@Override
	public void onFieldInserted( QuoteModel data, String field, double value, long timestamp, int count )
	{
	}
	@Override
	public void onFieldDeleted( QuoteModel data, String field, double value, long timestamp, int count )
	{
	}
	@Override
	public void onFieldReplaced( QuoteModel data, String field, double oldValue,
			double value, long timestamp, int count )
	{
	}
}
