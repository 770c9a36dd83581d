/*
 * Shows a preview of the quotes table styled by a TableProperties object. Row 0 is a title row,
 * and later rows alternate between odd and even renderers; getCellRenderer and rendererFor pick
 * highlight, net-change and trend renderers per cell. applyTheme pushes colours, alignments, fonts
 * and flags from the settings into the renderers inherited from QuoteTable. Font changes go
 * through initFonts and applyFontSettings, which compare the larger of the two font sizes before
 * and after the change to resize rows and scale columns, including column data held by the
 * preferences dialog. A listener on two size-separator properties recomputes implied sizes, and
 * applyTitleFont and applyQuoteFont start and stop a repeating refresh task.
 */
package CVS.quotes.monitor;

import static CVS.ComponentsV2.FontStyle.STYLE_BOLD;
import static CVS.ComponentsV2.FontStyle.STYLE_PLAIN;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tablecells.HeaderCell;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Quotes monitor preview table.
 *
 *
 */
class PreviewTable extends QuoteTable  {


    /**
     * Registered on two properties in the constructor and removed in dispose; keeping it in a
     * final field lets dispose remove the same instance.
     */
    private final SizeSettingListener sizeListener = new SizeSettingListener(this);
    /**
     * The table model.
     */
    QuotesTableModel model;
	final TableProperties settings;

    /**
     * The size to use for the quotes' font.
     */
    private int primaryFontSize;

    /**
     * The size to use for the non-quotes' font.
     */
    private int secondaryFontSize;

    /**
     * The task used to do any necessary live updating.
     */
    private ScheduledTask refreshTask;

    /**
     * The current font.
     */
    private Font primaryFont;

    private final QuotesMonitorPreferences dialog;
    /**
     * Constructor.
     */
    public PreviewTable(QuotesMonitorPreferences dialog, QuotesTableModel model, TableProperties settings) {
        super(model);
		this.dialog=dialog;
        this.model = model;
        this.settings = settings;
      
        // Both sizes are set before saveColumnOrder so the first before-and-after comparison in
        // initFonts sees real sizes. With the settings unchanged, the two largest values match and
        // no column scaling happens during construction.
        primaryFontSize = FontUtils.getEffectiveSize(settings.getQuoteSizes());
        secondaryFontSize = FontUtils.getEffectiveSize(settings.getTitleSizes());
    	

        saveColumnOrder();
        setColumnModel(this.model.getColumnModel());
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setGridColor(settings.getColor("table grid color"));

        PropertyContainer properties = settings.getProperties();
        // These two registrations are mirrored by the removals in dispose.
        properties.getProperty("Trading_Size_Separator_Allocated_Characters").addChangeListener(sizeListener);
        properties.getProperty("Show_Implied_Size_Marker").addChangeListener(sizeListener);
    }

    @Override
    public void dispose() {
        // Returning early keeps a second dispose from removing the listeners again or disposing
        // the superclass twice.
        if (isDisposed()) {
            return;
        }
        PropertyContainer properties = settings.getProperties();
        properties.getProperty("Trading_Size_Separator_Allocated_Characters").removeChangeListener(sizeListener);
        properties.getProperty("Show_Implied_Size_Marker").removeChangeListener(sizeListener);
        super.dispose();
    }

