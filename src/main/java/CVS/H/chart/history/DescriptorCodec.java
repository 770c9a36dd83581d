/*
 * Converts a run's RunInfo to and from a "descriptor" XML element, so a finished run can be stored
 * and later rebuilt. toElement writes one child element per RunInfo property, and both parameter
 * groups go through ParamStore. fromElement reads the same element names back, tolerates missing
 * children by leaving defaults, and rebuilds the instrument and chart through their factories.
 * Both directions catch every Throwable and report it, so callers get a partial element or a null
 * RunInfo instead of an exception.
 */
package CVS.H.chart.history;

import CVS.algo.RunInfo;
import CVS.algo.RunMode;
import CVS.algo.TradingId;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.util.Vector;

import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValuesSet;

/**
 * Description: descriptor element codec
 */

class DescriptorCodec {

    private static volatile DescriptorCodec instance = null;

    /**
     * Lazily creates the one shared codec with double-checked locking; the volatile field makes
     * the constructed instance visible to threads that skip the synchronized block.
     */
    public static DescriptorCodec getInstance() {
        if (instance == null) {
            synchronized (DescriptorCodec.class) {
                if (instance == null) {
                    instance = new DescriptorCodec();
                }
            }
        }
        return instance;
    }

    private DescriptorCodec() {
    }

    /**
     * Builds the element in a fixed order (identifier, type, algo fields, start, stop, account,
     * instrument, chart, then the two parameter groups); if a step throws, the children added so
     * far are still returned.
     */
    public XmlNode toElement(RunInfo info) {
        XmlNode root = new XmlNode("descriptor");
        try {
            TradingId lastId = info.getSession();
            // The session id goes into attributes: name, group as "date" and the numeric index as
            // text, e.g. index 3 is written as "3".
            XmlNode istance = new XmlNode("identifier");
            istance.setAttribute("name", lastId.name());
            istance.setAttribute("date", lastId.group());
            istance.setAttribute("index", String.valueOf(lastId.index()));
            root.addChild(istance);

            XmlNode execution = new XmlNode("type");
            // Only BACKTEST is written as "Backtest"; any other mode is written as "Realtime",
            // which fromElement maps back to REALTIME.
            execution.setText((info.getMode() == RunMode.BACKTEST) ? "Backtest" : "Realtime");
            root.addChild(execution);

            XmlNode item = new XmlNode("algo_id");
            item.setText(info.getAlgoId());
            root.addChild(item);

            XmlNode item1 = new XmlNode("algo_name");
            item1.setText(info.getAlgoName());
            root.addChild(item1);

            XmlNode item2 = new XmlNode("algo_version");
            item2.setText(info.getVersion());
            root.addChild(item2);

            XmlNode item3 = new XmlNode("algo_description");
            // The description is stored as CDATA, so fromElement reads it with getValue rather
            // than getText.
            item3.setCdata(info.getDescription());
            root.addChild(item3);

            XmlNode item4 = new XmlNode("bridge_version");
            item4.setText(info.getBridgeVersion());
            root.addChild(item4);

            XmlNode item5 = new XmlNode("start");
            // Start and stop are written with Timestamps.timestampFor and read back with
            // Timestamps.parseCompactTimestamp.
            item5.setText(Timestamps.timestampFor(info.getStartTime()));
            root.addChild(item5);

            XmlNode item6 = new XmlNode("stop");
            item6.setText(Timestamps.timestampFor(info.getStopTime()));
            root.addChild(item6);

            AccountDescription acct = info.getDescriptor();
            // The account element is produced by AccountDescription itself; fromElement looks for
            // a child named "account" to read it back.
            XmlNode item7 = AccountDescription.toXml(acct);
            root.addChild(item7);

            XmlNode item9 = new XmlNode("instrument");
            item9.setText(info.getInstrument().getName());
            root.addChild(item9);

            XmlNode item10 = new XmlNode("chart");
            // The chart keeps only the resolution code and its resolved range; fromElement
            // rebuilds the rest of the descriptor from these two values.
            item10.setAttribute("type", info.getResolution().getCode());
            item10.setAttribute("range", String.valueOf(info.getResolution().resolve()));
            root.addChild(item10);

            ParamsSet set = info.getParams();
            ValuesSet values = info.getValues();
            // The whole group is left out when the ParamsSet is null; when only the ValuesSet is
            // null, each parameter is saved with its own default value.
            if (set != null) {
                ParamStore store = ParamStore.getInstance();
                XmlNode params = new XmlNode("algo_params");
                for (int i = 0; i < set.size(); i++) {
                    Param param = set.paramAt(i);
                    params.addChild(store.toElement(param, (values != null) ? values.get(param) : param.defaultVal()));
                }
                root.addChild(params);
            }

            ParamsSet set1 = info.getAlgoParams();
            ValuesSet values1 = info.getAlgoValues();
            // Setup parameters follow the same rule as the algo parameters, under their own
            // element name.
            if (set1 != null) {
                ParamStore store = ParamStore.getInstance();
                XmlNode setup = new XmlNode("setup_params");
                for (int i = 0; i < set1.size(); i++) {
                    Param param = set1.paramAt(i);
                    setup.addChild(store.toElement(param, (values1 != null) ? values1.get(param) : param.defaultVal()));
                }
                root.addChild(setup);
            }
        } catch (Throwable t) {
            // The failure is reported and the partially filled root is still returned.
            ErrorReporter.report(t, this.getClass(), "TAG - save descriptor");
        }
        return root;
    }

