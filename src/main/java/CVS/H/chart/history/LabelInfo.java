/*
 * Holds the immutable data of one chart label: its text, color, price and bar index.
 */
package CVS.H.chart.history;

import java.awt.Color;

/**
 * Description: chart label data
 */

public class LabelInfo {

    private String text;
    private Color color;
    private double price;
    /**
     * Written as the "index" attribute by LabelCodec; a missing attribute loads as 0.
     */
    private int index;

    public LabelInfo(String text, Color color, double price, int index) {
        this.text = text;
        this.color = color;
        this.price = price;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }

    public double getPrice() {
        return price;
    }

    public int getIndex() {
        return index;
    }
}