    /**
     * Returns the renderer used for the given cell.
     *
     * @param row the table row.
     * @param column the table column.
     * @return the renderer used for the given cell.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        DefaultTableCellRenderer renderer;
        boolean oddLine;
        int effectiveRow;

        // Row 0 is the title row: it always gets the title renderer and font, and highlighting is
        // bypassed.
        if (row == 0) {
            activeFont = titleFont;
            return titleRenderer;
        }

        // Data rows are counted from zero after the title row, so row 1 is effectiveRow 0.
        effectiveRow = row - 1;
        // Clearing the low bit with shifts tests for oddness. effectiveRow 3 becomes 2, which
        // differs, so oddLine is true; effectiveRow 4 stays 4, so it is false.
        oddLine = (((effectiveRow >> 1) << 1) != effectiveRow);
        // Data cells default to the quote font; rendererFor may switch it to bold for the contract
        // code.
        activeFont = primaryFont;

        // Figure out which renderer to use for this cell.
        renderer = rendererFor(row, column, effectiveRow);

        // Headers are compared with the translated "Ask" and "Last" strings, so the match follows
        // the current language.
        String columnHeader = model.getColumnName(column);
        String ask = Messages.getMessage("QuotesMonitor", "Ask");
        String last = Messages.getMessage("QuotesMonitor", "Last");

        if (columnHeader.equals(ask) || columnHeader.equals(last)) {
            boolean separatorEnabled = settings.getTradingSizeRendering() == TokenKind.SEPARATOR;

            // When trading sizes are visible and rendered with a separator, the chosen renderer is
            // wrapped in the implied-size cell for the row's parity instead of being returned
            // directly.
            if ((settings.isTradingSizeVisible()) 
            		&& separatorEnabled) {
                HeaderCell h = orderBookRenderers.getImpliedSizeRenderer(oddLine);
                h.setRenderer(renderer);
                return h;
            }
        }
        return renderer;
    }

    /**
     * Picks a renderer in priority order. First comes a highlight renderer for the cell's state,
     * then the fixed renderers of rows 1 to 4, then a plain odd or even renderer.
     */
    private DefaultTableCellRenderer rendererFor(int row, int column, int effectiveRow) {
        DefaultTableCellRenderer renderer;
        // A state of -2 skips all highlighting. States -1 and 1 both map to the first highlight
        // level, 2 and 3 map to the next two levels, and anything else falls through.
        byte state = model.getState(row, column);

        // Usual logic here to determine type of renderer.
        if (state != -2) {
            // Columns 2 and 4 use the last-price highlight renderers and flag, and columns 5 and 7
            // are never highlighted. Every other column uses the general highlight renderers.
            if (column == 2 || column == 4) {
                if (enableHighlightLast) {
                    switch (state) {
                        case -1:
                        case 1:
                            return highlightLastOne;

                        case 2:
                            return highlightLastTwo;

                        case 3:
                            return highlightLastThree;

                        default:
                            break;
                    }
                }
            } else if (column == 5 || column == 7) {
                // Do nothing - sizes are not highlighted.
            } else {
                if (enableHighlight) {
                    switch (state) {
                        case -1:
                        case 1:
                            return highlightOne;

                        case 2:
                            return highlightTwo;

                        case 3:
                            return highlightThree;

                        default:
                            break;
                    }
                }
            }
        }

        // Rows 1 to 4 get fixed styling in the net-change and size columns.
        if (row > 0 && row < 5) {
            if (column == 3 || (column == 2 && showNetChangeAsValue)) {
                // The net change column, and the last price column optionally.

                switch (row) {
                    case 1:
                        renderer = oddDownRenderer;
                        break;

                    case 2:
                        renderer = evenDownRenderer;
                        break;

                    case 3:
                        renderer = oddDownRenderer;
                        break;

                    default:
                        renderer = evenUpRenderer;
                }

                return renderer;
            } else if (column == 5) {
                // This is the size column; normally it will have no special formatting.
                if (row == 1 || row == 3) {
                    // The trend renderer is fed the cell's text on every call, so its bars follow
                    // the current model value. Rows 1 and 3 use the odd trend renderer, and rows 2
                    // and 4 use the even one.
                    oddTrendRenderer.setTrendsFromString(model.getCellText(row, 5));
                    renderer = oddTrendRenderer;
                } else {
                    evenTrendRenderer.setTrendsFromString(model.getCellText(row, 5));
                    renderer = evenTrendRenderer;

                }
                return renderer;
            } else if (column == 0) {
                // This is the contract code - use bold font.
                activeFont = boldFont;
            }
        }

        // If we get here then this is likely just a plain value.
        if (((effectiveRow >> 1) << 1) != effectiveRow) {
            renderer = (column == 0 || column == 7 ? evenContractRenderer : evenRenderer);
        } else {
            renderer = (column == 0 || column == 7 ? oddContractRenderer : oddRenderer);
        }
        return renderer;
    }

