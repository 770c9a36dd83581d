package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * A pager bar managing the appearance of buttons in support of paging through larger arrays.
 * Two sets of buttons - forward and reverse, performing single-page or full paging operations
 * - are drawn at the sides of a centered text line. The buttons receive mouse hover, press,
 * release and click events. If the number of pages falls to zero, all buttons are disabled.
 */


class PagerBar
extends LifecycleObject
          implements CommandListener, PagingListener {

    private int prefWidth;
    private int prefHeight;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private boolean multiPage;
    private ChartNewsStyle style;

    private PageModel model;

    private PagerButton prevButton;
    private PagerButton nextButton;
    private PagerButton firstButton;
    private PagerButton lastButton;


    /**
     * Constructs a PagerBar object for a given data model and character style.
     * @param  model the page model establishing the layout.
     * @param  style the character style attributes for drawing.
     */
    public PagerBar(PageModel model, ChartNewsStyle style) {
        this.style = style;
        this.model = model;
        this.prefHeight = 20;
        this.height = 20;
        this.prefWidth = 200;
        this.width = 200;
        originX = 0;
        originY = 0;
        // Computed once from the page count at construction; a later change to the model's item
        // count does not update it. While it is false, every mouse handler below returns false
        // without testing the buttons.
        multiPage = (model.getPageCount() > 1);
        // These command strings are defined only here. onCommand matches them through
        // getCommand(), so they only need to be distinct.
        prevButton  = new PagerButton("unit_left", IconLoader.loadIcon("<"), style, this);
        nextButton  = new PagerButton("unit_right", IconLoader.loadIcon(">"), style, this);
        firstButton = new PagerButton("all_left", IconLoader.loadIcon("<<"), style, this);
        lastButton  = new PagerButton("all_right", IconLoader.loadIcon(">>"), style, this);
        // The initial enable state follows the same rules as onPageChanged, because the model
        // fires no event for its starting page. With zero pages, 0 < -1 fails and all four buttons
        // stay disabled.
        if (model.getCurrentPage() > 0) {
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);
        }
        if (model.getCurrentPage() < (model.getPageCount() - 1)) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        }
        model.addListener(this);
    }


    /**
     * Releases all resources and detaches this object from its page model. Calling
     * this method more than once has no effect.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        // detach, clear references and release resources
        model.removeListener(this);
        prevButton.release();
        nextButton.release();
        firstButton.release();
        lastButton.release();
        style     = null;
        model     = null;
        // and leave
        super.release();
    }


    /**
     * Retrieves whether the paging model received at construction contains more than one
     * page of data.
     * @return  true if multiple pages are being displayed.
     */
    public boolean isMultiPage() {
        return multiPage;
    }


    /**
     * Retrieves the preferred width of this object.
     * @return  the preferred width.
     */
    public int getPrefWidth() {
        return prefWidth;
    }


    /**
     * Retrieves the preferred height of this object.
     * @return  the preferred height.
     */
    public int getPrefHeight() {
        return prefHeight;
    }


    /**
     * Re-assigns the target width available for drawing the pager. This method should be called
     * immediately after a changes of the available width.
     * @param  width the new rectangle width.
     */
    public void setWidth(int width) {
        this.width = width;
    }


    /**
     * Draws the pager bar contents with a given display style. The bar always contains a text
     * line showing the range of items on display. Buttons for single or full paging actions
     * are drawn adjacent to this line; disabled buttons are drawn in grey scale.
     * @param  graphics the graphics device to draw on.
     * @param  x        the horizontal offset of the rectangle holding the viewport.
     * @param  y        the vertical offset of the rectangle holding the viewport.
     */
    public void drawBar(Graphics graphics, int x, int y) {

        int tx, ty, bx, by, textWidth;
        final int spacing = 10;

        // remember the position for hit testing
        originX = x;
        originY = y;
        Graphics2D g2 = (Graphics2D)graphics;
        g2.setFont(style.getRegularFont());
        // create a line containing the range of items on display
        String text = (model.getFirstIndex(model.getCurrentPage()) + 1 + " - "+
                       (model.getLastIndex(model.getCurrentPage()) + 1) + " of "+
                        model.getTotalItems());
        // layout drawing to horizontally center the text line
        FontMetrics metrics = g2.getFontMetrics();
        textWidth = metrics.stringWidth(text);
        // The text is centered in width, which stays 200 until setWidth is called. Text wider than
        // width starts left of x.
        tx = x + (width - textWidth) / 2;
        // The baseline centers the ascent vertically; for example, height 20 and ascent 12 give y
        // + 16.
        ty = y + (height + metrics.getAscent()) / 2;
        // draw the buttons to the left of the text line
        bx = tx - spacing - prevButton.getWidth();
        by = y + (height - prevButton.getHeight()) / 2;
        prevButton.drawButton(g2, bx, by);
        bx = bx - spacing - firstButton.getWidth();
        firstButton.drawButton(g2, bx, by);
        // draw the buttons to the right of the text line
        bx = tx + textWidth + spacing;
        nextButton.drawButton(g2, bx, by);
        bx = bx + nextButton.getWidth() + spacing;
        lastButton.drawButton(g2, bx, by);
        // display the text line
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        // The current hints are saved and restored so the caller's Graphics keeps its settings.
        // Only the text line is drawn with desktop hints.
        Map prevHints = hints.getHints(g2);
        hints.setHints(g2, hints.getDesktopHints());
        g2.setPaint(style.getPagesColor());
        g2.drawString(text, tx, ty);
        hints.setHints(g2, prevHints);
    }


    /**
     * Handles the event of pager button just invoking a command operation.
     * @param  command the brief name of the performed command operation.
     */
    @Override
    public void onCommand(String command) {
        // handle each command according to the model's paging state
        if (command.equals(prevButton.getCommand())) {
            // Prev and next check their bounds here. First and last rely on setCurrentPage, which
            // ignores out-of-range indices (page -1 when there are no pages) and unchanged pages.
            if (model.getCurrentPage() > 0) {
                model.setCurrentPage(model.getCurrentPage() - 1);
            }
        }
        else if (command.equals(nextButton.getCommand())) {
            if (model.getCurrentPage() < (model.getPageCount() - 1)) {
                model.setCurrentPage(model.getCurrentPage() + 1);
            }
        }
        else if (command.equals(firstButton.getCommand())) {
            model.setCurrentPage(0);
        }
        else if (command.equals(lastButton.getCommand())) {
            model.setCurrentPage(model.getPageCount() - 1);
        }
    }


    /**
     * Handles the event of a page model indicating a change to another page and prompts
     * an appropriate action to enable and disable the current set of buttons.
     * @param  page the index of the currently displayed page.
     */
    @Override
    public void onPageChanged(int page) {
        // disable all buttons if there are no pages
         if (model.getPageCount() == 0) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
            prevButton.setEnabled(false);
            firstButton.setEnabled(false);
            return;
        }
        // selectively enable the pager buttons
         if (page >= (model.getPageCount() - 1)) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
        }
        else {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        }
        if (page <= 0) {
            prevButton.setEnabled(false);
            firstButton.setEnabled(false);
        }
        else {
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);
        }
    }


    /**
     * Performs the pager bar's response to a notification that the mouse is now hovering
     * at a given position.
     * @param  localX the tested horizontal offset of the mouse cursor.
     * @param  localY the tested vertical offset of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean hoverAt(int localX, int localY) {

        // only test on a multi-page model; each button tests its own extent
        if (multiPage) {
            // test each button in turn and determine the combined return value
            boolean result = firstButton.hoverAt(localX, localY);
            result = prevButton.hoverAt(localX, localY) || result;
            result = nextButton.hoverAt(localX, localY) || result;
            return lastButton.hoverAt(localX, localY) || result;
        }
        else {
            return false;
        }
    }


    /**
     * Performs the pager bar's response to a notification that its mouse button has now
     * been pressed at a given position over this object.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean pressAt(int localX, int localY) {

        // only test on a multi-page model and within this bar's extent
        if (multiPage  &&  localX >= originX  &&  localX <= originX + width  &&
                           localY >= originY  &&  localY <= originY + height) {
            // test each button in turn and determine the combined return value
            boolean result = firstButton.pressAt(localX, localY);
            result = prevButton.pressAt(localX, localY) || result;
            result = nextButton.pressAt(localX, localY) || result;
            return lastButton.pressAt(localX, localY) || result;
        }
        else {
            return false;
        }
    }


    /**
     * Performs the pager bar's response to a notification that its mouse button has now
     * been released at a given position over or off this object.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
    public boolean releaseAt(int localX, int localY) {

        // only test on a multi-page model; each button tests its own extent
        if (multiPage) {
            // test each button in turn and determine the combined return value
            boolean result = firstButton.releaseAt(localX, localY);
            result = prevButton.releaseAt(localX, localY) || result;
            result = nextButton.releaseAt(localX, localY) || result;
            return lastButton.releaseAt(localX, localY) || result;
        }
        else {
            return false;
        }
    }


    /**
     * Performs the pager bar's response to a notification that a mouse click was completed
     * at a given position. The test is passed on to all buttons.
     * @param  localX the tested x position of the mouse cursor.
     * @param  localY the tested y position of the mouse cursor.
     * @return        true if a response to the event is to be performed.
     */
     public boolean clickAt(int localX, int localY) {

         // only test on a multi-page model and within this bar's extent
         if (multiPage  &&  localX >= originX  &&  localX <= originX + width  &&
                            localY >= originY  &&  localY <= originY + height) {
            // test each button in turn and determine the combined return value
            boolean result = firstButton.clickAt(localX, localY);
            result = prevButton.clickAt(localX, localY) || result;
            result = nextButton.clickAt(localX, localY) || result;
            return lastButton.clickAt(localX, localY) || result;
        }
        else {
            return false;
        }
    }

}
