package CVS.opm.estimations;

import CVS.ComponentsV2.ComponentPanel;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.TreeNode2;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.volatility.EstimationState;
import CVS.volatility.PricingContext;
import CVS.volatility.QuoteSource;
import CVS.volatility.SpreadType;
import CVS.volatility.Statistics;
import CVS.tooltip.OptionTooltipPanel;
import CVS.tooltip.QuoteContext;
import CVS.tooltip.TooltipSection;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The estimation tooltip content.
 */
class EstimateTooltipContent extends OptionTooltipPanel
{
    /**
     * Read by addQuotePriceRows to add the group average; set to null on dispose.
     */
    private TreeNode2 item;

    /**
     * Build a tooltip content.
     *
     * @param item
     *     The item from which the content is created.
     * @param altModels
     *     The content models.
     */
    public EstimateTooltipContent( TreeNode2 item, QuoteContext[] altModels )
    {
        this.item = item;

        try {
            // The first item holds the main estimation.
            QuoteContext altModel = altModels[0];

            PricingContext model = altModel.getModel();

            // A pricing model means a spread: calendar shows the strategy, differential shows the
            // spread quote, other spread types show no estimation.
            if( model != null ) {
                SpreadType spreadType = model.getSpreadType();

                if( spreadType == SpreadType.CALENDAR_SPREAD ) {
                    buildCalendarSpreadTooltip(this, model.getStrategy(), model.getStatistics());
                }
                else if (spreadType == SpreadType.DIFFERENTIAL) {
                    buildDifferentialTooltip(this, model.getSpreadQuote(), model.getStatistics());
                }
                else {
                    buildNoEstimationPanel(this, altModel);
                }

                return;
            }
            else {
                EstimationState estimation = altModel.getAltModel();

                // A null state falls through to the no-estimation panel at the end.
                if( estimation != null ) {
                    int marketValueIndex = -1;

                    // The first later level with the main level's source is left out. Sources
                    // [INTERPOLATION, SETTLEMENT, INTERPOLATION] show levels 0 and 1.
                    if( altModels.length > 1 ) {
                        // Find the first other level with the same source.
                        for( int i = 1; i < altModels.length; i++ ) {
                            // Every later entry needs a state; a null one throws, and the whole
                            // content falls back to no estimation.
                            if( altModels[i].getAltModel().getSource() == estimation.getSource() ) {
                                marketValueIndex = i;
                                break;
                            }
                        }
                    }

                    // The last shown level; the skipped level does not count.
                    int lastIndex = altModels.length - 1;

                    // If the skipped level is the final one, the level before it is last. In the
                    // example above, lastIndex drops from 2 to 1.
                    if( lastIndex == marketValueIndex ) {
                        lastIndex --;
                    }

                    // One panel for each shown level.
                    ObjectList panels = new ObjectList( altModels.length );

                    for( int i = 0; i < altModels.length; i++ ) {
                        if( i != marketValueIndex ) {
                            // Only the final shown level builds with last set to true.
                            boolean last = (i == lastIndex);

                            ComponentPanel panel = new ComponentPanel();

                            panels.add( panel );

                            EstimationState state = altModels[i].getAltModel();
                            QuoteSource source = state.getSource();

                            if( source == QuoteSource.SETTLEMENT ) {
                                buildSettlementTooltip( panel, state, last );
                            }
                            else if( source == QuoteSource.DIFFERENTIAL ) {
                                buildCloserToTargetTooltip( panel, state, last );
                            }
                            else if( source == QuoteSource.INTERPOLATION ) {
                                buildInterpolationTooltip( panel, state, last );
                            }
                            else if( source == QuoteSource.EXTRAPOLATION ) {
                                buildExtrapolationTooltip( panel, state, last );
                            }
                            else if( source == QuoteSource.REGULAR ) {
                                buildFairValueTooltip( panel, state, last );
                            }
                            else {
                                // An unknown source shows the no-estimation panel of entry 0, not
                                // of this level.
                                buildNoEstimationPanel( panel, altModel );
                            }
                        }
                    }

                    // Combine the levels of estimations and set the
                    // result.
                    setOpaque( false );

                    setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

                    // A 20-pixel strut goes between consecutive levels, never before the first.
                    for( int i = 0; i < panels.size(); i++ ) {
                        ComponentPanel panel = (ComponentPanel)panels.get( i );

                        if( i > 0 ) {
                            // We add an empty field between levels.
                            Component separator = Box.createVerticalStrut( 20 );

                            add( separator );
                        }

                        add( panel );
                    }

                    // Only the holding list is emptied; the panels stay added to this content.
                    panels.clear();

                    return;
                }
            }
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - test tooltip content" );
        }

        // Reached when neither model nor state is present, or after a reported error.
        buildNoEstimationPanel(this, altModels[0]);
    }

    @Override
    public void dispose()
    {
        if( canClose() )
        {
            return;
        }

        item = null;

        super.dispose();
    }

    /**
     * Insert into the price rows the average price, if the item is a position group.
     *
     * @param contract
     *     The estimated contract.
     * @param model
     *     The valuation model.
     * @param rows
     *     The rows being built.
     */
    @Override
    protected void addQuotePriceRows( Contract contract, Statistics model, TooltipSection rows )
    {
        // The superclass rows come first; the group average is appended after them.
        super.addQuotePriceRows(contract, model, rows);

        try {
            if( item instanceof PositionGroup ) {
                PositionGroup group = (PositionGroup)item;

                // NaN if it could not be computed; it is formatted like any other price.
                double ps = computeAveragePrice( group );

                rows.addRow( "Ps: " + contract.getName() + ".AV", formatPrice( contract, ps ) );
            }
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - tooltip content - add average price to model" );
        }
    }

    /**
     * Compute the average price for a position group.
     *
     * @param group
     *     The position group.
     *
     * @return The average price, or NaN if it could not be computed.
     */
    private double computeAveragePrice( PositionGroup group )
    {
        // Stays NaN when getAveragePrice throws.
        double ps = Double.NaN;

        try {
            ps = group.getAveragePrice();
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - test tooltip - compute average price" );
        }

        return ps;
    }
}