    @Override
    public void applyTheme() {
        // Each parity's background and text colours are read once and shared by all its renderers.
        // The down and up renderers take the net-change colours instead of the text colour.
        Color evenBg = settings.getColor("Even_Background");
        Color evenTx = settings.getColor("Even_Text");
        Color oddBg = settings.getColor("Odd_Background");
        Color oddTx = settings.getColor("Odd_Text");

        evenRenderer.setBackground(evenBg);
        evenRenderer.setForeground(evenTx);

        evenContractRenderer.setBackground(evenBg);
        evenContractRenderer.setForeground(evenTx);

        evenDownRenderer.setBackground(evenBg);
        evenDownRenderer.setForeground(settings.getColor("Even_NC_Negative"));

        evenUpRenderer.setBackground(evenBg);
        evenUpRenderer.setForeground(settings.getColor("Even_NC_Positive"));

        evenTrendRenderer.setBackground(evenBg);
        // Trend bars use the positive and negative net-change colours, plus the row's text colour
        // as the third argument.
        evenTrendRenderer.setBarColors(settings.getColor("Even_NC_Positive"),
                settings.getColor("Even_NC_Negative"),
                evenTx);

        oddRenderer.setBackground(oddBg);
        oddRenderer.setForeground(oddTx);

        oddContractRenderer.setBackground(oddBg);
        oddContractRenderer.setForeground(oddTx);

        oddDownRenderer.setBackground(oddBg);
        oddDownRenderer.setForeground(settings.getColor("Odd_NC_Negative"));

        oddUpRenderer.setBackground(oddBg);
        oddUpRenderer.setForeground(settings.getColor("Odd_NC_Positive"));

        oddTrendRenderer.setBackground(oddBg);
        oddTrendRenderer.setBarColors(settings.getColor("Odd_NC_Positive"),
                settings.getColor("Odd_NC_Negative"),
                oddTx);

        titleRenderer.setBackground(settings.getColor("Title_Background"));
        titleRenderer.setForeground(settings.getColor("Title_Text"));

        // All three highlight levels share one text colour, and the three last-price levels share
        // another.
        highlightThree.setForeground(settings.getColor("Highlight_Text"));
        highlightTwo.setForeground(settings.getColor("Highlight_Text"));
        highlightOne.setForeground(settings.getColor("Highlight_Text"));

        highlightLastThree.setForeground(settings.getColor("Highlight_Last_Text"));
        highlightLastTwo.setForeground(settings.getColor("Highlight_Last_Text"));
        highlightLastOne.setForeground(settings.getColor("Highlight_Last_Text"));

        // Do color aware highlighting
        applyColorSettings();

        // Quote-line alignment applies to every data renderer except the contract renderers, which
        // take the text-lines alignment further down.
        int quoteLinesAlignment = settings.getAlignment("Quote_Lines_Alignment");
        
        evenRenderer.setHorizontalAlignment(quoteLinesAlignment);
        evenDownRenderer.setHorizontalAlignment(quoteLinesAlignment);
        evenUpRenderer.setHorizontalAlignment(quoteLinesAlignment);
        evenTrendRenderer.setHorizontalAlignment(quoteLinesAlignment);
        oddRenderer.setHorizontalAlignment(quoteLinesAlignment);
        oddDownRenderer.setHorizontalAlignment(quoteLinesAlignment);
        oddUpRenderer.setHorizontalAlignment(quoteLinesAlignment);
        oddTrendRenderer.setHorizontalAlignment(quoteLinesAlignment);

        highlightThree.setHorizontalAlignment(quoteLinesAlignment);
        highlightTwo.setHorizontalAlignment(quoteLinesAlignment);
        highlightOne.setHorizontalAlignment(quoteLinesAlignment);

        highlightLastThree.setHorizontalAlignment(quoteLinesAlignment);
        highlightLastTwo.setHorizontalAlignment(quoteLinesAlignment);
        highlightLastOne.setHorizontalAlignment(quoteLinesAlignment);

        // get the header, to force the header renderer of the preview table to change
        JTableHeader header = this.getTableHeader();  
        
        
        

  	  	
        // set the header renderer alignment
        final JLabel defaultRenderer = (JLabel)header.getDefaultRenderer();
        // The header's default renderer is cast to JLabel, so it must be one; it then follows the
        // quote-line alignment.
        defaultRenderer.setHorizontalAlignment(quoteLinesAlignment);

     
        int titledLinesAlignment = settings.getAlignment("Titled_Lines_Alignment");

        titleRenderer.setHorizontalAlignment(titledLinesAlignment);

        // rendererFor reads these flags on each render, so they take effect on later renders.
        showNetChangeAsValue = settings.isNcColorForLast();
        enableHighlight = settings.isEnableHighlight();
        enableHighlightLast = settings.isEnableHighlightLast();
		int textLinesAllignment = settings.getAlignment("Text_Lines_Alignment");
		oddContractRenderer.setHorizontalAlignment(textLinesAllignment);
		evenContractRenderer.setHorizontalAlignment(textLinesAllignment);

      
        setGridColor(settings.getColor("table grid color"));

        // Recomputes both fonts from the settings, which may resize rows and scale columns if the
        // largest size changed.
        saveColumnOrder();

        // Both trend renderers show as many bars as the tick length setting.
        evenTrendRenderer.setBarCount(settings.getTickLength());
 		oddTrendRenderer.setBarCount(settings.getTickLength());

		applySettings(settings);
    }