    /**
     * Each missing child leaves its field at null (or 0 for times and the index); the two
     * parameter groups become empty sets, never null.
     */
    public RunInfo fromElement(XmlNode root) {
        RunInfo info = null;
        try {
            TradingId lastId = null;
            XmlNode istance = root.getChild("identifier");
            if (istance != null) {
                String name = istance.getAttribute("name");
                String date = istance.getAttribute("date");
                int index = 0;
                String attribute = istance.getAttribute("index");
                if (attribute != null) {
                    // A missing index attribute keeps 0; a non-numeric one throws, which ends the
                    // whole load with a null result.
                    index = Integer.parseInt(attribute);
                }
                lastId = new TradingId(name, date, index);
            }

            RunMode execution = null;
            XmlNode item0 = root.getChild("type");
            if (item0 != null) {
                String read = item0.getText();
                // Text other than the two exact words leaves the mode null.
                if (read.equals("Realtime")) {
                    execution = RunMode.REALTIME;
                } else if (read.equals("Backtest")) {
                    execution = RunMode.BACKTEST;
                }
            }

            String id = null;
            XmlNode item = root.getChild("algo_id");
            if (item != null) {
                id = item.getText();
            }

            String name = null;
            XmlNode item1 = root.getChild("algo_name");
            if (item1 != null) {
                name = item1.getText();
            }

            String version = null;
            XmlNode item2 = root.getChild("algo_version");
            if (item2 != null) {
                version = item2.getText();
            }

            String description = null;
            XmlNode item3 = root.getChild("algo_description");
            if (item3 != null) {
                description = item3.getValue();
            }

            String bridgeVersion = null;
            XmlNode item4 = root.getChild("bridge_version");
            if (item4 != null) {
                bridgeVersion = item4.getText();
            }

            long start = 0;
            XmlNode item5 = root.getChild("start");
            if (item5 != null) {
                // A missing start or stop element leaves the time at 0.
                start = Timestamps.parseCompactTimestamp(item5.getText());
            }

            long stop = 0;
            XmlNode item6 = root.getChild("stop");
            if (item6 != null) {
                stop = Timestamps.parseCompactTimestamp(item6.getText());
            }

            AccountDescription acct = null;
            XmlNode item7 = root.getChild("account");
            if (item7 != null) {
                acct = AccountDescription.fromXml(item7);
            }

            Contract instrument = null;
            XmlNode item9 = root.getChild("instrument");
            if (item9 != null) {
                String designation = item9.getText();
                ContractFactory factory = ContractFactory.getInstance();
                // The instrument is looked up by its stored name in ContractFactory, so the result
                // depends on what that factory knows about when loading.
                instrument = factory.findContract(designation);
            }

            ChartDescriptor resolution = null;
            XmlNode item10 = root.getChild("chart");
            if (item10 != null) {
                String type = item10.getAttribute("type");
                // A chart element without a numeric "range" attribute throws here, and the load
                // returns null.
                int range = Integer.parseInt(item10.getAttribute("range"));
                LookbackLimit coverage = ChartFactory.buildPeriod(type, range);
                // The first ChartDescriptor argument is not stored in the XML and is rebuilt as
                // null.
                resolution = new ChartDescriptor(null, type, range, coverage);
            }

            // Sets are created before the element is checked, so a descriptor without algo_params
            // still yields empty, non-null sets.
            ParamsSet set = new ParamsSet();
            ValuesSet values = new ValuesSet();
            XmlNode params = root.getChild("algo_params");
            if (params != null) {
                ParamStore store = ParamStore.getInstance();
                for (XmlNode node : (Vector<XmlNode>) params.getChildren()) {
                    // Each child node carries both the parameter definition and its value, read by
                    // two separate ParamStore calls.
                    Param param = store.loadParam(node);
                    Value value = store.loadValue(node);
                    set.add(param);
                    values.put(param, value);
                }
            }

            ParamsSet set1 = new ParamsSet();
            ValuesSet values1 = new ValuesSet();
            XmlNode setup = root.getChild("setup_params");
            if (setup != null) {
                ParamStore store = ParamStore.getInstance();
                for (XmlNode node : (Vector<XmlNode>) setup.getChildren()) {
                    Param param = store.loadParam(node);
                    Value value = store.loadValue(node);
                    set1.add(param);
                    values1.put(param, value);
                }
            }

            // RunInfo is built only after every field has been read, so any earlier exception
            // leaves info null.
            info = new RunInfo(lastId,
                    execution,
                    id, name, version, description, bridgeVersion,
                    start, stop,
                    acct, instrument, resolution,
                    set, values,
                    set1, values1);
        } catch (Throwable t) {
            // Failures are reported and the method returns null, which callers such as
            // HistoryManager use to skip the entry.
            ErrorReporter.report(t, this.getClass(), "TAG - load descriptor");
        }
        return info;
    }
}
