/*
 * Renders one order and position monitor view as a text report section. It writes a fixed-width
 * table of the row tree, then the row filter settings, the column filter string and the grouping
 * and sorting settings, each under its own banner. setSource must run before appendTo, because it
 * fills the column list and every cell and width lookup reads the source's column fields. Each
 * column's label is matched against the source's known column keys to choose both the row field
 * shown and a fixed width; unmatched labels fall through to custom-field handling, which is
 * switched by a provisioning feature. An extra DEBUG column always follows the real ones, at index
 * columns.size().
 */
package CVS.order.columns;

import CVS.Provisioning;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.TreeNode2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.dump.CacheDump;
import CVS.orderentry.dump.ReportSection;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Vector;

public class OrderSnapshot implements ReportSection
  {
    /**
     * Top-level tree nodes; appendRows walks them and their children depth-first, and null prints
     * no rows at all.
     */
    private ArrayList rows;
    /**
     * Printed as it stands in section C.
     */
    private String columnFilters;
    private OrdersAndPositionsMonitorSettings source;
    /**
     * Filled only by setSource, which appends; a second setSource call would add every column
     * again after the first set.
     */
    private Vector columns = new Vector();
    private String title;
    /**
     * Decides how cellText and columnWidth treat a label that matches none of the source's column
     * keys.
     */
    private boolean customFieldsEnabled = true;


    public OrderSnapshot()
      {
        try {
          // If the provisioning lookup throws, the field keeps its initial true.
          customFieldsEnabled = Provisioning.getInstance().hasFeature(3458764513820606464L);
        } catch (Throwable t) {
          // keep the default if the feature check fails
        }
      }
    
    
    public void setTitle(String t)
      {
        title = t;
      }

    
    public void setRows(ArrayList r)
      {
        rows = r;
      }

    
    public void setColumnFilters(String s)
      {
        columnFilters = s;
      }

    
    public void setSource(OrdersAndPositionsMonitorSettings xx)
      {
        source = xx;
        // source must be non-null here; its columns fix the table's column order and count for the
        // whole report.
        columns.addAll(source.getAllColumns());
      }

    
    /**
     * Writes each of the four grouping properties the settings contain, one per line, then the
     * sorting element's XML; a missing property or element is skipped. Any Throwable is reported
     * and ends only this section, so appendTo still writes the separator that follows.
     */
    private void appendGroupingAndSorting(StringBuffer out)
      {
        try
          {
            PropertyContainer sets = source.getSettings();
            if (sets != null)
              {
                Property a = sets.getProperty("Group By");
                if (a != null)
                  out.append(a.toString()).append(lineSeparator());
            
                a = sets.getProperty("Group by Order Group ID");
                if (a != null)
                  out.append(a.toString()).append(lineSeparator());
                
                a = sets.getProperty("Group by Order List ID");
                if (a != null)
                  out.append(a.toString()).append(lineSeparator());
                
                a = sets.getProperty("Group by Order Contigency ID");
                if (a != null)
                  out.append(a.toString()).append(lineSeparator());
              }

            // The sorting element is still written when getSettings returned null.
            XmlNode s = source.getSortingElement();
            if (s != null)
              {
                out.append(s.toString());
                out.append(lineSeparator());
              }
          }
        catch (Throwable t)
          {
            ErrorReporter.report(t, getClass(), "exception in OPMSnapshot.dumpGroupingAndSorting()");
          }
      }
    

    private void appendColumnFilters(StringBuffer out)
      {
        // Only an exactly empty string is shown as (none); a null value goes to
        // StringBuffer.append and prints as null.
        out.append("".equals(columnFilters) ? "(none)" : columnFilters);
        out.append(lineSeparator());
      }

    
    /**
     * Writes the positions settings under B.1 and the orders settings under B.2 as name=value
     * lines. FP_OC_FILTERS is read as a string setting and the rest as booleans from source, and
     * the section closes with a rule of 100 dashes.
     */
    private void appendRowFilters(StringBuffer out)
      {
        CacheDump.appendHeading("B.1 Positions", out);
        out.append("FP_OC_FILTERS");
        out.append("=");
        out.append(source.getStringSetting("FP_OC_FILTERS"));
        out.append(lineSeparator());
        
        out.append("Show Closed Trades");
        out.append("=");
        out.append(source.getBooleanSetting("Show Closed Trades"));
        out.append(lineSeparator());
        
        out.append("Show Open Trades");
        out.append("=");
        out.append(source.getBooleanSetting("Show Open Trades"));
        out.append(lineSeparator());

        out.append("Show Fills Today");
        out.append("=");
        out.append(source.getBooleanSetting("Show Fills Today"));
        out.append(lineSeparator());

        out.append("Show Start-Of-Day Positions");
        out.append("=");
        out.append(source.getBooleanSetting("Show Start-Of-Day Positions"));
        out.append(lineSeparator());

        
        CacheDump.appendHeading("B.2 Orders", out);
        out.append("Show Canceled Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Canceled Orders"));
        out.append(lineSeparator());
        
        out.append("Show Cancel/Replaced Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Cancel/Replaced Orders"));
        out.append(lineSeparator());

        out.append("Show Rejected Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Rejected Orders"));
        out.append(lineSeparator());

        out.append("Show Suspended Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Suspended Orders"));
        out.append(lineSeparator());
        
        out.append("Show Working Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Working Orders"));
        out.append(lineSeparator());
        
        out.append("Show Expired Orders");
        out.append("=");
        out.append(source.getBooleanSetting("Show Expired Orders"));
        out.append(lineSeparator());
        out.append(repeatChar('-', 100));
        out.append(lineSeparator());
      }
    
    
    /**
     * Writes the label row: the Group cell first, each real column padded to its columnWidth, then
     * the DEBUG label at the fixed debug width, with every cell followed by a vertical-bar
     * separator.
     */
    private void appendHeader(int indentLevel, StringBuffer b)
      {
        // Remembering where the header starts lets the dash rule below match this header line
        // only, not whatever b already held.
        int start = b.length();
        b.append(padText("Group", 6));
        b.append(" | ");
        for (int i=0; i<columns.size(); i++)
          {
            b.append(padText(((TableColumn2)columns.get(i)).getLabel(), columnWidth(i)));
            b.append(" | ");
          }
        b.append(padText("DEBUG", columnWidth(columns.size())));
        b.append(" | ");
        b.append(lineSeparator());
        // The length since start includes the line separator; subtracting 1 drops it when the
        // separator is one character. So a 59-character header plus a newline gets a rule of 59
        // dashes.
        b.append(repeatChar('-', b.length() - start - 1));
        b.append(lineSeparator());
      }
    
    
    /**
     * Prints each node as one row and, when it is not a leaf, recurses into its children straight
     * after it with depth one higher. The output is a depth-first listing where indentation shows
     * nesting.
     */
    private void appendRows(int depth, int indentLevel, ArrayList nodes, StringBuffer b)
      {
        if (nodes == null)
          return;
        
        for (int i=0; i<nodes.size(); i++)
          {
            // Every element of nodes must be a TreeNode2, or this cast throws ClassCastException.
            TreeNode2 n = (TreeNode2)nodes.get(i);
            
            // '+' marks a group row, '->' an order item, '*' any other leaf
            if (!n.isLeaf())
              b.append(padText(repeatChar(' ', depth) + "+ ", 6));
            else if (n instanceof OrderItem)
              b.append(padText(repeatChar(' ', depth) + "->", 6));
          else
            b.append(padText(repeatChar(' ', depth) + "* ", 6));
            // The first cell is depth spaces plus the marker, padded to the Group width of 6, so a
            // leaf order two levels down starts with two spaces and ->.
            b.append(" | ");
            for (int j=0; j<columns.size(); j++)
              {
                b.append(cellText(n, j));
                b.append(" | ");
              }

            // debug column
            b.append(cellText(n, columns.size()));

            // Rows end with the line.separator system property, while the header and the other
            // sections use CacheDump's separator.
            b.append(System.getProperty("line.separator"));
            // Children are visited only for non-leaf nodes, and only after the parent's own row is
            // finished.
            if (!n.isLeaf())
              appendRows(depth + 1, indentLevel, n.getChildren(), b);
          }
      }
    
    
    /**
     * Finds the row field for column col by comparing its label with each source column key in a
     * fixed order and taking the first match, then pads the text to columnWidth(col). A col equal
     * to columns.size() is the debug column, labelled DEBUG, with no TableColumn2 behind it.
     */
    private String cellText(TreeNode2 b, int col)
      {
        TableColumn2 c = null;
        String t = null;
        // c stays null for the debug column, which matters in the custom-field branch below.
        if (col == columns.size())
          t = "DEBUG";
        else
          {
            c = (TableColumn2)columns.get(col);
            t = c.getLabel();
          }
        
        // Stays null when no branch sets it. The profit and loss and value columns also set it to
        // null when the row is of the wrong kind: futures P/L shows only for rows that are neither
        // option nor stocks, options P/L and option value only when isOption, and stocks P/L and
        // stocks value only when isStocks.
        String cellText = null;
        // If two source columns shared a key, only the earlier test in this chain would ever
        // match.
        if (source.orderNrColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ORDER_NR);
        else if (source.cancelNrColumn.getKey().equals(t))
            {
              cellText = b.getText(OrderColumn.CANCEL_NR);
            }
        else if (source.accountNrColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ACCOUNT_NR);
        else if (source.accountNameColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ACCOUNT_NAME);
        else if (source.salesCodeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SALES_CODE);
        else if (source.orderDateColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ORDER_DATE);
        else if (source.fillDateColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.FILL_DATE);
        else if (source.timeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.TIME);
        else if (source.sideColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SIDE);
        else if (source.quantityColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.QUANTITY);
        else if (source.outrightQtyColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.OUTRIGHT_QTY);
        else if (source.spreadQtyColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SPREAD_QTY);
        else if (source.totalQtyColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.TOTAL_QTY);
        else if (source.contractColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CONTRACT);
        else if (source.contractDescriptionColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CONTRACT_DESCRIPTION);
        else if (source.productColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.PRODUCT);
        else if (source.exchangeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.EXCHANGE);
        else if (source.putCallColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.PUT_CALL);
        else if (source.strikeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.STRIKE);
        else if (source.chainColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CHAIN);
        else if (source.positionColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.POSITION);
        else if (source.priceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.PRICE);
        else if (source.currencyColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CURRENCY);
        else if (source.initialOrderPriceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.INITIAL_ORDER_PRICE);
        else if (source.lastTickColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.LAST_TICK);
        else if (source.settlementColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SETTLEMENT);
        else if (source.estimatedPriceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ESTIMATED_PRICE);
        else if (source.sessionColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SESSION);
        else if (source.futuresProfitLossColumn.getKey().equals(t))
          cellText = !b.isOption() && !b.isStocks() ? b.getText(OrderColumn.FUTURES_PROFIT_LOSS) : null;
        else if (source.optionsProfitLossColumn.getKey().equals(t))
          cellText = b.isOption() ? b.getText(OrderColumn.OPTIONS_PROFIT_LOSS) : null;
        else if (source.stocksProfitLossColumn.getKey().equals(t))
          cellText = b.isStocks() ? b.getText(OrderColumn.STOCKS_PROFIT_LOSS) : null;
        else if (source.todayProfitLossColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.TODAY_PROFIT_LOSS);
        else if (source.enteredByColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ENTERED_BY);
        else if (source.canceledByColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CANCELED_BY);
        else if (source.statusColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.STATUS);
        else if (source.reportFillColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.REPORT_FILL);
        else if (source.proximityColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.PROXIMITY);
        else if (source.orderTypeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ORDER_TYPE);
        else if (source.activeAtColumn.getKey().equals(t)) 
          cellText = b.getText(OrderColumn.ACTIVE_AT);
        else if (source.specialInstructionsColumn.getKey().equals(t)) 
          cellText = b.getText(OrderColumn.SPECIAL_INSTRUCTIONS);
        else if (source.limitColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.LIMIT);
        else if (source.lifetimeColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.LIFETIME);
        else if (source.goodTillDateColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.GOOD_TILL_DATE);
        else if (source.exchangeOrderIdColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.EXCHANGE_ORDER_ID);
        else if ((source.secondaryOrderNrColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.SECONDARY_ORDER_NR);
        else if ((source.orderListIdColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.ORDER_LIST_ID);
        else if ((source.orderContingencyIdColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.ORDER_CONTIGENCY_ID);
        else if ((source.expirationDateColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.EXPIRATION_DATE);
        else if ((source.optionValueColumn.getKey()).equals(t))
          cellText = b.isOption() ? b.getText(OrderColumn.OPTION_VALUE) : null;
        else if ((source.stocksValueColumn.getKey()).equals(t))
          cellText = b.isStocks() ? b.getText(OrderColumn.STOCKS_VALUE) : null;
        else if ((source.giveupAccountColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.GIVEUP_ACCOUNT);
        else if ((source.giveupFirmColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.GIVEUP_FIRM);
        else if ((source.contraFirmColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.CONTRA_FIRM);
        else if ((source.contraAccountColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.CONTRA_ACCOUNT);
        else if ((source.contractNrColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.CONTRACT_NR);
        else if ((source.filledQtyColumn.getKey()).equals(t))
          cellText = b.getText(OrderColumn.FILLED_QTY);
        else if (source.filledPriceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.FILLED_PRICE);
        else if (source.avgFilledPriceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.AVG_FILLED_PRICE);
        else if (source.contractMonthColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CONTRACT_MONTH);
        else if (source.quotedInstrumentColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.QUOTED_INSTRUMENT);
        else if (source.shortInstrumentColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.SHORT_INSTRUMENT);
        else if (source.outrightMarginsColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.OUTRIGHT_MARGINS);
        else if (source.totalOutrightMarginsColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.TOTAL_OUTRIGHT_MARGINS);
        else if (source.grossTotalOutrightMarginsColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS);
        else if (source.orderChainIdColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ORDER_CHAIN_ID);
        else if (source.midMarketMarkColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.MID_MARKET_MARK);
        else if (source.careIdColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.CARE_ID);
        else if (source.orderSourceColumn.getKey().equals(t))
          cellText = b.getText(OrderColumn.ORDER_SOURCE);
        else if (customFieldsEnabled)
          {
            // Reached when custom fields are enabled and no key matched. A real column shows its
            // OrderColumn value only when that column has a deviation; otherwise the cell stays
            // null. The DEBUG column also lands here, with c null, so its cell stays null, and the
            // debug description below is built only when the feature is off.
            if (c != null)
              {
                OrderColumn oc = c.getColumn();
                if (oc.getDeviation() != null)
                  cellText = b.getText(oc);
              }
          }
        else
          {
            // With custom fields disabled, an unmatched real column prints empty, and the DEBUG
            // column prints a description of the row's value.
            if ("DEBUG".equals(t))
              {
                Object o = b.getValue();
                String debugInfo = "";
                
                // CVSOrder and OrderEntry values describe themselves; any other value, null
                // included, gets the @@@ marker.
                if (o instanceof CVSOrder)
                  debugInfo = ((CVSOrder)o).describe();
                else if (o instanceof OrderEntry)
                  debugInfo = ((OrderEntry)o).toDebugString();
                else
                  debugInfo = "@@@ ";
                // Appending the node's hashCode ties each debug line to one node object in the
                // dump.
                debugInfo += "  HashCode:" + b.hashCode();
                // Returned without padText, so the debug cell can be longer or shorter than the
                // 50-character debug width.
                return debugInfo;
              }
            else
              cellText = "";
          }
        // A null cellText is passed on to padText as it is.
        return padText(cellText, columnWidth(col));
      }
    

    /**
     * Returns the fixed character width for column col, using the same label-to-key chain as
     * cellText. The debug column gets 50 and each known column its set width. An unmatched label
     * gets 20 when custom fields are enabled and the column has a deviation, 1 when they are
     * enabled without one, and 50 when they are disabled.
     */
    private int columnWidth(int col)
      {
        if (col == columns.size())
          return 50; // DEBUG FIELD, WIDTH IS FIXED
        
        TableColumn2 c = (TableColumn2) columns.get(col);
        String columnName = c.getLabel();
        // The initial 1 survives only for an unmatched column without a deviation while custom
        // fields are enabled.
        int defaultWidth = 1;
        
        if (source.orderNrColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.cancelNrColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.accountNrColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.salesCodeColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.orderDateColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.fillDateColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.timeColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.sideColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.quantityColumn.getKey().equals(columnName))
          defaultWidth = 8;
        else if (source.outrightQtyColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.spreadQtyColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.totalQtyColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.contractColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.contractDescriptionColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.productColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.exchangeColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.putCallColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.strikeColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.chainColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.positionColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.priceColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.lastTickColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.settlementColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.estimatedPriceColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.sessionColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.futuresProfitLossColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.optionsProfitLossColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.stocksProfitLossColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.todayProfitLossColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.enteredByColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.canceledByColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.statusColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.reportFillColumn.getKey().equals(columnName))
          defaultWidth = 25;
        else if (source.proximityColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.orderTypeColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.limitColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.lifetimeColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.goodTillDateColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.exchangeOrderIdColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.activeAtColumn.getKey().equals(columnName)) 
          defaultWidth = 25;
        else if (source.initialOrderPriceColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.specialInstructionsColumn.getKey().equals(columnName)) 
          defaultWidth = 40;
        else if (source.accountNameColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (source.secondaryOrderNrColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (source.orderListIdColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (source.orderContingencyIdColumn.getKey().equals(columnName)) 
          defaultWidth = 30;
        else if (source.expirationDateColumn.getKey().equals(columnName)) 
          defaultWidth = 20;
        else if (source.optionValueColumn.getKey().equals(columnName)) 
          defaultWidth = 20;
        else if (source.stocksValueColumn.getKey().equals(columnName)) 
          defaultWidth = 20;
        else if (source.giveupAccountColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if(source.giveupFirmColumn.getKey().equals(columnName))
          defaultWidth = 40;
        else if(source.contraFirmColumn.getKey().equals(columnName))
          defaultWidth = 40;
        else if (source.contraAccountColumn.getKey().equals(columnName))
          defaultWidth = 40;
        else if (source.contractNrColumn.getKey().equals(columnName))
          defaultWidth = 40;
        else if (source.filledQtyColumn.getKey().equals(columnName))
          defaultWidth = 10;
        else if (source.contractMonthColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.quotedInstrumentColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (source.shortInstrumentColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (source.filledPriceColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.avgFilledPriceColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.currencyColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.outrightMarginsColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.totalOutrightMarginsColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.grossTotalOutrightMarginsColumn.getKey().equals(columnName))
          defaultWidth = 20;
        else if (source.orderChainIdColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.midMarketMarkColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.careIdColumn.getKey().equals(columnName))
          defaultWidth = 15;
        else if (source.orderSourceColumn.getKey().equals(columnName))
          defaultWidth = 30;
        else if (customFieldsEnabled)
          {
            // Same deviation test as in cellText, so a custom column is widened exactly when it
            // has a value to show.
            OrderColumn oc = c.getColumn();
            if (oc.getDeviation() != null)
              defaultWidth = 20;
          }
        else
          defaultWidth = 50;
        return defaultWidth;
      }
    
    
    /**
     * These helpers delegate to CacheDump, so this section uses the same repeat, separator and
     * padding rules as the rest of the dump.
     */
    private static String repeatChar(char c, int howMuch)
      {
        return CacheDump.repeat(c, howMuch);
      }
    
    
    private static String lineSeparator()
      {
        return CacheDump.lineSeparator();
      }
    
    
    /**
     * Public and static, so cells elsewhere can be fitted to width w by the same
     * CacheDump.padOrTruncate call.
     */
    public static String padText(Object s, int w)
      {
        return CacheDump.padOrTruncate(s, w);
      }


    /**
     * Writes sections A to D in order, each under a banner and followed by a blank line. title is
     * appended straight after A., so a title of Orders gives the banner A.Orders. Every section
     * reads source, so setSource must have run first.
     */
    @Override
    public void appendTo(StringBuffer b)
      {
        CacheDump.appendBanner("A." + title, b);
        appendHeader(3, b);
        // Rows start at depth 0, so top-level markers have no leading spaces.
        appendRows(0, 3, rows, b);
        b.append(lineSeparator());
        CacheDump.appendBanner("B. Row Filters", b);
        appendRowFilters(b);
        b.append(lineSeparator());
        CacheDump.appendBanner("C. Column Filters", b);
        appendColumnFilters(b);
        b.append(lineSeparator());
        CacheDump.appendBanner("D. Grouping and Sorting", b);
        appendGroupingAndSorting(b);
        b.append(lineSeparator());
      }
    
  }
