package CVS.options.allmonths;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;

/**
 * Column for overview table
 */
public class OptionColumn implements Expirable {

    /**
     * Since this class implements the Expirable interface, we keep the timestamp of the
     * last fluctuation here.
     */
    private long lastChangeTime;

    /**
     * Tracks highlighted entries until they expire
     */
    private StaleEntryReaper host;

    /**
     * Minimum width of a column
     */
    private int minWidth = 35;

    /**
     * Contract symbol suffix: Calls or Puts.
     */
    private String suffix;

    /**
     * Bounding rectangle in terms of columns and rows.
     */
    private Rectangle bounds;

    /**
     * Bounding rectangle for text
     */
    private Rectangle textBounds;

    /**
     * Bounding rectangle in terms of pixels.
     */
    protected Rectangle cellBounds;

    /**
     * Font manager
     */
    protected ColumnFontInfo fontInfo;

    /**
     * Option to symbolize
     */
    private Security column;

    /**
     * Market data subscription.
     */
    private QuoteModel subscription;

    /**
     * The contract selected for this column
     */
    private Contract selectedContract;

    /**
     * Row data and associated calculators.
     */
    private OptionRowData row;

    /**
     * Settings
     */
    ChartSettings settings;

    /**
     * Used to move the column resize handle.
     */
    private int dragOffset = 0;

    /**
     * Are we currently resizing?
     */
    private boolean resizing;

    /**
     * Listens to events fired during column resize.
     */
    private ObjectList listeners;

    /**
     * Receives repaint requests.
     */
    private RepaintListener repaintListener;

    /**
     * Resize handle
     */
    private ColumnResizeHandle resizeHandle;

    /**
     * Time basis formatter.
     */
    private TimeBasis formatter;

    /**
     * Has the cell changed?
     */
    private boolean changed;

    /**
     * Is the cell highlighted?
     */
    protected boolean highlighted;

    /**
     * Header (one that goes under the month and year)
     */
    private String header;

    /**
     * Used to record last changed value.
     */
    private String lastText;

    /**
     * Listens to quote updates.
     */
    private ColumnQuoteListener subListener;

    /**
     * Constructor
     *
     * @param owner Owner
     * @param newSettings Settings used to morph column
     * @param newFontInfo Font manager
     * @param ordinal Column #
     * @param newFont Font
     * @param newBoldFont Bold font
     * @param newHost Tracker of highlighted entries
     */
    public OptionColumn(AllMonthsDataModel owner, ChartSettings newSettings, ColumnFontInfo newFontInfo, int ordinal, Font newFont, Font newBoldFont, StaleEntryReaper newHost)
    {
        settings = newSettings;
        // Minimum width is five character widths, e.g. 7 pixels per character gives the default of
        // 35.
        minWidth = newFontInfo.getCharWidth() * 5;
        listeners = new ObjectList(1);
        // Even ordinals are call columns, odd ones put columns; paint compares against these exact
        // strings, leading space included.
        if (ordinal % 2 == 0) {
            suffix = " Calls";
        }
        else {
            suffix = " Puts";
        }
        host = newHost;
        lastChangeTime = 0;
        bounds = new Rectangle();
        textBounds = new Rectangle();
        cellBounds = new Rectangle();
        fontInfo = newFontInfo;
        // Starts with the global timestamp mode; setFormatter can replace it for this column.
        formatter = GeneralSettings.getInstance().getTimestampMode();
        // One listener per column, so dispose removes exactly the one setSubscription added.
        subListener = new ColumnQuoteListener(this);
    }

    /**
     * Clears all data maintained
     */
    public void dispose() {
        // paint and updateBounds use fields cleared here, so neither may run after dispose.
        if (subscription != null) {
            subscription.removeListener(subListener);
        }
        subscription = null;
        subListener = null;
        fontInfo = null;
        cellBounds = null;
        bounds = null;
        settings = null;
        // Requires a non-null host, unlike expire and paint, which check for it.
        host.removeEntry(this);
    }

