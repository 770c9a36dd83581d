/*
 * Repeating task that reads the remote product volume file and sums its volumes into two totals
 * split by exchange code. It also values the matching USD contracts from live quotes and pushes
 * the results to every group panel. Each run reads all lines first, collecting the matching
 * ContractEntry objects per side and each distinct contract once. It then fetches top bid/ask
 * quotes for those contracts in one request. When the file cannot be opened, the task stops itself
 * through EqvPanel.stopTotalsTask.
 */
package CVS.equivalents;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.io.BufferedReader;
import java.util.StringTokenizer;

class TotalsReader extends ScheduledTask {

    final EqvPanel panel;

    TotalsReader(EqvPanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * Returns 0 for any null argument, a non-USD contract, a NaN or infinite result, or any thrown
     * error. A failed table update is printed, and the computation continues.
     */
    private double computeVolumeValue(ContractEntry cd, Contract c, QuoteModel qm) {
        if (cd == null || c == null || qm == null) {
            return 0;
        }
        try {
            if (c.getCurrency().getCurrency() != CurrencyCode.USD) {
                return 0;
            }
            UnitConverter converter = new UnitConverter();
            PriceFormatter formatter = new PriceFormatter();
            ValueTable valueTable = new ValueTable(converter, formatter);
            converter.setConversionType(cd.getUnitType());
            formatter.setCurrency(cd.getSymbol());
            char priceSymbol = c.getPriceSymbol();
            double priceScale = c.getCurrency().getAmount();
            valueTable.setScale(priceScale);
            valueTable.setType(priceSymbol);
            long as = qm.getRoundedLong("aksz");
            long bs = qm.getRoundedLong("bdsz");
            double ask = qm.getValueFor("ak");
            double bid = qm.getValueFor("bd");
            valueTable.getValue("as").setValue(as);
            valueTable.getValue("bs").setValue(bs);
            valueTable.getValue("av").setValue(ask);
            valueTable.getValue("bv").setValue(bid);
            try {
                valueTable.update();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long volume = qm.getRoundedLong("vl");
            // The converter combines the table's computed "bsv" value with the "vl" volume and the
            // price scale.
            double contractValue = converter.convert(((Double)valueTable.getValue("bsv").getValue()).doubleValue(), volume, priceScale);
            // The multiplier falls back from "ls" to "st" and then to "ps" whenever the current
            // one is NaN or zero. For example, "ls" 0 and "st" 5 with a converted value of 2.0
            // give 10.0.
            double r = qm.getValueFor("ls");
            if (Double.isNaN(r) || r == 0) {
                r = qm.getValueFor("st");
                if (Double.isNaN(r) || r == 0) {
                    r = qm.getValueFor("ps");
                }
            }

            double val = contractValue * r;
            if (Double.isNaN(val) || Double.isInfinite(val)) {
                return 0;
            }
            return val;

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public void execute() {
        try {
            BufferedReader br = panel.openVolumeFile();
            // A null reader means the source is offline, so the repeating task is unscheduled and
            // no later runs happen.
            if (br == null) {
                panel.stopTotalsTask();
                return;
            }

            String line;
            int fore = 0;
            int back = 0;
            long time = -1L;
            ContractFactory contractFactory = ContractFactory.getInstance();
            ObjectList volumeList = new ObjectList();
            ObjectList foreCds = new ObjectList();
            ObjectList backCds = new ObjectList();
            try {
            // Fields are comma separated: exchange code, an ignored field, subject code, another
            // ignored field, volume and timestamp. A bad line is reported and skipped without
            // stopping the loop.
            while ((line = br.readLine()) != null) {
                try {
                    if(line.trim().length() == 0) {
                        continue;
                    }
                    StringTokenizer tk = new StringTokenizer(line, ",");
                    String exchangeId = tk.nextToken();
                    // Only that exact exchange code counts toward the fore total; every other code
                    // goes to back.
                    boolean isFore = exchangeId.equals("CMED");
                    tk.nextToken();
                    String subjectCode = tk.nextToken();
                    ContractEntry cd = (ContractEntry) panel.equivalentsByKey.get(subjectCode);
                    String symbol = cd != null ? cd.getDisplayMonth() : null;
                    Contract c = symbol != null ? contractFactory .findContract(symbol) : null;
                    // The entry is added once per matching line, so a repeated line values it
                    // again, while volumeList keeps each contract only once. This happens before
                    // the volume fields are read, so a line that fails afterwards still
                    // contributes its entry.
                    if (c != null && c.getCurrency().getCurrency() == CurrencyCode.USD) {
                        if (isFore) {
                            foreCds.add(cd);
                        } else {
                            backCds.add(cd);
                        }
                        int idx = volumeList.indexOfEqual(c);
                        if (idx < 0) {
                            volumeList.add(c);
                        }
                    }
                    tk.nextToken();
                    String volume = tk.nextToken();
                    String timestamp = tk.nextToken();
                    // The timestamp comes from the first line whose timestamp parses, even if that
                    // line's volume is "-"; all later timestamps are ignored.
                    if (time < 0) {
                        time = EqvPanel.timestampFormat.parse(timestamp).getTime();
                    }
                    // A "-" volume adds nothing; any other value must parse as an int or the line
                    // is reported.
                    if (volume.equals("-")) {
                        continue;
                    }
                    if (isFore) {
                        fore += Integer.parseInt(volume);
                    } else {
                        back += Integer.parseInt(volume);
                    }
                } catch (Throwable ee) {
                    ErrorReporter.report(ee, getClass(), "error parsing: " + line);
                }
            }// EOF while
            } finally {
                br.close();
            }
            // Counters and the timestamp are stored before quotes are fetched, so they are kept
            // even if the valuation step afterwards throws.
            panel.foreTotals.counter = fore;
            panel.foreTotals.timestamp = time;
            panel.backTotals.counter = back;
            panel.backTotals.timestamp = time;

            ObjectListView ov = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(volumeList.getView(), BidAskMode.TOP_BID_ASK);
            NullSafeHashtable byUl = new NullSafeHashtable();
            // Quotes are indexed by underlying and looked up by the contract found again from each
            // entry's display symbol.
            for (QuoteModel qm : (Iterable<QuoteModel>) ov) {
                byUl.put(qm.getUnderlying(), qm);
            }

            double foreAmount = 0;
            for (ContractEntry cd : (Iterable<ContractEntry>) foreCds) {
                Contract c = contractFactory.findContract(cd.getDisplayMonth());
                foreAmount += computeVolumeValue(cd, c, (QuoteModel)byUl.get(c));
            }

            double backAmount = 0;
            for (ContractEntry cd : (Iterable<ContractEntry>) backCds) {
                Contract c = contractFactory.findContract(cd.getDisplayMonth());
                backAmount += computeVolumeValue(cd, c, (QuoteModel) byUl.get(c));
            }
            panel.foreTotals.ratio = foreAmount;
            panel.backTotals.ratio = backAmount;

            for (int i = 0; i < panel.panels.size(); i++) {
                DepthSummaryPanel p = (DepthSummaryPanel) panel.panels.getValueAt(i);
                String groupName = (String) panel.panels.getKey(i);
                // A group whose name contains "Europe" receives the fore totals; all others
                // receive the back totals.
                boolean isEuropean = groupName.indexOf("Europe") >= 0;
                if (isEuropean) {
                    p.updateTotals(panel.foreTotals);
                } else {
                    p.updateTotals(panel.backTotals);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Read totals task");
        }
    }
}
