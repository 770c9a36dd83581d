/*
 * Builds a mid-market tooltip panel in two steps. A constructor fills a temporary MmTooltipTable
 * with a bold header row, separator rows and text rows, then buildContent turns that table into
 * Swing components, and the table is released. One constructor lists the book levels of a single
 * quote data and its overall size and price. The other lists each non-null quote of a position
 * group as Buy or Sell and ends with the group's MM price. A failure while filling the table is
 * reported, and the panel is still built from whatever rows were added before it.
 */
package CVS.opm.mmtooltip;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.deviations.table.PositionGroup;
import app.pricing.book.BookSide;
import app.pricing.book.QuoteData;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Creates the tooltip content as a panel.
 */
class MmTooltipContent extends ComponentPanel
{
    /**
     * Builds a mid-market tooltip from the quote data.
     *
     * @param list
     *     The data used to build the tooltip.
     */
    public MmTooltipContent( QuoteData list )
    {
        // The table lives only for this constructor: it is filled inside the try, turned into
        // components after it, and released at the end.
        MmTooltipTable table = new MmTooltipTable( "Marked to Market" );

        try {
            table.setTotalRow( "Qty", "Price", "Value" );
            table.addSeparatorRow();

            // One row per book level, in the order the quote data returns the levels.
            for( int i = 0; i < list.getLevelCount(); i++ ) {
                // Current data.
                long size = list.getLevelSize( i );
                int num = list.getLevelCountAt( i );
                double price = list.getLevelPrice( i );

                String qty = String.valueOf( size );
                String label = "";
                String measure;

                // A negative level count marks an estimated level, shown as EST. A lone level with
                // count zero shows only AK or BD. Otherwise the count is appended, so an ask level
                // with count 3 reads AK[3].
                if( num < 0 ) {
                    measure = "EST";
                }
                else if( (num == 0) && (list.getLevelCount() == 1) ) {
                    // Any side other than ASK is labelled BD.
                    measure = (list.getSide() == BookSide.ASK ? "AK" : "BD");
                }
                else {
                    measure = (list.getSide() == BookSide.ASK ? "AK[" + num + "]" : "BD[" + num + "]");
                }

                String quote = PriceConverter.formatPrice( list.getInstrument(), price );
                // Cells are filled as quantity, level label, formatted price, under the Qty, Price
                // and Value headers.
                table.addRow( qty, measure, quote );
            }

            // The mid-market value row.
            table.addSeparatorRow();

            // The final row uses the quote data's own overall size and price, not a sum of the
            // levels listed above.
            long qty = list.getSize();
            double price = list.getPrice();

            // Format the total quantity.
            String total = String.valueOf( qty );

            // Format the quote value.
            String mid = PriceConverter.formatPrice( list.getInstrument(), price );
            // The closing row carries MM in its middle cell.
            table.addRow( total, "MM", mid );
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - build the tooltip" );
        }

        // Build the corresponding panel.
        buildContent( table );

        // Free the intermediate table.
        table.release();
    }

    /**
     * Builds a mid-market tooltip for a position group.
     *
     * @param group
     *     The position group.
     * @param quotes
     *     The quotes.
     */
    public MmTooltipContent( PositionGroup group, QuoteData[] quotes )
    {
        // Same lifecycle as the other constructor: fill, build the components, then release the
        // table.
        MmTooltipTable table = new MmTooltipTable( "Marked to Market" );

        try {
            table.setTotalRow( "Side", "Qty", "Value" );
            table.addSeparatorRow();

            for( int i = 0; i < quotes.length; i++ ) {
                QuoteData quote = quotes[i];
                // Null entries in the quotes array are skipped and leave no row.
                if( quote == null ) {
                    continue;
                }

                long qty = quote.getSize();
                double price = quote.getPrice();

                String side = "";    // The "Side" column.

                // Any side other than ASK is shown as Buy.
                if (quote.getSide() == BookSide.ASK)
                {
                    side = "Sell";
                }
                else
                {
                    side = "Buy";
                }

                String measure = String.valueOf( qty );
                String total = PriceConverter.formatPrice( quote.getInstrument(), price );

                table.addRow( side, measure, total );
            }

            // The mid-market value row.
            table.addSeparatorRow();

            // The closing price comes from the group itself and is formatted against the group's
            // contract, not from the quotes listed above; the Side cell is left blank.
            double price = group.getMmPrice();

            String mark = "";   // The "Side" column.

            // Format the quote value.
            String mid = PriceConverter.formatPrice( group.getContract(), price );
            table.addRow( mark, "MM", mid );

        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - build the tooltip" );
        }

        // Build the corresponding panel.
        buildContent( table );

        // Free the intermediate table.
        table.release();
    }

