/*
 * Displays a non-strategy contract as its factory description, plus an optional maturity line for
 * Referenceable contracts and an optional quote status line. The status and maturity lines appear
 * only when present, and buildLayout gives each visible label its own grid row.
 */
package CVS.instrument.view2;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Maturity;
import CVS.contract.Referenceable;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.QuoteStatus;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.JComponent;

public class SimpleInstrumentPanel extends InstrumentPanel
{
	@Override
	protected void buildLayout()
	{
		// During construction secondaryText is "" and maturity is null, so the first layout is
		// always the single centered label.
		if (secondaryText.isEmpty() &&
			(maturity == null))
		{
			setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
			add( primaryLabel );
		}
		else
		{
			// Rows are stacked in a fixed order: description, then maturity, then status. For
			// example, a maturity with no status gives a two-row grid.
			ObjectList stack = new ObjectList( 3 );

			stack.add( primaryLabel );
			
			if (maturity != null)
				stack.add( maturityLabel );

			if (!secondaryText.isEmpty())
				stack.add( secondaryLabel );

			setLayout( new GridLayout( stack.size(), 0 ) );

			for (JComponent cp : (Iterable<JComponent>) stack)
				add( cp );
			
			// The temporary list is released once its labels have been added.
			stack.release();
		}
	}

	@Override
	protected String buildPrimaryText( Contract ctr )
	{
		return ContractFactory.describe( ctr );
	}

	@Override
	protected String buildSecondaryText( Contract ctr )
	{
		String warning = null;

		try
		{
			// Any failure while reading the quote status is reported and turns into an empty
			// status, so the status row is left out.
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

		// The maturity line reuses this fitted primary font, while the status line is fitted on
		// its own text.
		Font baseFt = fitFont( primaryText );

		primaryLabel.setFont( baseFt );
		primaryLabel.setText( primaryText );

		// Add any quote status below the instrument.
		if (!secondaryText.isEmpty())
		{
			Font warningFt = fitFont( secondaryText );
			secondaryLabel.setFont( warningFt );
		}

		secondaryLabel.setText( secondaryText );

		// Add maturity message.
		String maturityLine = "";

		if (maturity != null)
		{
			HashMap<String,String> params = new HashMap<>( 1 );
			// The maturity text is passed to the message template as its "maturity" parameter.
			params.put( "maturity", maturity.toString() );
			maturityLine = Messages.getMessage( "General", "id_maturity_in", params );
			maturityLabel.setFont( baseFt );
		}

		// Set even when empty, so a maturity shown for an earlier contract is cleared.
		maturityLabel.setText( maturityLine );
	}
}