    /**
     * Returns what this cell bounds in terms of columns and rows.
     *
     * @return A rectangle
     */
    public Rectangle getBounds()
    {
        return bounds;
    }

    /**
     * Sets new cell bounds.
     *
     * @param newBounds Cell bounds
     */
    public void setBounds(Rectangle newBounds)
    {
        // Bounds are in grid units; pixel bounds are recomputed at once.
        bounds = newBounds;
        updateBounds();
    }

    /**
     * Returns what this cell bounds in terms of pixels (exact location and area).
     *
     * @return A rectangle
     */
    public Rectangle getCellBounds()
    {
        return cellBounds;
    }

    /**
     * Populates its own values for bounds.
     */
    void onWidthChanged(int newWidth)
    {
        // The width argument is not used; pixel bounds come from the grid bounds and the font
        // only.
        updateBounds();
    }

    /**
     * Paints rows on the column and draws resize handle.
     *
     * @param graphics Graphic context of a panel, where everything is actually emplaced.
     */
    public void paint(Graphics graphics)
    {
        // Rows are laid out top to bottom, each shown row moving tmpY down by one line height;
        // hidden rows take no space.
        Color foreground = null, background = null;

        //choose proper color schema
        if (highlighted)
        {
            foreground = settings.getColor("Highlight Foreground");
            background = settings.getColor("Highlight Background");
        }
        else
        {
            foreground = settings.getColor("Header Content Foreground");
            background = settings.getColor("Header Content Background");
        }

        graphics.setColor(background);

        //paint background
        graphics.setColor(background);
        int x = cellBounds.x;
        int y = cellBounds.y;
        int width = cellBounds.width;
        int height = cellBounds.height;
        // The fill starts one pixel inside the left and top edges.
        graphics.fillRect(cellBounds.x + 1, cellBounds.y + 1, width - 1, height);

        //paint row label
        int stringWidth = 4;
        int tmpY = y;

        graphics.setFont(fontInfo.getBoldFont());
        graphics.setColor(foreground);

        // first row
        tmpY += fontInfo.getLineHeight();
        String longLabel = " ";
        String nullLabel = "-";
        // A fresh bold font info is built on every paint and used to center all rows, including
        // those drawn in the plain font.
        ColumnFontInfo boldFont = new ColumnFontInfo();
        boldFont.setFont(fontInfo.getBoldFont());

        // Count of bold characters that fit, rounded up; e.g. width 100 and char width 8 give 13.
        // Longer text is cut to this many characters.
        int itemCount = (int)Math.ceil((double)width / (double)boldFont.getCharWidth());
        //paint first row
        if (selectedContract != null) {
            // This label is replaced by a localized one, since the constructor always sets the
            // suffix to Calls or Puts.
            longLabel = row.getUnderlying().getCode() + row.getExpiration().getShortYear() + " " + suffix;
            HashMap args = new HashMap(1);
            args.put("symbol", row.getUnderlying().getCode() + row.getExpiration().getShortYear());

            if (suffix.equals(" Calls")) {
                longLabel = Messages.getMessage("Options", "month_calls", args);
            }
            else if (suffix.equals(" Puts")) {
                longLabel = Messages.getMessage("Options", "month_puts", args);
            }

            // Centering offset is half the leftover width, e.g. (100 - 60) >> 1 = 20; it is
            // negative when the label is wider than the column.
            stringWidth = (width - boldFont.getMetrics().stringWidth(longLabel)) >> 1;
            // Allows two characters of slack beyond the fitting count before the label is cut.
            if (itemCount > (longLabel.length() - 2)) {
                graphics.drawString(longLabel, x + stringWidth, tmpY);
            }
            else {
                // truncate text that does not fit
                stringWidth = (width - boldFont.getMetrics().stringWidth(longLabel.substring(0, itemCount))) >> 1;
                graphics.drawString(longLabel.substring(0, itemCount), x + stringWidth, tmpY);
            }

        }
        else {
            // The dash starts at the middle of the cell and is not centered on its own width.
            graphics.drawString("-", x + width / 2, tmpY);
        }

        //paint second row
        graphics.setColor(foreground);
        graphics.setFont(fontInfo.getFont());

        // The second and third rows get four extra pixels of spacing.
        tmpY += fontInfo.getLineHeight() + 4;

        if (subscription != null) {
            String name = getHeader();
            if (name != null) {
                // The cut branch runs only when itemCount does not exceed the length, so substring
                // stays in range.
                if (itemCount > name.length()) {
                    stringWidth = (width - boldFont.getMetrics().stringWidth(name)) >> 1;
                    graphics.drawString(name, x + stringWidth, tmpY);
                }
                else {
                    // truncate text that does not fit
                    stringWidth = (width - boldFont.getMetrics().stringWidth(name.substring(0, itemCount))) >> 1;
                    graphics.drawString(name.substring(0, itemCount), x + stringWidth, tmpY);
                }
            }
        }
        else {
            graphics.drawString("-", x + width / 2, tmpY);
        }

        tmpY += fontInfo.getLineHeight() + 4;

        if ((Boolean)settings.getProperty("Show Underlying Price")) {
            // draw underlying text
            if (subscription != null) {
                TextRenderer renderer = EmphasisManager.getInstance().getRenderer(subscription.getUnderlying());
                if (renderer != null) {
                    String text = null;
                    // Last price while trading, otherwise the st field; if neither gives text, the
                    // ps field is shown with a " P" mark.
                    text = subscription.isTrading() ? PriceConverter
                            .formatQuotePrice("ls", subscription) : PriceConverter
                            .formatQuotePrice("st", subscription);
                    if (text == null || text.length() == 0) {
                        text = PriceConverter.formatQuotePrice("ps", subscription);
                        if (text != null && text.length() > 0)
                            text = text + " P";
                    }
                    int textWidth = renderer.measureWidth(text, fontInfo.getFont(), false, subscription.getFormatChar());
                    int calcHeight = renderer.measureHeight(fontInfo.getFont());
                    textBounds.width = textWidth;
                    textBounds.height = calcHeight;
                    int textX = (width - textWidth) >> 1;
                    if (text != null) {
                        // Change time is tracked only once a value has been recorded, so the first
                        // paint never marks the cell changed.
                        if (lastText != null) {
                            updateChangeTime(lastText, text);
                        }
                        if (itemCount > text.length()) {
                            textBounds.x = x + textX;
                            textBounds.y = tmpY;
                            // The renderer draws into textBounds, whose width and height were
                            // measured above.
                            renderer.drawText(graphics, textBounds, 2,
                                    3, graphics.getColor(), subscription.getFormatChar(), text);

                        }
                        else {
                            // truncate text that does not fit
                            stringWidth = (width - boldFont.getMetrics().stringWidth(text.substring(0, itemCount))) >> 1;
                            textBounds.x = x + stringWidth;
                            textBounds.y = tmpY;
                            renderer.drawText(graphics, textBounds, 2,
                                    3, graphics.getColor(), subscription.getFormatChar(), text.substring(0, itemCount));

                        }
                        // Remembering the text lets the next paint detect a change and start
                        // highlighting.
                        lastText = text;
                    }
                    else {
                        if (lastText != null) {
                            updateChangeTime(lastText, nullLabel);
                        }
                        // The dash counts as a value, so switching from a price to the dash marks
                        // the cell changed.
                        graphics.drawString(nullLabel, x + width / 2, tmpY);
                        lastText = nullLabel;
                    }
                }
            }
            else {
                if (lastText != null) {
                    updateChangeTime(lastText, nullLabel);
                }
                graphics.drawString(nullLabel, x + width / 2, tmpY);
                lastText = nullLabel;
            }

            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show Days Till Expiration")) {
            if (subscription != null) {
                String text = Integer.valueOf(row.getDaysTillExpiration()).toString();

                if (itemCount > text.length()) {
                    stringWidth = (width - boldFont.getMetrics().stringWidth(text)) >> 1;
                    graphics.drawString(text, x + stringWidth, tmpY);
                }
                else {
                    // truncate text that does not fit
                    stringWidth = (width - boldFont.getMetrics().stringWidth(text.substring(0, itemCount))) >> 1;
                    graphics.drawString(text.substring(0, itemCount), x + stringWidth, tmpY);
                }

            }
            else {
                graphics.drawString(nullLabel, x + width / 2, tmpY);
            }
            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show Expiration Date")) {
            if (subscription != null) {
                DateTime date = row.getExpiryDate();
                if (date != null) {
                    String text = date.getDateString().toString();

                    if (itemCount > text.length()) {
                        stringWidth = (width - boldFont.getMetrics().stringWidth(text)) >> 1;
                        graphics.drawString(text, x + stringWidth, tmpY);
                    }
                    else {
                        // truncate text that does not fit
                        stringWidth = (width - boldFont.getMetrics().stringWidth(text.substring(0, itemCount))) >> 1;
                        graphics.drawString(text.substring(0, itemCount), x + stringWidth, tmpY);
                    }

                }
                else {
                    graphics.drawString(nullLabel, x + width / 2, tmpY);
                }
            }
            else {
                graphics.drawString(nullLabel, x + width / 2, tmpY);
            }
            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show Volatility")) {
            if (subscription != null) {
                String text = null;
                text = subscription.getSizeText("vl");
                if (text != null) {
                    int textX = (width - fontInfo.getMetrics().stringWidth(text)) >> 1;
                    if (itemCount > text.length()) {
                        graphics.drawString(text, x + textX, tmpY);
                    }
                    else {
                        // truncate text that does not fit
                        stringWidth = (width - boldFont.getMetrics().stringWidth(text.substring(0, itemCount))) >> 1;
                        graphics.drawString(text.substring(0, itemCount), x + stringWidth, tmpY);
                    }
                }
                else {
                    graphics.drawString(nullLabel, x + width / 2, tmpY);
                }
            }
            else {
                graphics.drawString(nullLabel, x + width / 2, tmpY);
            }
            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show last underlining date")) {
            if (subscription != null) {
                // A zero timestamp means no last time is known, and the dash is drawn.
                long tmpTime = subscription.getTimestamp("lsts");
                if (tmpTime != 0) {
                    String text = (new DateTime(tmpTime)).getDateString().toString();

                    if (itemCount > text.length()) {
                        stringWidth = (width - boldFont.getMetrics().stringWidth(text)) >> 1;
                        graphics.drawString(text, x + stringWidth, tmpY);
                    }
                    else {
                        // truncate text that does not fit
                        stringWidth = (width - boldFont.getMetrics().stringWidth(text.substring(0, itemCount))) >> 1;
                        graphics.drawString(text.substring(0, itemCount), x + stringWidth, tmpY);
                    }
                }
                else {
                    graphics.drawString(nullLabel, x + width / 2, tmpY);
                }
            }
            else {
                graphics.drawString(nullLabel, x + width / 2, tmpY);
            }
            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show last underlining moment")) {
            if (subscription != null) {
                // Same field as the row above, converted by this column's time basis.
                long tmpTime = subscription.getTimestampIn("lsts", formatter);
                if (tmpTime != 0) {
                    DateTime date = new DateTime(tmpTime);
                    String time = date.getTimeString().toString();

                    if (itemCount > time.length()) {
                        stringWidth = (width - boldFont.getMetrics().stringWidth(time)) >> 1;
                        graphics.drawString(time, x + stringWidth, tmpY);
                    }
                    else {
                        // truncate text that does not fit
                        stringWidth = (width - boldFont.getMetrics().stringWidth(time.substring(0, itemCount))) >> 1;
                        graphics.drawString(date.getTimeString().substring(0, itemCount), x + stringWidth, tmpY);
                    }
                }
                else {
                    graphics.drawString(nullLabel, x + width / 2, tmpY);
                }
            }
            else {
                graphics.drawString(nullLabel, x + width / 2, tmpY);
            }
            tmpY += fontInfo.getLineHeight();
        }

        if ((Boolean)settings.getProperty("Show the price name")) {
            // The price name row is pinned to the bottom line of the cell, measured from the cell
            // height and not from tmpY.
            tmpY = cellBounds.height - fontInfo.getLineHeight();
            graphics.drawLine(x, tmpY, x + width, tmpY);

            tmpY = cellBounds.height - fontInfo.getLineHeight() + fontInfo.getMetrics().getAscent();

            String text = settings.getPriceId();
            stringWidth = (width - boldFont.getMetrics().stringWidth(text)) >> 1;

            // Text with "&" is split: the part before it goes left, the part after skipping "&"
            // and the next character goes right, e.g. "A& B" gives "A" and "B".
            if (text.contains("&")) {
                graphics.drawString(text.substring(0, text.indexOf("&")), x + 4, tmpY);
                if (itemCount >= (text.length() - 2)) {
                    String tmpStr = text.substring(text.indexOf("&", 0) + 2);
                    graphics.drawString(tmpStr,
                            x + (width - boldFont.getMetrics().stringWidth(tmpStr) - 4), tmpY);
                }
            }
            else {
                graphics.drawString(text, x + stringWidth, tmpY);
            }
        }

        //paint border
        graphics.setColor(ChartColors.borderColor);
        int tmp = cellBounds.x;
        tmpY = cellBounds.y;
        int w = cellBounds.width;
        // Only the right edge of the cell gets a border line.
        graphics.drawLine(tmp + w, tmpY, tmp + w, tmpY + cellBounds.height);

        //paint the resize handle
        if (resizeHandle != null) {
            resizeHandle.paint(graphics);
        }

        // A change starts the highlight on the next paint when enabled; changed is cleared so one
        // change registers once, and the reaper later calls expire.
        if (isChanged() && settings.isHighlightEnabled()) {
            highlighted = true;
            setChanged(false);
            if (host != null) {
                host.addEntry(this);
                // Asks to redraw the cell in highlight colors.
                repaint();
            }
        }
    }

