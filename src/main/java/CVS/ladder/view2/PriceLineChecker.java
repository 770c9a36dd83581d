package CVS.ladder.view2;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
 *  price ladder - checker : perform checks upon Market position and related
 */
class PriceLineChecker 
extends LifecycleObject
{
    /**
     * Cleared on release. Every check copies it to a local first, so the null test and the later
     * calls use the same reference.
     */
    private LadderHost2 chart;

    
    
//------------------------------------------------------------------------------------------//
    public PriceLineChecker(LadderHost2 chart)
    {
        this.chart = chart;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public void release()
    {
        // Releasing twice is a no-op.
        if(isReleased2()) return; // already released
        
        chart = null;

        super.release();
    }
    
    
    
    

//------------------------------------------------------------------------------------------//
//              Check if the market is positioned in the central area of the panel
//------------------------------------------------------------------------------------------//
    
    public boolean isPriceInCentralArea(double price, int scroll, int extent, int max)
    {
        // -> checker must be bound to a chart to perform the check
        LadderHost2 chart = this.chart;
        // An unbound (released) checker always answers false.
        if(chart == null) return false;
        
        
        try
        {
            // the price must be defined
            if(Double.isNaN(price)) return false;
            
            // get the table and its properties
            PriceLadderTable table = chart.getTable();
            // Half a row height decides which two neighbouring rows bracket the vertical middle of
            // the viewport.
            int rowHeight  = table.getRowHeight();
            int halfHeight = rowHeight / 2;
            
            // -> the whole range fits into the viewport
            if(extent == max) return true;
            
            // get the row markets are in
            int middleY = scroll + (extent / 2);
            // Visual row under the middle, counted from the top, plus the offset inside it. With
            // row height 20, scroll 100 and extent 290, middleY is 245, so raX is 12 and middleRow
            // is 5.
            int raX = middleY / rowHeight;
            int middleRow = middleY % rowHeight;
                
            // check if position is between rows...
            int raY;
            // In the upper half of a row the pair is the row above plus this row. Otherwise it is
            // this row plus the one below. raY is always raX + 1. In the example above, 5 < 10
            // gives rows 11 and 12.
            if(middleRow < halfHeight)
            {
                raX   -= 1;
                raY    = raX + 1;
            }
            else
            {
                raY    = raX + 1;
            }
                
            // -> convert it to table index
            int rwA = table.getRowCount() - 1 - raX;
            // Table indices run opposite to visual rows: with 100 rows, visual row 12 is table row
            // 87.
            int rwB = table.getRowCount() - 1 - raY;
                
            // -> get the prices at given rows
            double prA = table.getPriceForRow(rwA);
            // prA comes from the upper row and prB from the lower one. The test below expects prA
            // >= prB, i.e. prices rise toward the top.
            double prB = table.getPriceForRow(rwB);

            // price must be contained within the given row range
            boolean centered =    (Double.compare(prA, price) >= 0)
                               && (Double.compare(price, prB) >= 0);

            // DEBUG                
            logMessage("Check Market In Central Area:");
            // Logged on every call. Nothing is logged once the checker is released.
            logMessage("   VWP=" + "(" + " " + 
                                   + scroll + ", " 
                                   + extent + ", " 
                                   + max    + " " +  ")");
            logMessage("   TBL=" + table.getRowCount() + ", " + "HGT=" + rowHeight);
            logMessage("   MKT=" + price);
            logMessage("   RWA=" + rwA    + ", " + "PRA=" + prA);
            logMessage("   RWB=" + rwB    + ", " + "PRB=" + prB);
            logMessage("   CNT=" + centered);
            
            return centered;
        }
        catch(Throwable e)
        {
            // Any exception is reported and the check answers false.
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - is market in the central area of the viewport?");
            return false;
        }
    }
    
    
//------------------------------------------------------------------------------------------//
//                               Checks if market is below the view port
//------------------------------------------------------------------------------------------//
    
    public boolean isPriceBelowViewport(double price, int scroll, int extent, int max)
    {
        // -> checker must be bound to a chart to perform the check
        LadderHost2 chart = this.chart;
        // Unbound checker or NaN price gives false.
        if(chart == null) return false;
        
        try
        {
            // get the table
            PriceLadderTable table = chart.getTable();
            
            // get the bottom row in current view port
            int rwH    = scroll + extent;
            int rowCnt = table.getRowHeight();
            // Visual row at the bottom edge: (scroll + extent) / row height, capped at the last
            // row. This way a viewport reaching past the table still maps to a row.
            int rowIdx = rwH / rowCnt;
            rowIdx = Math.min(rowIdx, table.getRowCount() - 1);
            
            // get the price on that row
            double price0 = table.getPriceForRow(table.getRowCount() - 1 - rowIdx);
            
            // true if price is below the price on that row
            boolean below = !Double.isNaN(price) && Double.compare(price, price0) < 0;
            
            // return the result
            return below;
        }
        catch(Throwable e)
        {
            // Failures are reported and read as "not below".
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - is market bellow the viewport?");
            return false;
        }
    }
    
    
//------------------------------------------------------------------------------------------//
//                               Checks if market is above the view port
//------------------------------------------------------------------------------------------//
    
    public boolean isPriceAboveViewport(double price, int scroll, int extent, int max)
    {
        // -> checker must be bound to a chart to perform the check
        LadderHost2 chart = this.chart;
        // Unbound checker or NaN price gives false.
        if(chart == null) return false;
        
        try
        {
            // get the table
            PriceLadderTable table = chart.getTable();
            
            // get the top row in current view port
            int rwH    = scroll;
            int rowCnt = table.getRowHeight();
            // Visual row at the top edge. With scroll 45 and row height 20 this is row 2, i.e.
            // table row rowCount - 3.
            int rowIdx = rwH / rowCnt;
            rowIdx = Math.min(rowIdx, table.getRowCount() - 1);
            
            // get the price on that row
            double price0 = table.getPriceForRow(table.getRowCount() - 1 - rowIdx);
            
            // true if price is above the price on that row
            boolean below = !Double.isNaN(price) && Double.compare(price, price0) > 0;
            
            // return the result
            return below;
        }
        catch(Throwable e)
        {
            // Failures are reported and read as "not above".
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - is market above the viewport?");
            return false;
        }
    }
    
    
//------------------------------------------------------------------------------------------//
//                Where is the market located within the viewport (used on scrolls)
//------------------------------------------------------------------------------------------//
    
    public ViewportPosition getPricePosition(double price, int scroll, int extent, int max)
    {
        // Null is returned when unbound, for a NaN price, or on a failure before any position is
        // assigned. Callers must accept null.
        ViewportPosition output = null;
        
        // -> checker must be bound to a chart to perform the check
        LadderHost2 chart = this.chart;
        if(chart == null) return output;
        
        
        try
        {
            // the price must be defined
            if(Double.isNaN(price)) return output;
            
            // get the table and its properties
            PriceLadderTable table = chart.getTable();
            int rowHeight  = table.getRowHeight();
            int halfHeight = rowHeight / 2;
            
            // get the row markets are in
            int middleY = scroll + (extent / 2);
            // Same bracketing as isPriceInCentralArea. There is no shortcut for a fully visible
            // range, so such a range is still classified.
            int raX = middleY / rowHeight;
            int middleRow = middleY % rowHeight;
                
            // check if position is between rows...
            int raY;
            if(middleRow < halfHeight)
            {
                raX   -= 1;
                raY    = raX + 1;
            }
            else
            {
                raY    = raX + 1;
            }
                
            // -> convert it to table index
            int tblRws = table.getRowCount();
            int rwA = tblRws - 1 - raX;
            int rwB = tblRws - 1 - raY;
                
            // -> get the prices at given rows
            double prA = table.getPriceForRow(rwA);
            double prB = table.getPriceForRow(rwB);

            // price must be contained within the given row range
            boolean centered =    (Double.compare(prA, price) >= 0)
                               && (Double.compare(price, prB) >= 0);

            // determine position
            if (!centered)
            {
                // Price above the upper bracket is ABOVE_CENTER. When the range does not fit
                // (extent < max), it is further compared with the top visible row.
                if (Double.compare(prA, price) < 0)
                {
                    output = ViewportPosition.ABOVE_CENTER;
                    
                    // check if hidden ?
                    if (extent < max)
                    {
                        // get the top row in current view port
                        rwA = tblRws - 1 - Math.min(scroll / rowHeight, tblRws - 1);
                        
                        // get the price on that row
                        prA = table.getPriceForRow(rwA);
                        
                        // above viewport ?
                        if (Double.compare(price, prA) > 0) output = 
                                        ViewportPosition.ABOVE_VIEWPORT;
                    }
                }
                else
                if (Double.compare(price, prB) < 0)
                {
                    // Price below the lower bracket is BELLOW_CENTER. It becomes BELLOW_VIEWPORT
                    // only if it is also under the bottom visible row.
                    output = ViewportPosition.BELLOW_CENTER;
                    
                    // check if hidden ?
                    if (extent < max)
                    {
                        // get the bottom row in current view port
                        rwB = tblRws - 1 - Math.min((scroll + extent) / rowHeight, tblRws - 1);
                        
                        // get the price on that row
                        prB = table.getPriceForRow(rwB);
                        
                        // below viewport ?
                        if (Double.compare(price, prB) < 0) output = 
                                        ViewportPosition.BELLOW_VIEWPORT;
                    }
                }
            }
            else
            {
                // Inside the bracket, inclusive at both ends.
                output = ViewportPosition.IN_CENTER;
            }
        }
        catch(Throwable e)
        {
            // output keeps the last value assigned before the failure, or null if none.
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - is market in the central area of the viewport?");
        }
        
        return output;
    }
    
    
    

//------------------------------------------------------------------------------------------//
//                        Scroll until price is above central area
//------------------------------------------------------------------------------------------//
    
    public int scrollUntilAboveCenter(double price, int scroll, int extent, int max)
    {
        // Reads this.chart directly. When unbound, the exception is reported and the original
        // scroll is returned.
        try
        {
            // get the row height
            int rowH = chart.getTable().getRowHeight();
            
            // is already above central area ?
            ViewportPosition ppsn = getPricePosition(price, scroll, extent, max);
            // Already above the middle: no scrolling needed.
            if (ppsn == ViewportPosition.ABOVE_CENTER || ppsn == ViewportPosition.ABOVE_VIEWPORT) 
                                                    return scroll;
            
            // perform fast check
            int end = scroll + rowH;
            // Increasing scroll one row at a time moves the price up relative to the middle. The
            // search stops at max - extent. With row height 20, scroll 0, max 1000 and extent 300,
            // it tries 20, 40, … 700. If none works, the loop leaves 720, which is clamped to 700.
            while(end <= max - extent)
            {
                // get the position
                ppsn = getPricePosition(price, end, extent, max);
                
                // check if above    
                if (ppsn == ViewportPosition.ABOVE_CENTER 
                    || ppsn == ViewportPosition.ABOVE_VIEWPORT) 
                                        break;
                                
                // step to next row
                end += rowH;
            }
            
            // check if within allowed range
            if (end > max - extent) end = max - extent;
            
            // return the found value
            return end;
        }
        catch(Throwable e)
        {
            // On failure the viewport stays where it was.
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - scroll until the price goes above the central area");
        }
        
        // return original position
        return scroll;
    }

//------------------------------------------------------------------------------------------//
//                       Scroll until price is bellow central area
//------------------------------------------------------------------------------------------//
    
    public int scrollUntilBelowCenter(double price, int scroll, int extent, int max)
    {
        try
        {
            // get the row height
            int rowH = chart.getTable().getRowHeight();
            
            // is already below central area ?
            ViewportPosition ppsn = getPricePosition(price, scroll, extent, max);
            // Already below the middle: no scrolling needed.
            if (ppsn == ViewportPosition.BELLOW_CENTER 
                || ppsn == ViewportPosition.BELLOW_VIEWPORT) return scroll;
            
            // perform fast check
            int end = scroll - rowH;
            // Decreasing scroll one row at a time moves the price down. The result is clamped to 0
            // when nothing matches first.
            while(end >= 0)
            {
                // get the position
                ppsn = getPricePosition(price, end, extent, max);
                
                // check if below    
                if (ppsn == ViewportPosition.BELLOW_CENTER 
                    || ppsn == ViewportPosition.BELLOW_VIEWPORT) break;
                                
                // step to next row
                end -= rowH;
            }
            
            // check if within allowed range
            if (end < 0) end = 0;
            
            // return the found value
            return end;
        }
        catch(Throwable e)
        {
            // On failure the viewport stays where it was.
            ErrorReporter.report(e, 
                                 this.getClass(), 
                                 "PL - scroll until the price goes bellow the central area");
        }
        
        // return original position
        return scroll;
    }
    
    
    
//------------------------------------------------------------------------------------------//
//                                         RC - ranges
//------------------------------------------------------------------------------------------//

    // are range available ?
    public boolean isAllowedRangeAvailable(double bottom, double top, int dist)
    {
        try
        {
            // check NaN
            if (Double.isNaN(bottom)) return false;
            // A NaN bound means no range.
            if (Double.isNaN(top)) return false;
            
            // order the bounds -> the first one holds the higher price
            if (Double.compare(bottom, top) < 0)
            {
                // Swaps the bounds so that "bottom" holds the higher price and "top" the lower.
                double at = top;
                double ab = bottom;
                top = ab;
                bottom = at;
            }
            
            // get value comparator
            ValueComparator comp = chart.getComparator();
            
            // compute range
            double rng = dist * comp.getValue();
            // Padding is dist times the comparator value. With bottom 101.0, top 100.0, dist 3 and
            // value 0.25: rng 0.75, mn 100.25, mx 100.75.
            double mn = bottom - rng;
            double mx = top + rng;
            
            // allowed range exceeded ?
            boolean exceeded = comp.compare(mx, mn) >= 0;
            
            return !exceeded;
        }
        catch(Throwable e)
        {
            // Any exception, an unbound checker included, ends in false.
            ErrorReporter.report(e, this.getClass(), "PL-RC - is allowed range available");
        }
        
        // range not available -> default for the case of exception
        return false;
    }
    
    // is the price in range padded ?
    public boolean isPriceInRangeWithMargin(double price, double bottom, double top, int dist)
    {
        try
        {
            // check NaN
            if (Double.isNaN(bottom)) return false;
            if (Double.isNaN(top)) return false;
            
            // order the bounds -> the first one holds the higher price
            if (Double.compare(bottom, top) < 0)
            {
                double at = top;
                double ab = bottom;
                top = ab;
                bottom = at;
            }
            
            // get value comparator
            ValueComparator comp = chart.getComparator();
            
            // compute range
            double rng = dist * comp.getValue();
            double mn = bottom - rng;
            double mx = top + rng;
            
            // allowed range exceeded ?
            boolean exceeded = comp.compare(mx, mn) >= 0;
            // Same availability test as isAllowedRangeAvailable. The price is checked only if it
            // passes.
            if (exceeded) return false;
            
            // check range
            boolean inRange = comp.compare(price, mn) <= 0 && comp.compare(price, mx) >= 0;
            
            // Price must lie between mx and mn as judged by the chart's comparator.
            return inRange;
        }
        catch(Throwable e)
        {
            // Any exception ends in false.
            ErrorReporter.report(e, this.getClass(), "PL-RC - is price in range");
        }
        
        // range not available -> default for the case of exception
        return false;
    }
    
    // is the price in range ?
    public boolean isPriceWithinRange(double price, double bottom, double top)
    {
        try
        {
            // check NaN
            if (Double.isNaN(bottom)) return false;
            if (Double.isNaN(top)) return false;
            
            // order the bounds -> the first one holds the higher price
            if (Double.compare(bottom, top) < 0)
            {
                double at = top;
                double ab = bottom;
                top = ab;
                bottom = at;
            }
            
            // get value comparator
            ValueComparator comp = chart.getComparator();
            
            // check range
            boolean inRange = comp.compare(price, bottom) <= 0 && comp.compare(price, top) >= 0;
            
            // Inclusive at both bounds, using the comparator rather than plain double comparison.
            return inRange;
        }
        catch(Throwable e)
        {
            // Any exception ends in false.
            ErrorReporter.report(e, this.getClass(), "PL-RC - is price in range");
        }
        
        // range not available -> default for the case of exception
        return false;
    }
     
    
    // is the price within the rows of the viewport ?
    public boolean isPriceInViewport(double price, int scroll, int extent)
    {
        try
        {
            // get table
            PriceLadderTable table = chart.getTable();
            int rowH = table.getRowHeight();

            // get range
            int rwS  = table.getRowCount() - (scroll / rowH) - 1;
            int rwE  = table.getRowCount() - (extent / rowH) - 1;

            // compute prices
            double prS = table.getPriceForRow(rwS);
            // Row prices for the scroll and extent positions. Their order does not matter because
            // isPriceWithinRange sorts them.
            double prE = table.getPriceForRow(rwE);

            // check if the price is visible
            boolean below = isPriceWithinRange(price, prS, prE);
            
            return below;
        }
        catch(Throwable e)
        {
            // Any exception, an unbound checker included, ends in false.
            ErrorReporter.report(e, this.getClass(), "PL-RC - is price in viewport");
        }
        
        // range not available -> default for the case of exception
        return false;
    }

/*------------------------------------------------------------------------------------------*\
 *                                    <---------->                                          *
 *                                        Auxiliary                                         *
\*------------------------------------------------------------------------------------------*/
    
    
    
//------------------------------------------------------------------------------------------//
    private void logMessage(String message)
    {
        try
        {
            // Logging stops silently after release.
            LadderHost2 chart = this.chart;
            if(chart == null) return;
            
            chart.getLog().log(message);
        }
        catch(Throwable e)
        {
            // Logging failures are reported, never thrown to the caller.
            ErrorReporter.report(e, this.getClass(), "PL-RC - log");
        }
    }
    
}
