/*
 * Draws a single price bar in the given color: a vertical stroke between pixel rows high1 and
 * low1, a left tick at row y that is drawn only when breakPoint is not NaN, and a right tick at
 * row z. SMALL, MEDIUM and LARGE draw one, two or three pixel columns with fixed tick lengths.
 * SCALABLE reuses those shapes by the width given to setSize, or draws a thicker bar when the
 * width is above 9. insetsFor returns the padding matching each size. Any exception while drawing
 * is reported instead of thrown.
 */
package CVS.chart.renderer;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

public class BarRenderer2 {

    /**
     * Fixed insets for the three fixed sizes; mediumInsets is also returned for any other value,
     * including null.
     */
    private Insets smallInsets = new Insets(0, 1, 0, 1);
    private Insets mediumInsets = new Insets(0, 3, 1, 2);
    private Insets largeInsets = new Insets(1, 4, 1, 4);
    /**
     * Stays null until setSize is called, so insetsFor(SCALABLE) returns null before that call.
     */
    private Insets scalableInsets;
    private int size;

    public void drawBar(Graphics graphics, double breakPoint, double high, double low, double close, int x, int y, int z, int high1, int low1, Color color, BarSize barSize) {
        try {
            
            graphics.setColor(color);

            if (barSize == BarSize.SMALL) {
                // middle
                graphics.drawLine(x, high1, x, low1);
                // breakPoint
                if (!Double.isNaN(breakPoint)) {
                    // The left tick is two pixels long, from x - 1 to x.
                    graphics.drawLine(x - 1, y, x, y);
                }
                // bottom
                graphics.drawLine(x, z, x + 1, z);
            } else if (barSize == BarSize.MEDIUM) {
                graphics.drawLine(x, high1, x, low1);
                graphics.drawLine(x - 1, high1, x - 1, low1);

                if (!Double.isNaN(breakPoint)) {
                    graphics.drawLine(x - 3, y - 1, x, y - 1);
                    graphics.drawLine(x - 3, y, x, y);
                }
                graphics.drawLine(x - 1, z - 1, x + 2, z - 1);
                graphics.drawLine(x - 1, z, x + 2, z);
            } else if (barSize == BarSize.LARGE) {
                graphics.drawLine(x, high1, x, low1);
                graphics.drawLine(x - 1, high1, x - 1, low1);
                graphics.drawLine(x + 1, high1, x + 1, low1);

                if (!Double.isNaN(breakPoint)) {
                    graphics.drawLine(x - 4, y - 1, x + 1, y - 1);
                    graphics.drawLine(x - 4, y, x + 1, y);
                    graphics.drawLine(x - 4, y + 1, x + 1, y + 1);
                }
                graphics.drawLine(x - 1, z - 1, x + 4, z - 1);
                graphics.drawLine(x - 1, z, x + 4, z);
                graphics.drawLine(x - 1, z + 1, x + 4, z + 1);
            } else if (barSize == BarSize.SCALABLE) {

                // Widths up to 3, 6 and 9 reproduce the SMALL, MEDIUM and LARGE shapes exactly;
                // startOffset, the tick length, is used only in the thick case.
                int startOffset = size / 2;

                // [3] smallest - slim line
                if (size <= 3) {
                    graphics.drawLine(x, high1, x, low1);//hi - low line
                    //breakpoint
                    if (!Double.isNaN(breakPoint)) {
                        graphics.drawLine(x - 1, y, x, y);
                    }
                    //termination
                    graphics.drawLine(x, z, x + 1, z);
                    // [6] medium line
                } else if (size <= 6) {
                    graphics.drawLine(x, high1, x, low1);//hi - low line
                    graphics.drawLine(x - 1, high1, x - 1, low1);
                    if (!Double.isNaN(breakPoint)) {
                        graphics.drawLine(x - 3, y - 1, x, y - 1);
                        graphics.drawLine(x - 3, y, x, y);
                    }
                    graphics.drawLine(x - 1, z - 1, x + 2, z - 1);
                    graphics.drawLine(x - 1, z, x + 2, z);
                    //[9] bold line
                } else if (size <= 9) {
                    graphics.drawLine(x, high1, x, low1);
                    graphics.drawLine(x - 1, high1, x - 1, low1);
                    graphics.drawLine(x + 1, high1, x + 1, low1);

                    if (!Double.isNaN(breakPoint)) {
                        graphics.drawLine(x - 4, y - 1, x + 1, y - 1);
                        graphics.drawLine(x - 4, y, x + 1, y);
                        graphics.drawLine(x - 4, y + 1, x + 1, y + 1);
                    }
                    graphics.drawLine(x - 1, z - 1, x + 4, z - 1);
                    graphics.drawLine(x - 1, z, x + 4, z);
                    graphics.drawLine(x - 1, z + 1, x + 4, z + 1);

                    //[>9] experimental thick line
                } else {
                    // For example, a size of 12 gives a width of 4 and a half of 2, so five
                    // columns from x - 2 to x + 2 are drawn and each tick is 6 pixels long.
                    int width = size / 3;
                    int half = width / 2;

                    for (int i = -half; i <= half; i++) {
                        graphics.drawLine(x + i, high1, x + i, low1);
                    }

                    // Ticks are clamped into the bar only when the bar is at least half pixels
                    // tall; shorter bars let the ticks extend past it.
                    boolean isVisible = Math.abs(high1 - low1) >= half;

                    for (int i = -half; i <= half; i++) {

                        int openY = y - i;
                        int closeY = z + i;

                        //we crop for main bar area
                        if (isVisible) {
                            // Keeps each tick row inside the range high1..low1.
                            openY = Math.max(high1, Math.min(openY, low1));
                            closeY = Math.max(high1, Math.min(closeY, low1));
                        }

                        // The open tick extends left of x and the close tick right, with each of
                        // the 2 * half + 1 rows offset in opposite directions.
                        graphics.drawLine(x - startOffset, openY, x, openY);
                        graphics.drawLine(x, closeY, x + startOffset, closeY);
                    }


                }

            }


        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "Charts - bar renderer - paint");
        }
    }

    public Insets insetsFor(BarSize barSize) {
        if (barSize == BarSize.SMALL) {
            return smallInsets;
        } else if (barSize == BarSize.LARGE) {
            return largeInsets;
        } else if (barSize == BarSize.SCALABLE) {
            return scalableInsets;
        } else {
            return mediumInsets;
        }
    }

    /**
     * The scalable insets put half the width on each side; for example, a size of 10 gives left
     * and right insets of 5 and top and bottom insets of 0.
     */
    public void setSize(int size) {
        this.size = size;
        int halfWidth = (size / 2);
        this.scalableInsets = new Insets(0, halfWidth, 0, halfWidth);
    }
}