    /**
     * Returns header (one that goes under the month and year)
     *
     * @return Header
     */
    public String getHeader()
    {
        return header;
    }

    /**
     * Sets header (one that goes under the month and year)
     *
     * @param newHeader Header
     */
    public void setHeader(String newHeader)
    {
        header = newHeader;
    }

    /**
     * Sets the option to track.
     *
     * @param newTarget Target option
     */
    public void setColumn(Security newTarget)
    {
        column = newTarget;
    }

    /**
     * Sets options contract selected originally
     *
     * @param newContract Target contract
     */
    public void setSelectedContract(Contract newContract)
    {
        selectedContract = newContract;
    }

    /**
     * Returns quote model for the option.
     *
     * @return Quote
     */
    public QuoteModel getSubscription()
    {
        return subscription;
    }

    /**
     * Sets the new quote subscription for the column.
     *
     * @param newQuote New subscription
     */
    public void setSubscription(QuoteModel newQuote)
    {
        if (subscription != null) {
            subscription.removeListener(subListener);
        }
        subscription = newQuote;
        if (subscription != null) {
            subscription.addListener(subListener);
        }
    }

    /**
     * Computes new drawing boundaries for cell.
     */
    void updateBounds()
    {
        // Grid units times font metrics, plus 15 pixels of height; e.g. grid (2, 0, 10, 8) with
        // char width 7 and line height 15 gives x 14, width 70, height 135.
        cellBounds.setBounds(bounds.x * fontInfo.getCharWidth(), bounds.y * fontInfo.getLineHeight(),
                bounds.width * fontInfo.getCharWidth(), bounds.height * fontInfo.getLineHeight() + 15);
    }

