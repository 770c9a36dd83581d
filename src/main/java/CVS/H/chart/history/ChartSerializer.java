/*
 * Converts a chart series to and from an XML element tree. toElement writes a "chart" node whose
 * attributes hold the instrument name, the period kind, the step and the count of the current bar,
 * and adds one "bar" child per record with short-named attributes for status, dates, volume, count
 * and prices. fromElement reads the same names and codes back into bar records and builds a new
 * ChartSeries, so any change to a name or code must be made in both methods. One shared instance
 * is created lazily with double-checked locking. Both methods report failures instead of throwing:
 * toElement returns whatever it had filled in, and fromElement returns null unless the series was
 * already built.
 */
package CVS.H.chart.history;

import CVS.quotes.BarField;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class for formatting charts.
 *
 */
class ChartSerializer {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that a thread skipping
     * the lock never sees a partly constructed instance.
     */
    private static volatile ChartSerializer instance = null;


    public static ChartSerializer getInstance() {
        if (instance == null) {
            synchronized (ChartSerializer.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new ChartSerializer();
                }
            }
        }

        return instance;
    }

    /**
     * Constructor.
     */
    private ChartSerializer() {
    }

    /**
     * Creates element with chart data.
     *
     * @param chart  series.
     * @return element.
     */
    public XmlNode toElement(ChartSeries chart) {
        XmlNode node = new XmlNode("chart");

        try {
            // Only the name is stored, and fromElement finds the contract again by this name
            // through ContractFactory.
            node.setAttribute("instrument", chart.getSymbol().getName());

            BarType2 type = chart.getPeriod();
            // Periods other than these four get no "type" attribute, and fromElement then falls
            // back to DAILY.
            if (type == BarType2.MINUTELLY) {
                node.setAttribute("type", "minutes");
            } else if (type == BarType2.DAILY) {
                node.setAttribute("type", "days");
            } else if (type == BarType2.WEEKLY) {
                node.setAttribute("type", "weeks");
            } else if (type == BarType2.MONTHLY) {
                node.setAttribute("type", "months");
            }

            node.setAttribute("step", String.valueOf(chart.getMultiplier()));

            // "start" holds the current bar's COUNT value, not its position in the list.
            // fromElement compares it with each bar's "nr" to pick the current bar again. It is
            // written only when positive, so a count of zero reloads with no current bar.
            DailyBarRecord tick = chart.getCurrentBar();
            if (tick != null) {
                long barcount = tick.getBarLong(BarField.COUNT);
                if (barcount > 0) {
                    node.setAttribute("start", String.valueOf(barcount));
                }
            }


            // Bars are written in series order, and fromElement rebuilds them in the same order.
            for (int i = 0; i < chart.getBarCount(); i++) {
                tick = chart.getBarRecord(i);

                XmlNode barNode = new XmlNode("bar");

                TradingStatus2 status = tick.getTradingStatus();
                // Statuses other than these three leave "ss" out, and the reloaded record keeps
                // its default status.
                if (status == TradingStatus2.SETTLED) {
                    barNode.setAttribute("ss", "S");
                } else if (status == TradingStatus2.SUSPENDED) {
                    barNode.setAttribute("ss", "P");
                } else if (status == TradingStatus2.TRADING) {
                    barNode.setAttribute("ss", "T");
                }

                DateTime date = tick.getTradingDate(TradingDateField.TRADING_DATE);
                if (date != null) {
                    // The trading date is written as a timestamp string from its millis and parsed
                    // back with Timestamps.parseCompactTimestamp.
                    barNode.setAttribute("td", Timestamps.timestampFor(date.getMillis()));
                }

                // Zero or negative long values count as absent. For example, a bar with volume 0
                // reloads without VOLUME set rather than with 0.
                long timestamp = tick.getBarLong(BarField.TIMESTAMP);
                if (timestamp > 0) {
                    barNode.setAttribute("ts", Timestamps.timestampFor(timestamp));
                }

                long longval = tick.getBarLong(BarField.VOLUME);
                if (longval > 0) {
                    barNode.setAttribute("vl", String.valueOf(longval));
                }
                longval = tick.getBarLong(BarField.COUNT);
                if (longval > 0) {
                    barNode.setAttribute("nr", String.valueOf(longval));
                }

                // NaN marks a missing price. String.valueOf produces text that Double.parseDouble
                // reads back exactly, for example 12.5 becomes "12.5".
                double doubleval = tick.getPrice(PriceField2.PRICE_OPEN);
                if (!Double.isNaN(doubleval)) {
                    barNode.setAttribute("op", String.valueOf(doubleval));
                }
                doubleval = tick.getPrice(PriceField2.PRICE_CLOSE);
                if (!Double.isNaN(doubleval)) {
                    barNode.setAttribute("cl", String.valueOf(doubleval));
                }
                doubleval = tick.getPrice(PriceField2.PRICE_HIGH);
                if (!Double.isNaN(doubleval)) {
                    barNode.setAttribute("hg", String.valueOf(doubleval));
                }
                doubleval = tick.getPrice(PriceField2.PRICE_LOW);
                if (!Double.isNaN(doubleval)) {
                    barNode.setAttribute("lw", String.valueOf(doubleval));
                }

                node.addChild(barNode);
            }
        } catch (Throwable t) {
            // Catching here means a failure partway through the loop still returns the node,
            // holding the bars added before the failing one.
            ErrorReporter.report(t, this.getClass(), "TAG - save the chart");
        }


        return node;
    }


    /**
     * Creates chart with specified data
     *
     * @param node,  specified data.
     * @return the chart series.
     */
    public ChartSeries fromElement(XmlNode node) {

        // Stays null if anything throws before the ChartSeries constructor runs.
        ChartSeries session = null;

        try {
            // read symbol
            Contract symbol = null;

            // A missing instrument attribute leaves symbol null, and null is passed on to the
            // ChartSeries constructor.
            String data = node.getAttribute("instrument");
            if (data != null) {
                symbol = ContractFactory.getInstance().findContract(data);
            }

            // read type
            BarType2 type = BarType2.DAILY;

            // A missing or unrecognised type keeps the DAILY default.
            data = node.getAttribute("type");
            if (data != null) {
                if (data.equals("minutes")) {
                    type = BarType2.MINUTELLY;
                } else if (data.equals("days")) {
                    type = BarType2.DAILY;
                } else if (data.equals("weeks")) {
                    type = BarType2.WEEKLY;
                } else if (data.equals("months")) {
                    type = BarType2.MONTHLY;
                }
            }

            // read step
            int multiplier = 0;

            // A missing step leaves multiplier at 0. Non-numeric text throws, is caught below, and
            // makes the method return null.
            data = node.getAttribute("step");
            if (data != null) {
                multiplier = Integer.parseInt(data);
            }

            // read the current tick
            BarRecord tick = null;
            // -1 never equals an "nr" written by toElement, because toElement writes only positive
            // counts. Without a "start" attribute, tick therefore stays null.
            long current = -1l;

            data = node.getAttribute("start");
            if (data != null) {
                current = Long.parseLong(data);
            }

            // read ticks
            ObjectList temp = new ObjectList(node.getChildCount());

            // Every child is cast to XmlNode and read as a bar whatever its tag name.
            Vector children = node.getChildren();
            for (Iterator i = children.iterator(); i.hasNext();) {
                XmlNode child = (XmlNode) i.next();

                BarRecord item = new BarRecord();

                String object = child.getAttribute("ss");
                if (object != null) {
                    if (object.equals("T")) {
                        item.setStatus(TradingStatus2.TRADING);
                    } else if (object.equals("S")) {
                        item.setStatus(TradingStatus2.SETTLED);
                    } else if (object.equals("P")) {
                        item.setStatus(TradingStatus2.SUSPENDED);
                    }
                }

                object = child.getAttribute("td");
                if (object != null) {
                    // The same compact timestamp form written by toElement is parsed back to
                    // millis and wrapped in a DateTime.
                    long value = Timestamps.parseCompactTimestamp(object);
                    item.setObject(TradingDateField.TRADING_DATE, new DateTime(value));

                }

                object = child.getAttribute("ts");
                if (object != null) {
                    long value = Timestamps.parseCompactTimestamp(object);
                    item.setLong(BarField.TIMESTAMP, value);
                }

                object = child.getAttribute("vl");
                if (object != null) {
                    long value = Long.parseLong(object);
                    item.setLong(BarField.VOLUME, value);
                }

                object = child.getAttribute("nr");
                if (object != null) {
                    long value = Long.parseLong(object);
                    item.setLong(BarField.COUNT, value);

                    // If several bars carry the same count as "start", the last one read becomes
                    // the current bar.
                    if (value == current) {
                        tick = item;
                    }
                }

                object = child.getAttribute("op");
                if (object != null) {
                    double value = Double.parseDouble(object);
                    item.setDouble(PriceField2.PRICE_OPEN, value);
                }

                object = child.getAttribute("cl");
                if (object != null) {
                    double value = Double.parseDouble(object);
                    item.setDouble(PriceField2.PRICE_CLOSE, value);
                }

                object = child.getAttribute("hg");
                if (object != null) {
                    double value = Double.parseDouble(object);
                    item.setDouble(PriceField2.PRICE_HIGH, value);
                }

                object = child.getAttribute("lw");
                if (object != null) {
                    double value = Double.parseDouble(object);
                    item.setDouble(PriceField2.PRICE_LOW, value);
                }

                // Records keep document order, which the series receives through temp.getView().
                temp.add(item);
            }

            // create the session
            session = new ChartSeries(symbol, type, multiplier, temp.getView(), tick);

            // The release comes only after the constructor call that takes temp.getView().
            temp.release();
        } catch (Throwable t) {
            // Any parse or lookup failure ends up here, and the returned session stays null.
            ErrorReporter.report(t, this.getClass(), "TAG - load the chart");
        }

        return session;
    }
}