    @Override
    protected void applyImpliedSizes(TableProperties settings) {
        // Need to recalculate the widths of the columns.
        int allocatedChars = settings.getSeparatorAllocatedCharacters();
        // Metrics come from the quote font, which initFonts sets during construction. They are
        // passed with the allocated character count to both the width and the font updates,
        // followed by a repaint.
        FontMetrics metrics = getFontMetrics(primaryFont);
        impliedSizeRenderer.updateCharWidth(metrics, allocatedChars);
        impliedSizeRenderer.updateFont(metrics, allocatedChars);
        this.repaint();
    }


    /**
     * Recalculates the default font, the font for special rows, and the minimum
     * width to ensure that all are visible.
     */
    private void saveColumnOrder() {
        // The quote font is processed first and the title font second. Each step compares the
        // largest size before and after its own change, so a change to both sizes can scale the
        // columns in two steps.
        initFonts();
        applyFontSettings();
    }

    @Override
    public boolean isSpecialRow(int row) {
        // Only the title row counts as special.
        if (row == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TableProperties getSettings() {
        return settings;
    }

    // you can have different fonts for both the quotes and the non-quotes cells.
    public void initFonts() {
        FontSettings sizes = settings.getQuoteSizes();
        // largest is taken before the quote size is updated, and newLargest after.
        int largest = computeLargestFontSize();

        primaryFontSize = FontUtils.getEffectiveSize(sizes);

        int newLargest = computeLargestFontSize();

        primaryFont = FontUtils.getEffectiveFont(settings.getQuoteSizes());

        boldFont = FontFactory.deriveFontByStyle(primaryFont, STYLE_BOLD);

        // The row height follows the quote font only when the quote size is the largest, ties
        // included, so rows fit the bigger of the two fonts.
        if (primaryFontSize == newLargest) {
            // There really is no such thing as a row in the quotes model, so
            // whichever segment you use will have the effect of resizing every
            // row.
            setRowHeight(getFontMetrics(primaryFont).getHeight());
        }

        // Columns scale by the ratio of the new to the old largest size. Raising the quote size
        // from 12 to 18 with a title size of 10 gives 18 / 12 = 1.5; a change that leaves the
        // largest size unchanged scales nothing.
        if (largest != newLargest) {
            scaleColumns((float) newLargest / (float) largest);
        }
    }

    public void applyFontSettings() {
        FontSettings sizes = settings.getTitleSizes();

        int largest = computeLargestFontSize();

        secondaryFontSize = FontUtils.getEffectiveSize(sizes);

        int newLargest = computeLargestFontSize();
        
        // Mirrors initFonts for the title font, and the table header gets a plain-style copy of
        // it.
        titleFont = FontUtils.getEffectiveFont(settings.getTitleSizes());

        Font headerFont = FontFactory.deriveFontByStyle(titleFont, STYLE_PLAIN);
        getTableHeader().setFont(headerFont);

        // Ties with the quote size also reach here. Because this runs after initFonts in
        // saveColumnOrder, the title font's height wins on a tie.
        if (secondaryFontSize == newLargest) {
            // There really is no such thing as a row in the quotes model, so
            // whichever segment you use will have the effect of resizing every
            // row.
            setRowHeight(getFontMetrics(titleFont).getHeight());
        }

        if (largest != newLargest) {
            scaleColumns((float) newLargest / (float) largest);
        }
    }

    /**
     * Returns the larger of the quote and the title font sizes.
     */
    private int computeLargestFontSize() {
        int dataFontSize = primaryFontSize;
        int titleFontSize = secondaryFontSize;

        // Starts at -1 so any size of zero or more wins; with a quote size of 14 and a title size
        // of 10 it returns 14.
        Vector v = new Vector();

        v.add(dataFontSize);

        v.add(titleFontSize);

        int largest = -1;

        for (Iterator it = v.iterator(); it.hasNext();) {
            int x = ((Integer) it.next()).intValue();

            if (x > largest) {
                largest = x;
            }
        }

        return largest;
    }

    /**
     * Scales all the columns of the screen (both in the quote monitor as well
     * as in the columns available for them to add).
     *
     * @param factor the factor used for scaling.
     */
    public synchronized void scaleColumns(float factor) {
        // Every column's preferred width is set from column 0's current width, so all columns end
        // up equal; with a width of 80 and a factor of 1.5, each becomes 120.
        TableColumn c = getColumnModel().getColumn(0);
        int width = c.getWidth();

        // Resize columns.
        for (int i = 0; i < columnModel.getColumnCount(); ++i) {
            c = columnModel.getColumn(i);
            c.setPreferredWidth(Math.round(factor * width));
        }

        // The dialog's available columns, current column order and contract column each have their
        // stored index scaled by the same factor and rounded, for example 40 × 1.5 = 60.
        Vector columnsAvailable = dialog.getQuoteColumns();

        for (int j = 0; j < columnsAvailable.size(); ++j) {
            CellData cd = (CellData) columnsAvailable.elementAt(j);
            cd.setIndex(Math.round(factor * cd.getIndex()));
        }

        Vector columnsCurrent = dialog.getQuoteColumnOrder();

        for (int j = 0; j < columnsCurrent.size(); ++j) {
            CellData cd = (CellData) columnsCurrent.elementAt(j);
            cd.setIndex(Math.round(factor * cd.getIndex()));
        }

        CellData cd = dialog.getContractColumn();
        cd.setIndex(Math.round(factor * cd.getIndex()));
    }

    void applyTitleFont() {
        // Each call stores a new refresh task, scheduled to repeat on the default timer group with
        // arguments 0 and 1000. applyQuoteFont cancels only the task stored last.
        TimerGroup timer = TimerRegistry.getInstance().getDefaultGroup();
        refreshTask = new PreviewRefreshTask(this);
        timer.scheduleRepeating(refreshTask, 0L, 1000L);
    }

    void applyQuoteFont() {
        // The null check covers a call made before applyTitleFont has ever run.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    @Override
    public void setRowHeight(int height) {
        int heightInset = 0;

        // settings is still null while the superclass constructor runs, before the final field is
        // assigned, so any call made then gets no inset.
        if (settings != null) {
            heightInset = settings.getRowInsetsSize();
        }

        // Every height passed in gets the configured row inset added; for example, 18 plus an
        // inset of 2 gives 20.
        super.setRowHeight(height + heightInset);
    }

    public int getDragRow() {
        // The result is the header height plus every row's height plus 5, for example 20 + 3 × 18
        // + 5 = 79. If reading the header size throws, the table's preferred height is returned
        // instead; a later failure returns the value reached so far.
        int h = this.getPreferredSize().height;

        try {
            h = this.getTableHeader().getPreferredSize().height;

            int y = 0;

            for (int row = 0; row < this.getRowCount(); row++) {
                y += this.getRowHeight(row);
            }

            h += (y + 5);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Quotes Monitor - Preview Table - Get preferred table height");
        }
        return h;
    }

    public int getLargestFontSize() {
        return computeLargestFontSize();
    }
}
