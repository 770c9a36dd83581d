/*
 * Displays a strategy contract in three parts. The primary line shows its distinct underlying
 * names followed by its category, a smaller second line describes each leg, and an optional third
 * line shows the quote status. loadInstrumentData fills the texts, updateLabels fits fonts and
 * sets label text, and buildLayout chooses two or three grid rows depending on whether a status
 * text exists.
 */
package CVS.instrument.view2;

import CVS.ComponentsV2.FontFactory;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.FutureMonthCode;
import CVS.contract.Maturity;
import CVS.contract.Referenceable;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.instrument.look.LookSettings;
import CVS.util.ErrorReporter;
import CVS.util.QuoteStatus;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DetailedInstrumentPanel extends InstrumentPanel
{
	/**
	 * Shows the leg text built by buildLegsText.
	 */
	private JLabel descriptionLabel;
	private String legText;


	@Override
	protected void initLabels()
	{
		super.initLabels();
		// initLabels runs inside the superclass constructor, before this class's field
		// initializers. The fields here must therefore have no initializers, or these assignments
		// would be overwritten afterwards.
		descriptionLabel = new JLabel( " ", SwingConstants.CENTER );
	}

	@Override
	protected void buildLayout()
	{
		// During construction secondaryText is still "", so the panel starts with two rows. The
		// rows are rebuilt once real data has arrived.
		if (secondaryText.isEmpty())
		{
			setLayout( new GridLayout( 2, 0 ) );
			add( primaryLabel );
			add( descriptionLabel );
		}
		else
		{
			setLayout( new GridLayout( 3, 0 ) );
			add( primaryLabel );
			add( descriptionLabel );
			add( secondaryLabel );
		}
	}

	@Override
	protected void loadInstrumentData( Contract ctr )
	{
		super.loadInstrumentData( ctr );
		// The cast assumes a Strategy, which create guarantees by choosing this panel only for
		// contracts the factory reports as strategies. super runs first so the primary, secondary
		// and maturity values are set as well.
		legText = buildLegsText( (Strategy) ctr );
	}

	/**
	 * Lists the legs in order, separated by ", ", and skips legs that have no month. An option leg
	 * prints its month and year only when they differ from the previous option leg. For example, a
	 * call at 100 and a put at 95 in the same month, followed by a future, give "Jun Y Call 100,
	 * Put 95, Sep Y".
	 */
	private String buildLegsText( Strategy strat )
	{
		ObjectListView legs = strat.getLegs();
		StringBuilder sb = StringBuilderPool.borrow();
		String currentMonth = null;
		// -1 never equals a real year, so the first option leg always prints its month and year.
		int currentYear = -1;

		for (int i = 0; i < legs.size(); i++)
		{
			Contract leg = (Contract) legs.get( i );
			FutureMonthCode month = leg.getPricing();
			YearCode year = leg.getSettings();

			// In case we have a future leg, just append the
			// month name - otherwise also append the
			// strike price and the option type (put or call).
			if (month != null)
			{
				if (leg instanceof ContractDetails)
				{
					// Year is read only when a month exists, so legs that carry a month must also
					// carry a year.
					if (!TextUtils.isEqual( month.getMonthName(), currentMonth ) ||
						(year.getYear() != currentYear))
					{
						sb.append( month.getMonthName() );
						sb.append( ' ' );
						sb.append( year.getYear() );
						sb.append( ' ' );
					}
					
					ContractDetails option = (ContractDetails) leg;
					long strike = option.getTimestamp();
					sb.append( (option.getOptionType() == OptionType.P) ?
							Messages.getMessage( "General", "id_put" ):
							Messages.getMessage( "General", "id_call" ) );
					sb.append( ' ' );
					sb.append( strike );

					currentMonth = month.getMonthName();
					currentYear = year.getYear();
				}
				else
				{
					sb.append( month.getMonthName() );
					sb.append( ' ' );
					sb.append( year.getYear() );
					// Resetting the tracked month and year makes the next option leg repeat its
					// month, because a future leg sits between them.
					currentYear = -1;
					currentMonth = null;
				}
				if (i < (legs.size() - 1))
					sb.append( ", " );
			}
		}

		String legs0 = sb.toString();
		StringBuilderPool.recycle( sb );
		return legs0;
	}

	@Override
	protected String buildPrimaryText( Contract ctr )
	{
		Strategy strat = (Strategy) ctr;
		ObjectListView legs = strat.getLegs();
		Set<Security> unds = new LinkedHashSet<>();
		// The LinkedHashSet drops repeated underlyings but keeps first-seen order. For example,
		// legs on A, A and B with category C produce "A, B [C]".
		legs.forEach( l -> unds.add( ((Contract) l).getInstrument() ) );
		
		// Add the underlying product name, then the instrument group name.
		StringBuilder sb = StringBuilderPool.borrow();
		for (Iterator<Security> it = unds.iterator(); it.hasNext();)
		{
			sb.append( it.next().getNameShort() );
			
			if (it.hasNext())
				sb.append( ',' );
			
			sb.append( ' ' );
		}
		
		if (strat.getCategory() != null)
		{
			sb.append( '[' );
			sb.append( strat.getCategory().getDescription() );
			sb.append( ']' );
		}

		String primary0 = sb.toString();
		StringBuilderPool.recycle( sb );

		// Remove '(Electronic)' from the name.
		primary0 = TextUtils.removeText( primary0, "(Electronic)" );
		return primary0;
	}

	@Override
	protected String buildSecondaryText( Contract ctr )
	{
		String warning = null;

		try
		{
			// findQuote reuses the live subscription when it is for this contract, and otherwise
			// takes a snapshot. Any failure is reported and becomes "", so loading the data still
			// finishes.
			warning = QuoteStatus.getQuoteText( findQuote( ctr ) );
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "Instrument - create warning" );
		}

		if (warning == null)
			warning = "";

		return warning;
	}

	@Override
	protected Maturity buildMaturity( Contract ctr )
	{
		if (ctr instanceof Referenceable)
			return ((Referenceable) ctr).getReference();
		else
			return null;
	}

	@Override
	protected void updateLabels()
	{
		if (primaryText == null)
			return;

		// The legs font is three points smaller than the fitted primary font, but never below 9.
		// For example, 14 gives 11 and 10 gives 9.
		Font baseFt = fitFont( primaryText );
		primaryLabel.setFont( baseFt );

		// The legs use a slightly smaller font
		// than the primary text.
		Font sizeFt = FontFactory.deriveFontBySize( baseFt,
			Math.max( baseFt.getSize() - 3, 9 ) );
		descriptionLabel.setFont( sizeFt );

		primaryLabel.setText( primaryText );
		descriptionLabel.setText( legText );

		// Add any quote status below the instrument.
		if (!secondaryText.isEmpty())
		{
			Font warningFt = fitFont( secondaryText );
			secondaryLabel.setFont( warningFt );
		}

		secondaryLabel.setText( secondaryText );
	}

	@Override
	public void applyTheme( LookSettings look )
	{
		super.applyTheme( look );
		descriptionLabel.setForeground( look.getColor( "foreground" ) );
	}

	@Override
	public Dimension getSize()
	{
		// Report a width slightly narrower
		// than the actual one.
		Dimension size = super.getSize();
		// Component.getSize returns a new Dimension, so this only changes the reported width.
		// fitFont calls getSize, so font fitting here targets a width three pixels narrower.
		size.width = size.width - 3;
		return size;
	}

	@Override
	public void clearData()
	{
		super.clearData();
		// Only the leg label text is blanked here; the other labels keep their text until
		// updateLabels runs.
		descriptionLabel.setText( "" );
	}
}