    /**
     * Sets the option row data
     *
     * @param newRow Row data
     */
    public void setRow(OptionRowData newRow)
    {
        row = newRow;
    }

    /**
     * Handles mouse drag. Specifically, changes column width in case the user changed handle
     * location.
     *
     * @param e Mouse event
     */
    public boolean onMouseDrag(MouseEvent e)
    {
        //if no resize handle defined, unable to process
        int x = e.getX();
        if (resizeHandle == null) {
            return false;
        }

        //obtain minimum floor width
        int columnWidth = getCellBounds().width;
        // One column width left of this cell's x; a drag must stay more than minWidth to the right
        // of it.
        int border = getCellBounds().x - columnWidth;

        //query the minimum floor width from the bold font
        try {
            // Minimum width is recomputed from the bold font on every drag; on failure the
            // previous value stays.
            ColumnFontInfo tmpInfo = new ColumnFontInfo();
            tmpInfo.setFontSize(fontInfo.getBoldFont().getSize(), true);
            minWidth = tmpInfo.getCharWidth() * 5;
        } catch(Exception err) {
            //fail silently and adopt old settings
        }

        //update drag location
        if (resizing) {
            //do nothing whenever border drops below the minimum
            if (border + minWidth >= x) {
                return false;
            }

            //reset border
            resizeHandle.dragX = x;
            return true;
        }

        return false;
    }

