package CVS.contingency;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.WeightedLeg;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.OrderEntryBase;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Singleton that holds per-spread quantity lists keyed by a formula string and saves them to
 * spread_defaults.xml.
 */
public class SpreadDefaults extends OrderEntryBase {

    private static SpreadDefaults instance = new SpreadDefaults();
    private NullSafeHashtable formulaQuantities = new NullSafeHashtable();
    private NullSafeHashtable incrementalQuantities = new NullSafeHashtable();
    private NullSafeHashtable minQuantities = new NullSafeHashtable();
    private NullSafeHashtable timestamps = new NullSafeHashtable();

    /**
     * private
     */
    private SpreadDefaults() {
        super(1000 * 60);
    }

    public static SpreadDefaults getInstance() {
        return instance;
    }

    public void loadDefaults() {
        // All maps are cleared first, so a missing file leaves no defaults instead of stale ones.
        formulaQuantities.clear();
        incrementalQuantities.clear();
        minQuantities.clear();
        timestamps.clear();

        LoadKey loadKey = new LoadKey("spread_defaults.xml", false, true);
        XmlNode nodeRoot = ServiceLocator.getInstance().load(loadKey);
        if (nodeRoot == null) {
            return;
        }

        for (XmlNode node : (Vector<XmlNode>) nodeRoot.getChildren()) {
            String formula = node.getAttribute("formula");
            // Every node needs a numeric time attribute; a missing or malformed value throws and
            // stops loading the remaining nodes.
            long time = Long.parseLong(node.getAttribute("time"));

            String qty1 = node.getAttribute("quantities");

            if (qty1 != null) {
                // Lists are space-separated integers, e.g. "1 5 10" loads as [1, 5, 10]; a
                // non-integer token throws.
                StringTokenizer tokenizer = new StringTokenizer
                                (qty1, " ");

                ObjectList quantities = new ObjectList();
                while (tokenizer.hasMoreTokens()) {
                    quantities.add
                            (Integer.parseInt(tokenizer.nextToken()));
                }

                formulaQuantities.put(formula, quantities.getView());
            }

            qty1 = node.getAttribute("incrementalQuantities");

            if (qty1 != null) {
                StringTokenizer tokenizer = new StringTokenizer
                                (qty1, " ");

                ObjectList quantities = new ObjectList();
                while (tokenizer.hasMoreTokens()) {
                    quantities.add
                            (Integer.parseInt(tokenizer.nextToken()));
                }

                incrementalQuantities.put(formula, quantities.getView());
            }

            qty1 = node.getAttribute("minQuantities");

            if (qty1 != null) {
                StringTokenizer tokenizer = new StringTokenizer
                                (qty1, " ");

                ObjectList quantities = new ObjectList();
                while (tokenizer.hasMoreTokens()) {
                    quantities.add
                            (Integer.parseInt(tokenizer.nextToken()));
                }

                minQuantities.put(formula, quantities.getView());
            }

            timestamps.put(formula, time);
        }
    }

    @Override
    public void onUpdate() {
        XmlNode nodeRoot = new XmlNode("spreads");

        // Only formulas with a quantities entry are written; their incremental and minimum lists
        // are attached to the same node when present.
        for (Object obj : formulaQuantities.entrySet()) {
            Map.Entry e = (Map.Entry) obj;

            XmlNode node = new XmlNode("spread");

            String formula = (String) e.getKey();
            node.setAttribute("formula", formula);

            StringBuilder sb1 = StringBuilderPool.borrow();

            ObjectListView oq = (ObjectListView) e.getValue();
            for (int j = 0; j < oq.size(); j++) {
                if (j > 0) {
                    sb1.append(" ");
                }
                sb1.append(oq.get(j));
            }
            node.setAttribute("quantities", sb1.toString());

            oq = (ObjectListView) incrementalQuantities.get(formula);
            if (oq != null) {
                // The pooled builder is reused for each list and must not be touched after it is
                // recycled below.
                sb1.setLength(0);
                for (int j = 0; j < oq.size(); j++) {
                    if (j > 0) {
                        sb1.append(" ");
                    }
                    sb1.append(oq.get(j));
                }
                node.setAttribute("incrementalQuantities", sb1.toString());
            }

            oq = (ObjectListView) minQuantities.get(formula);
            if (oq != null) {
                sb1.setLength(0);
                for (int j = 0; j < oq.size(); j++) {
                    if (j > 0) {
                        sb1.append(" ");
                    }
                    sb1.append(oq.get(j));
                }
                node.setAttribute("minQuantities", sb1.toString());
            }

            // Returned to the pool only after all three lists are written.
            StringBuilderPool.recycle(sb1);

            node.setAttribute("time", String.valueOf(timestamps.get(formula)));

            nodeRoot.addChild(node);
        }

        LoadKey loadKey = new LoadKey("spread_defaults.xml", false, true);
        ServiceLocator.getInstance().save(loadKey, nodeRoot);
    }

    public ObjectListView getQuantities(Contract contract) {
        // The key is null for contracts that are not FormulaInstrument.
        String formula = buildFormulaKey(contract);
        return (ObjectListView) formulaQuantities.get(formula);
    }

    public ObjectListView getIncrementalQuantities(Contract contract) {
        String formula = buildFormulaKey(contract);
        return (ObjectListView) incrementalQuantities.get(formula);
    }

    public ObjectListView getMinQuantities(Contract contract) {
        String formula = buildFormulaKey(contract);
        return (ObjectListView) minQuantities.get(formula);
    }

    public void setQuantities(Contract contract, ObjectListView quantities) {
        String formula = buildFormulaKey(contract);

        // Each setter stamps the formula with the current time before storing the list and
        // refreshing.
        timestamps.put(formula, System.currentTimeMillis());

        formulaQuantities.put(formula, quantities);

        refreshView();
    }

    public void setIncrementalQuantities(Contract contract, ObjectListView quantities) {
        String formula = buildFormulaKey(contract);

        timestamps.put(formula, System.currentTimeMillis());

        incrementalQuantities.put(formula, quantities);

        refreshView();
    }

    public void setMinQuantities(Contract contract, ObjectListView quantities) {
        String formula = buildFormulaKey(contract);

        timestamps.put(formula, System.currentTimeMillis());

        minQuantities.put(formula, quantities);

        refreshView();
    }

    /**
     * Builds the lookup key from the weighted legs, e.g. weights 1 and 2 on A and B read as "1 * A
     * + 2 * B", while a negative second weight is written with its own sign and no plus.
     */
    private String buildFormulaKey(Contract contract) {
        String formula = null;

        if (contract instanceof FormulaInstrument) {
            FormulaInstrument fi =
                    (FormulaInstrument) contract;

            ObjectListView weightedLegs = fi.getWeightedLegs();

            ContractFactory contractFactory = ContractFactory.getInstance();

            StringBuilder sb1 = StringBuilderPool.borrow();

            WeightedLeg w2;
            for (int i = 0; i < weightedLegs.size(); i++) {
                w2 = (WeightedLeg) weightedLegs.get(i);

                // Legs are canonicalized first so the same spread yields the same key however its
                // legs were obtained.
                Contract contract1 = contractFactory.canonicalize(w2.getSecurity());

                if (i > 0) {
                    sb1.append(" ");

                    if (w2.getWeight() >= 0) {
                        sb1.append("+ ");
                    }
                }

                sb1.append(w2.getWeight() + " * " + contract1);
            }

            formula = sb1.toString();

            StringBuilderPool.recycle(sb1);
        }

        return formula;
    }
}