    /**
     * Builds the graphic content from the model.
     */
    private void buildContent( MmTooltipTable table )
    {
        // The top and rows panels are attached to this panel only at the very end, so a failure
        // midway leaves it without partly built children.
        try {
            // Create the top panel.
            AutoSizeLabel topLabel = new AutoSizeLabel( table.getTitle() );
            topLabel.setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD ) );

            ComponentPanel top = new ComponentPanel();
            top.setOpaque( false );

            top.setLayout( new BoxLayout( top, BoxLayout.X_AXIS ) );
            // Glue on both sides centres the bold title horizontally.
            top.add( Box.createHorizontalGlue() );
            top.add( topLabel );
            top.add( Box.createHorizontalGlue() );

            // Create the rows panel.
            ComponentPanel rows = new ComponentPanel();

            rows.setOpaque( false );

            rows.setLayout( new BoxLayout( rows, BoxLayout.Y_AXIS ) );

            // The header row, in bold.
            MmTooltipRow total = table.getTotalRow();

            // The header row is optional. Both constructors set one, but a table without it simply
            // starts with its body rows.
            if (total != null)
            {
                Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD );
                AutoSizeLabel measureLabel = new AutoSizeLabel( total.getLabel() );

                measureLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                measureLabel.setFont( font );
                // Fixed widths of 50, 50 and 70 match the body rows below, so header and body
                // columns line up.
                measureLabel.setFixedWidth( 50 );

                // Second column of the row.
                AutoSizeLabel qtyLabel = new AutoSizeLabel( total.getQuantity() );

                qtyLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                qtyLabel.setFont( font );
                qtyLabel.setFixedWidth( 50 );

                // Third column of the row.
                AutoSizeLabel markLabel = new AutoSizeLabel( total.getValue() );
                markLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                markLabel.setFont( font );

                markLabel.setFixedWidth( 70 );

                // Combine labels to create the row.
                ComponentPanel tmp = new ComponentPanel();

                tmp.setOpaque( false );

                tmp.setLayout( new BoxLayout( tmp, BoxLayout.X_AXIS ) );
                tmp.add( Box.createHorizontalGlue() );
                tmp.add( measureLabel );
                tmp.add( Box.createHorizontalStrut( 5 ) );
                tmp.add( qtyLabel );
                tmp.add( Box.createHorizontalStrut( 5 ) );
                tmp.add( markLabel );
                tmp.add( Box.createHorizontalGlue() );

                // Insert the row into the rows panel.
                rows.add( tmp );
            }

            for( int i = 0; i < table.getRowCount(); i++ ) {
                MmTooltipRow row = table.getRow( i );

                ComponentPanel tmp = new ComponentPanel();

                tmp.setOpaque( false );

                // Tested before the separator flag. A separator row has null texts and so is not
                // empty, while a text row whose three texts are all empty strings becomes a
                // 20-pixel blank line.
                if( row.isEmpty() ) {
                    // Add an empty row.
                    tmp.setHeight2( 20 );
                }
                else if( row.isSeparator() ) {
                    // Add a separator.
                    ToolsBarSeparator separator = new ToolsBarSeparator( Orientation.HORIZONTAL );

                    separator.setBackground( Color.ORANGE );

                    tmp.setLayout( new BorderLayout() );
                    tmp.add( separator, BorderLayout.CENTER );
                }
                else {
                    // First column of the row.
                    AutoSizeLabel measureLabel = new AutoSizeLabel( row.getLabel() );

                    measureLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                    measureLabel.setFixedWidth( 50 );

                    // Second column of the row.
                    AutoSizeLabel qtyLabel = new AutoSizeLabel( row.getQuantity() );
                    qtyLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                    qtyLabel.setFixedWidth( 50 );

                    // Third column of the row.
                    AutoSizeLabel markLabel = new AutoSizeLabel( row.getValue() );
                    markLabel.setHorizontalAlignment( SwingConstants.RIGHT );
                    markLabel.setFixedWidth( 70 );

                    // Combine labels to create the row.
                    tmp.setLayout( new BoxLayout( tmp, BoxLayout.X_AXIS ) );
                    tmp.add( Box.createHorizontalGlue() );
                    tmp.add( measureLabel );
                    tmp.add( Box.createHorizontalStrut( 5 ) );
                    tmp.add( qtyLabel );
                    tmp.add( Box.createHorizontalStrut( 5 ) );
                    tmp.add( markLabel );
                    tmp.add( Box.createHorizontalGlue() );
                }

                // Insert this row into the rows panel.
                rows.add( tmp );
            }

            // Set the whole new panel.
            setOpaque( false );

            // Title on top and rows in the centre, with a horizontal gap of 5 and a vertical gap
            // of 20 between the regions.
            setLayout( new BorderLayout( 5, 20 ) );
            add( top, BorderLayout.NORTH );
            add( rows, BorderLayout.CENTER );
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - build the content from the model" );
        }
    }
}