    /**
     * Handles mouse move event.
     *
     * @param mouseEvent Mouse event
     */
    public boolean onMouseMove(MouseEvent mouseEvent)
    {
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();
        if (getCellBounds().getBounds().contains(x, y) == false)
        {
            return false;
        }

        // The resize zone is the first six pixels of each column width, taken as x modulo the
        // width; e.g. width 70 and x 142 gives 2, inside the zone.
        if ((x % getCellBounds().width) < 6) {
            mouseEvent.getComponent().setCursor(
                    Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
        else {
            mouseEvent.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        return true;
    }

    /**
     * Handles mouse exit event.
     *
     * @param mouseEvent Mouse event
     */
    public boolean onMouseExit(MouseEvent mouseEvent)
    {
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();
        if (getCellBounds().getBounds().contains(x, y) == false)
        {
            //reset cursor
            mouseEvent.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return true;
        }
        return false;
    }

    /**
     * Handles mouse press event. Specifically, checks if resize was initiated.
     *
     * @param mouseEvent Mouse event initiating drag.
     */
    public boolean onMousePress(MouseEvent mouseEvent) {

        // A press outside the cell cancels any resize in progress.
        if (getCellBounds().contains(mouseEvent.getX(), mouseEvent.getY()) == false) {
            resizing = false;
            return false;
        }

        int columnWidth = getCellBounds().width;

        if ((mouseEvent.getX() % columnWidth) < 6) {
            resizing = true;
            // A new handle for each press records where the drag began.
            resizeHandle = new ColumnResizeHandle(this);
            resizeHandle.dragStartX = mouseEvent.getX();
        }
        else {
            resizing = false;
        }

        dragOffset = 0;
        return true;
    }

    /**
     * Handles mouse release event. Specifically, completes column width change.
     *
     * @param mouseEvent Mouse event
     */
    public boolean onMouseRelease(MouseEvent mouseEvent) {

        if (resizeHandle != null && isResizing()) {
            int columnWidth = getCellBounds().width;

            // New width is the old width plus the drag distance, e.g. 70 plus a 25 pixel drag
            // gives 95; a release too close to the border falls back to minWidth.
            dragOffset = mouseEvent.getX() - resizeHandle.dragStartX;

            int target = columnWidth;
            int border = getCellBounds().x - columnWidth;
            if (border + minWidth >= mouseEvent.getX()) {
                target = minWidth;
            }
            else {
                target += dragOffset;
                
            }
            settings.setProperty("Column width", Integer.valueOf(target));

            // Listeners are notified only after the new width is in the settings.
            notifyListeners();

            // Release column resize lock
            resizing = false;
            resizeHandle = null;
            return true;
        }
        return false;
    }

    /**
     * Adds the simple listener to be notified of column status
     *
     * @param listener Notification target
     */
    public void addListener(SimpleListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Makes the listener the only one notified of column status; null leaves none.
     *
     * @param listener Notification target
     */
    public void setUpdateListener(SimpleListener listener)
    {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Notifies listeners about column state change.
     */
    private void notifyListeners()
    {
        // Listeners run in the order they were added; one that throws stops the rest.
        for (int i = 0; i < listeners.size(); i++) {
            SimpleListener listener = (SimpleListener)listeners.get(i);
            listener.onEvent();
        }
    }

    /**
     * Returns whether the column is currently being resized.
     *
     * @return A boolean
     */
    public boolean isResizing()
    {
        return resizing;
    }

    /**
     * Returns timestamp of the last update.
     *
     * @return A timestamp corresponding to the last change
     * @see Expirable#getTimestamp()
     */
    @Override
    public long getTimestamp()
    {
        return this.lastChangeTime;
    }

    /**
     * Performs the action of expiration.
     *
     * @see Expirable#expire()
     */
    @Override
    public void expire()
    {
        // Removes itself from the reaper, drops the highlight and asks for a repaint in normal
        // colors.
        if (host != null) {
            this.host.removeEntry(this);
        }
        this.highlighted = false;
        setChanged(false);
        repaint();
    }

    /**
     * Sets a repaint listener object.
     *
     * @param newRepaintListener The repaint listener
     */
    public void setRepaintListener(RepaintListener newRepaintListener)
    {
        repaintListener = newRepaintListener;
    }

    /**
     * Repaints the region represented by this cell
     */
    public void repaint()
    {
        if (repaintListener != null) {
            repaintListener.repaintRegion(cellBounds);
        }
    }

    /**
     * 
     * Is the cell changed?
     *
     * @return A boolean
     */
    public boolean isChanged()
    {
        return changed;
    }

    /**
     * 
     * Sets the change state
     *
     * @param newState New state
     */
    public void setChanged(boolean newState)
    {
        changed = newState;
    }

    /**
     * 
     * Returns the label of this option
     * @return The label of this option
     */
    public String getOptionLabel()
    {
        // Uses only the second character of the short year, so the short year must be at least two
        // characters long.
        return this.row.getUnderlying().getCode() + this.row.getExpiration().getShortYear().charAt(1) + " " + suffix;
    }

    /**
     *
     * Updates the timestamp based on the two values specified. If they are equal,
     * the cell is marked unchanged, otherwise the timestamp is set to the system time
     * and the cell is marked changed.
     *
     * @param oldValue Old value.
     * @param newValue New value.
     */
    public void updateChangeTime(String oldValue, String newValue)
    {
        // oldValue must not be null. Equal values clear the changed flag, so a change not yet
        // painted is dropped if the next value matches.
        if (oldValue.equals(newValue) == false) {
            lastChangeTime = System.currentTimeMillis();
            this.changed = true;
        }
        else {
            this.changed = false;
        }
    }

    /**
     * 
     * Sets the time formatter
     *
     * @param newFormatter New time basis
     */
    public void setFormatter(TimeBasis newFormatter)
    {
        formatter = newFormatter;
        // An exception from the repaint is printed and not rethrown; the new formatter stays set
        // either way.
        try {
            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
