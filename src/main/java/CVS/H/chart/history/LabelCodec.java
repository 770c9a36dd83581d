/*
 * Saves chart labels as "label" elements and reads them back, one label per element. Text goes
 * into CDATA, color is written as "(r,g,b,a)", and index and price are written as attributes.
 * Loading skips any element missing its text, a four-part color or a price.
 */
package CVS.H.chart.history;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.StringSplitter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * Description: labels codec
 */

class LabelCodec {

    private static volatile LabelCodec instance = null;

    /**
     * Lazy shared instance with double-checked locking; the volatile field publishes the finished
     * instance.
     */
    public static LabelCodec getInstance() {
        if (instance == null) {
            synchronized (LabelCodec.class) {
                if (instance == null) {
                    instance = new LabelCodec();
                }
            }
        }
        return instance;
    }

    private LabelCodec() {
    }

    /**
     * A label whose price is NaN is written with no price attribute, so fromElement later drops
     * it.
     */
    public XmlNode toElement(LabelList list) {
        XmlNode root = new XmlNode("labels");
        try {
            for (int i = 0; i < list.size(); i++) {
                LabelInfo label = list.get(i);
                XmlNode node = new XmlNode("label");
                writeText(label.getText(), node);
                writeColor("color", label.getColor(), node);
                writeInt("index", label.getIndex(), node);
                writeDouble("price", label.getPrice(), node);
                root.addChild(node);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - history - save labels");
        }
        return root;
    }


    /**
     * A malformed number or an out-of-range color component throws, which ends the loop and
     * returns the labels read so far.
     */
    public LabelList fromElement(XmlNode root) {
        LabelList labels = new LabelList();
        try {
            for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String text = readText(node);
                if (text == null) {
                    continue;
                }
                Color color = readColor("color", node);
                if (color == null) {
                    continue;
                }
                // A missing index attribute becomes 0, while a missing price becomes NaN and drops
                // the label.
                int index = readInt("index", node);
                double price = readDouble("price", node);
                if (Double.isNaN(price)) {
                    continue;
                }
                labels.add(new LabelInfo(text, color, price, index));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - history - load labels");
        }
        return labels;
    }

    // Writes the color as "(r,g,b,a)"
    private void writeColor(String name, Color color, XmlNode node) {
        // A null color writes no attribute, so that label is skipped when loading.
        if (color == null) {
            return;
        }
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("(");
        builder.append(color.getRed());
        builder.append(",");
        builder.append(color.getGreen());
        builder.append(",");
        builder.append(color.getBlue());
        builder.append(",");
        builder.append(color.getAlpha());
        builder.append(")");
        // The string is taken before the pooled builder is recycled, since the pool may hand it
        // out again.
        String text = builder.toString();
        StringBuilderPool.recycle(builder);
        node.setAttribute(name, text);
    }

    /**
     * Accepts only text in parentheses with exactly four comma-separated parts, each trimmed;
     * "(255, 0, 0, 128)" gives red at alpha 128, while three parts or missing parentheses give
     * null.
     */
    private Color readColor(String name, XmlNode node) {
        if (node == null) {
            return null;
        }
        String text = node.getAttribute(name);
        if (text == null) {
            return null;
        }
        if (text.startsWith("(") && text.endsWith(")")) {
            StringSplitter splitter = new StringSplitter(text.substring(1, text.length() - 1), ',');
            // The array is sized from the token count before reading, so the loop fills exactly
            // that many slots.
            String[] args = new String[splitter.countTokens()];
            for (int i = 0; splitter.hasMore(); i++) {
                String item = splitter.nextToken().trim();
                args[i] = item;
            }
            splitter.release();
            if (args.length == 4) {
                int r = Integer.parseInt(args[0]);
                int g = Integer.parseInt(args[1]);
                int b = Integer.parseInt(args[2]);
                int a = Integer.parseInt(args[3]);
                // Components outside 0 to 255 make the Color constructor throw.
                return new Color(r, g, b, a);
            } else {
                return null;
            }
        }
        return null;
    }

    private void writeInt(String name, int value, XmlNode node) {
        node.setAttribute(name, String.valueOf(value));
    }

    private int readInt(String name, XmlNode node) {
        if (node != null) {
            String text = node.getAttribute(name);
            if (text != null) {
                return Integer.parseInt(text);
            }
        }
        return 0;
    }

    /**
     * NaN is never written, which lets readDouble use NaN to mean "attribute missing".
     */
    private void writeDouble(String name, double value, XmlNode node) {
        if (Double.isNaN(value)) {
            return;
        }
        node.setAttribute(name, String.valueOf(value));
    }

    private double readDouble(String name, XmlNode node) {
        if (node != null) {
            String text = node.getAttribute(name);
            if (text != null) {
                return Double.parseDouble(text);
            }
        }
        return Double.NaN;
    }

    private void writeText(String text, XmlNode node) {
        if (text == null) {
            return;
        }
        node.setCdata(text);
    }

    /**
     * Reads the node's value, which is where writeText puts the CDATA.
     */
    private String readText(XmlNode node) {
        if (node == null) {
            return null;
        }
        return node.getValue();
    }

}
