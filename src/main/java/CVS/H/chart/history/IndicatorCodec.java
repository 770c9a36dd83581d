/*
 * Saves a list of chart indicators as an "indicators" element and rebuilds them from it. Each
 * indicator is written with its type name in an "id" attribute and one child per parameter,
 * encoded by ParamStore; loading creates a fresh indicator through IndicatorRegistry and sets each
 * stored parameter value on it.
 */
package CVS.H.chart.history;

import CVS.algo.ParamsIndicator;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;

/**
 * Description: indicators codec
 */

class IndicatorCodec {

    private static volatile IndicatorCodec instance = null;

    /**
     * Lazy shared instance with double-checked locking; the volatile field publishes the finished
     * instance.
     */
    public static IndicatorCodec getInstance() {
        if (instance == null) {
            synchronized (IndicatorCodec.class) {
                if (instance == null) {
                    instance = new IndicatorCodec();
                }
            }
        }
        return instance;
    }

    private IndicatorCodec() {
    }

    /**
     * Writes every parameter of each indicator with its current value; an exception is reported
     * and the element built so far is returned.
     */
    public XmlNode toElement(IndicatorList list) {
        XmlNode root = new XmlNode("indicators");
        try {
            ParamStore store = ParamStore.getInstance();
            for (int i = 0; i < list.size(); i++) {
                ParamsIndicator pi = list.get(i);
                XmlNode node = new XmlNode("indicator");
                node.setAttribute("id", pi.getIndicator().getTypeName());
                ParamsSet set = pi.params();
                for (int j = 0; j < set.size(); j++) {
                    Param param = set.paramAt(j);
                    node.addChild(store.toElement(param, pi.getValue(param)));
                }
                root.addChild(node);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - history - save indicators");
        }
        return root;
    }

    /**
     * Returns a new list in its own order; a failure part way through is reported and returns the
     * indicators loaded up to that point.
     */
    public IndicatorList fromElement(XmlNode root) {
        IndicatorList list = new IndicatorList();
        try {
            ParamStore store = ParamStore.getInstance();
            IndicatorRegistry registry = IndicatorRegistry.getInstance();
            for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String id = node.getAttribute("id");
                AbstractIndicator indicator = registry.newIndicator(id);
                // One unknown indicator id makes the whole load return null rather than a shorter
                // list.
                if (indicator == null) {
                    return null;
                } else {
                    ParamsIndicator chart = new ParamsIndicator(indicator);
                    for (XmlNode sub : (Vector<XmlNode>) node.getChildren()) {
                        Param param = store.loadParam(sub);
                        Value value = store.loadValue(sub);
                        // Parameter and value come from the same child node, read by two separate
                        // ParamStore calls.
                        chart.setValue(param, value);
                    }
                    list.add(chart);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - history - load indicators");
        }
        return list;
    }

}
