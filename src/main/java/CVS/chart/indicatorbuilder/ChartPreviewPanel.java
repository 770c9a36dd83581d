/*
 * Paints a 160-pixel-high sample chart from randomly generated data, either as one daily pane or,
 * when dailyMode is false, as an upper and lower pane divided at splitY. The four series are
 * generated once in the constructor and redrawn unchanged on each paint. paintComponent picks the
 * daily or monthly path; each draws red outer axes, then grid lines and value labels through
 * drawGrid, then month labels, then the series. drawGrid resets and recomputes splitY, which
 * drawMonthlyChart reads afterwards, so the grid must be drawn before the series pair.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.BorderFactory;

public class ChartPreviewPanel extends ComponentPanel {

    private Color magentaColor = Color.MAGENTA;
    private Color cyanColor = Color.CYAN;
    private Color redColor = Color.RED;

    private Color gridLineColor = Color.LIGHT_GRAY;
    private Color textColor = Color.LIGHT_GRAY;
    private Color axisColor = Color.GRAY;

    private Color backgroundColor = Color.DARK_GRAY;
    private boolean dailyMode = true;
    /**
     * Top of the lower pane in monthly mode; drawGrid sets it to 0 in daily mode, and
     * drawMonthlyChart reads it to decide whether and where to draw the second series.
     */
    private int splitY;
    /**
     * Assigned only in drawDailyChart; drawMonthlyChart reuses whatever font that left here.
     */
    private Font axisFont;

    /**
     * Each element is an Integer pixel offset added to a baseline y, so larger values plot lower
     * on screen.
     */
    private Vector primarySeries;
    private Vector primaryMarks;

    private Vector secondarySeries;
    private Vector secondaryMarks;

    public ChartPreviewPanel() {
        super();
        setHeight2(160);
        setBorder (BorderFactory.createEtchedBorder ());

        // Each call returns size + 1 values, here 61 and 31; the scale argument bounds the random
        // jitter.
        primarySeries = generateSeries(15, 60);
        primaryMarks = generateSeries(4,30);

        secondarySeries = generateSeries(8, 60);
        secondaryMarks = generateSeries(4,30);

    }

    @Override
    protected void paintComponent (Graphics g){
        super.paintComponent(g);

        setBackground(backgroundColor);

        if (dailyMode) {
            drawDailyChart(g);
        } else {
            drawMonthlyChart(g);
        }

        // Reasserts the 160-pixel height after each paint, the same 160 passed to setHeight2 in
        // the constructor.
        setSize(getWidth(), 160);
    }

    /**
     * Indices 0-9 get baseValue plus percentOf(15), 10-14 plus percentOf(7), 15-29 minus
     * percentOf(15), 30-49 minus percentOf(40), and from 50 on a flat minus percentOf(27) with no
     * jitter. baseValue is round(random * scale) - 1, so for scale 15 it lies in -1..14.
     */
    private Vector generateSeries(int scale, int size) {

        PercentRange p = new PercentRange(0, 60);
        Vector v = new Vector();


        int i=0;
        while (true) {
            int baseValue = (int)Math.round(Math.random() * scale) -  1;
            int value=0;
            if (i<10) {
                value = baseValue + p.percentOf(15);
            } else if (i == 10) {
                value = baseValue + p.percentOf(7);
            } else if (i<30) {
                if (i<15) {
                    value = baseValue + p.percentOf(7);
                } else {
                    value = baseValue - p.percentOf(15);
                }
            } else if (i<50) {
                value = baseValue - p.percentOf(40);
            } else {
                value = -p.percentOf(27);
            }


            v.add(Integer.valueOf(value));
            i++;

            // The check runs after the add, so the loop stops once the vector holds size + 1
            // elements.
            if (v.size() > size)
                break;
        }

        return v;
    }

    /**
     * Draws a polyline from element 1 onward, each point step pixels right of the last starting
     * after x = 5, at y = value + base. The first segment starts from y = base because previousY
     * begins at 0, so element 0 is never plotted. Drawing stops at the first x past width - 3;
     * e.g. step 4 and width 200 end at x = 201.
     */
    private Graphics drawSeries(Graphics g, int width, int base, int step, Vector v, Color color){
        g.setColor(color);

        int previousX = 0;
        int baseY = 10;
        int previousY = 0;

        int currentX = 5;

        for (int i = 1; i < v.size(); i++) {
            int y = ((Integer) (v.elementAt(i))).intValue();
            currentX += step;
            g.drawLine(currentX - step, previousY + base, currentX, y + base);
            previousY = y;
            if (currentX > width - 3)
                break;
        }
        return g;
    }

    /**
     * Daily entry point: split 0 sends drawSeriesPair into its daily branch.
     */
    private Graphics drawSeriesPanel(Graphics g, int width, int base) {
            return drawSeriesPair(g, width, base, 0);
    }

    /**
     * Monthly mode with a split draws the secondary series at baseline 40 and its marks at split +
     * 30 in the lower pane; daily mode draws the primary series and marks on a shared baseline 80.
     * Series advance 4 pixels per point, marks 7. Monthly mode with split 0 draws nothing.
     */
    private Graphics drawSeriesPair(Graphics g, int width, int base, int split) {

        int step = 4;
        int baseY = 0;
        if ((!dailyMode) && (split != 0)) {
            g.setColor(magentaColor);
            baseY = 40;
            drawSeries(g, width, baseY, step, secondarySeries, magentaColor);
            baseY = split + 30;
            step = 7;

            g.setColor(cyanColor);
            drawSeries(g, width, baseY, step, secondaryMarks, cyanColor);
        } else {
            if (dailyMode) {
                g.setColor(magentaColor);
                baseY = 80;
                drawSeries(g, width, baseY, step, primarySeries, magentaColor);

                step = 7;
                drawSeries(g, width, baseY, step, primaryMarks, cyanColor);
            }
        }


        return g;
    }

    private void drawDailyChart(Graphics g) {
        // The 7-pixel right and 15-pixel bottom margins leave room for the axes and for the month
        // labels drawn below bottom.
        int right = getWidth() - 7;
        int bottom = getHeight() - 15;


        axisFont = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 9.0f, FontStyle.STYLE_PLAIN);
        g.setFont(axisFont);

        g.setColor(redColor);
        g.drawLine(5, bottom, right, bottom);
        g.drawLine(right, 5, right, bottom);

        drawGridLines(g, right, bottom, 10);

        drawMonthLabels(g, right, bottom);

        // right - 40 is the x of the value axis drawn by drawGrid, so the series are cut off near
        // that axis instead of running into the label column.
        drawSeriesPanel(g, right - 40, bottom);

    }

    private void drawMonthlyChart(Graphics g) {

        int right = getWidth() - 7;
        int bottom = getHeight() - 15;

        g.setFont(axisFont);
        g.setColor(redColor);
        g.drawLine(5, bottom, right, bottom);
        g.drawLine(right, 5, right, bottom);

        // Four lower-pane divisions; this call also sets splitY, which the lines below read.
        drawGrid(g, right, bottom, 10, 4);

        drawMonthLabels(g, right, bottom);

        int width = right - 40;

        // splitY is 0 only when drawGrid ran in daily mode, and then no series are drawn.
        if (splitY!=0)
            drawSeriesPair(g, width, bottom, splitY);

    }

    private Graphics drawGridLines(Graphics g, int right, int bottom, int divisions) {
        return drawGrid(g, right, bottom, divisions, 0);
    }

    /**
     * Draws the vertical value axis at right - 40, then divisions horizontal grid lines, each with
     * a tick and a label, skipping i = 0 so the first line is at y = splitDimension + 3. In daily
     * mode the lines span the full height: bottom 145 gives splitDimension 14. Otherwise the upper
     * pane ends at splitY = bottom / 3 * 2 (145 gives 96) and splitDimension = (splitY - 7) /
     * divisions (gives 8).
     */
    private Graphics drawGrid(Graphics g, int right, int bottom, int divisions, int splitDivisions) {
        int tickLength = 3;
        int textOffset = 8;

        int top = 0;

        int axisX = right - 40;
        g.drawLine(axisX, 5, axisX, bottom);


        int splitDimension = bottom/divisions - top;
        double valueUnit = 0;


        splitY = 0;
        if (!dailyMode) {
            int offset = 7;
            splitY =  bottom / 3 * 2;

            g.drawLine(axisX, splitY, right, splitY);
            splitDimension = (bottom - (bottom-splitY) - offset)/divisions;
        }


        // Labels count down from 0.73 by 0.73 / 200 per line and are cut to six characters, so the
        // first reads 0.7263.
        valueUnit = 0.73;
        double valueIncrement = valueUnit / 200;

        for (int i = 0; i < (divisions+1); i++) {
            if (i == 0) { // skip origin

            } else {

                int y = (splitDimension*i)+3;
                valueUnit = valueUnit - valueIncrement;
                String value = valueUnit + "";
                value = value.substring(0, 6);

                int valueX = axisX + textOffset;

                g.setColor(axisColor);
                g.drawLine(5, y, axisX, y);

                g.setColor(gridLineColor);
                g.drawLine(axisX, y, axisX + tickLength, y);
                g.setColor(textColor);
                g.drawString(value, valueX, y);
            }

        }

        // Lower pane, drawn only when splitDivisions is non-zero: with bottom 145 and splitY 96,
        // four divisions are (145 - 96 - 6) / 4 = 10 pixels apart starting at y = 109, labelled
        // 398, 396, 394 and 392.
        if ((!dailyMode) && (splitDivisions!=0) ) {

            splitDimension = (bottom - splitY - 6)/splitDivisions;
            int scaleValue = 400;
            int scaleIncrement = scaleValue / 200;

            for (int i = 0; i < (splitDivisions+1); i++) {
                if (i == 0) { // skip origin

                } else {

                    int y = (splitDimension*i)+(splitY+3);
                    scaleValue = scaleValue - scaleIncrement;
                    String value = scaleValue + "";

                    int valueX = axisX + textOffset;

                    g.setColor(axisColor);
                    g.drawLine(5, y, axisX, y);

                    g.setColor(gridLineColor);
                    g.drawLine(axisX, y, axisX + tickLength, y);
                    g.setColor(textColor);
                    g.drawString(value, valueX, y);
                }

            }

        }


        return g;
    }

    /**
     * Spreads three fixed month labels over right: with right 393 each slot is 131 pixels wide,
     * giving vertical lines at x = 6, 137 and 268, a 3-pixel tick below bottom and the text 10
     * pixels under bottom.
     */
    private Graphics drawMonthLabels(Graphics g, int right, int bottom) {
        int tickLength = 3;
        int labelYOffset = 7;


        int top = 0;
        int labelOffset = 6;

        int y = bottom + tickLength;

        String[] months = new String[] {"Apr", "May", "Jun"};
        int monthCount = months.length;
        int labelDimension = right / monthCount;


        for (int i = 0; i < monthCount; i++) {
            int labelY = y + labelYOffset;
            int x = (labelDimension * i) + labelOffset;
            String value = months[i];

            g.setColor(axisColor);
            g.drawLine(x, top + 5, x, bottom);

            g.setColor(gridLineColor);
            g.drawLine(x, bottom, x, y);
            g.setColor(textColor);
            g.drawString(value, x + 3, labelY);
        }

        return g;
    }

    public boolean getDailyMode() {
        return dailyMode;
    }

    /**
     * Repaints at once; the next paint recomputes splitY for the new mode.
     */
    public void setDailyMode(boolean mode) {
        this.dailyMode = mode;
        repaint();
    }
}
