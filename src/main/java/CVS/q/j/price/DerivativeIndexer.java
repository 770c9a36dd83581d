/*
 * Extracts distinct, sorted filter values from a list of derivative quotes whose concrete class is
 * fixed by the ProductType given at construction. Each private accessor switches on that type and
 * casts the StrikeQuote to the matching derivative class to read one of five things: a strike or
 * value, a second number, a settlement date, a code or an issuer name. The public methods walk an
 * ObjectListView once, drop duplicates and sort. They return plain arrays: numbers, settlement
 * dates as midnight DateTime values, or a two-level tree of codes with their issuers as leaves.
 * Temporary lists are released before each method returns.
 */
package CVS.q.j.price;

import CVS.LifecycleObject;
import CVS.collections.LazySortedList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;
import CVS.derivatives2.SwDerivative;
import CVS.util.CalendarClock;
import CVS.util.DateTime;

import java.util.HashSet;
import java.util.Set;

public class DerivativeIndexer extends LifecycleObject {


    public DerivativeIndexer(ProductType value) {
        type = value;
    }


    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }


        super.release();
    }




    /**
     * Reads the strike for CBB and CW quotes and getValue for SW and DW quotes; any other type
     * leaves NaN. The cast assumes every quote matches the configured type, so a quote of another
     * class throws ClassCastException.
     */
    private double valueOf(StrikeQuote value) {

        double result = Double.NaN;


        switch (type) {

            case DERIVATIVE_CBB:
                CbbDerivative option = (CbbDerivative) value;
                result = option.getStrike();
                break;
            case DERIVATIVE_CW:
                CwDerivative warrant1 = (CwDerivative) value;
                result = warrant1.getStrike();
                break;
            case DERIVATIVE_SW:
                SwDerivative warrant3 = (SwDerivative) value;
                result = warrant3.getValue();
                break;
            case DERIVATIVE_DW:
                DwDerivative warrant4 = (DwDerivative) value;
                result = warrant4.getValue();
                break;
        }


        return result;
    }




    /**
     * Only CBB quotes have a second number, taken from loadPriceRecord; for every other type each
     * quote yields NaN.
     */
    private double getSecondValue(StrikeQuote quote) {

        double value = Double.NaN;


        switch (type) {

            case DERIVATIVE_CBB:
                CbbDerivative option = (CbbDerivative) quote;
                value = option.loadPriceRecord();
                break;
        }


        return value;
    }




    /**
     * Covers six types: CBB, DW, CW, IW, SW and DL. Any other type returns null, and getOptions
     * skips such quotes.
     */
    private SettlementDate getKeyOf(StrikeQuote value) {



        SettlementDate result = null;


        switch (type) {

            case DERIVATIVE_CBB:
                CbbDerivative option = (CbbDerivative) value;
                result = option.getSettlementDate();
                break;
            case DERIVATIVE_DW:
                DwDerivative warrant0 = (DwDerivative) value;
                result = warrant0.getSettlementDate();
                break;
            case DERIVATIVE_CW:
                CwDerivative warrant1 = (CwDerivative) value;
                result = warrant1.getSettlementDate();
                break;
            case DERIVATIVE_IW:
                IwDerivative warrant2 = (IwDerivative) value;
                result = warrant2.getSettlementDate();
                break;
            case DERIVATIVE_SW:
                SwDerivative warrant3 = (SwDerivative) value;
                result = warrant3.getSettlementDate();
                break;
            case DERIVATIVE_DL:
                DlDerivative warrant5 = (DlDerivative) value;
                result = warrant5.getSettlementDate();
                break;
        }


        return result;
    }




    /**
     * Gives the code used as the top-level tree key. CW and any unlisted type give null, and
     * buildTree skips quotes whose name is null.
     */
    private String getName(StrikeQuote value) {

        String name = null;


        switch (type) {

            case DERIVATIVE_CBB:
                CbbDerivative option = (CbbDerivative) value;
                name = option.getCode();
                break;
            case DERIVATIVE_DW:
                DwDerivative warrant0 = (DwDerivative) value;
                name = warrant0.getCode();
                break;
            case DERIVATIVE_IW:
                IwDerivative warrant2 = (IwDerivative) value;
                name = warrant2.getCode();
                break;
            case DERIVATIVE_SW:
                SwDerivative warrant3 = (SwDerivative) value;
                name = warrant3.getCode();
                break;
            case DERIVATIVE_DL:
                DlDerivative warrant5 = (DlDerivative) value;
                name = warrant5.getCode();
                break;
        }


        return name;
    }







    /**
     * Gives the issuer name used as a leaf under its code. Unlisted types give null, which
     * buildTree turns into an empty leaf string.
     */
    private String getSubName(StrikeQuote value) {

        String name = null;


        switch (type) {

            case DERIVATIVE_CBB:
                CbbDerivative option = (CbbDerivative) value;
                name = option.getIssuerName();
                break;
            case DERIVATIVE_DW:
                DwDerivative warrant0 = (DwDerivative) value;
                name = warrant0.getIssuerName();
                break;
            case DERIVATIVE_IW:
                IwDerivative warrant2 = (IwDerivative) value;
                name = warrant2.getIssuerName();
                break;
            case DERIVATIVE_SW:
                SwDerivative warrant3 = (SwDerivative) value;
                name = warrant3.getIssuerName();
                break;
            case DERIVATIVE_DL:
                DlDerivative warrant5 = (DlDerivative) value;
                name = warrant5.getIssuerName();
                break;
        }


        return name;
    }







    /**
     * Collects each quote's valueOf result once in a LazySortedList ordered by DoubleComparator,
     * then copies the keys out in that list's order. For strikes 5.0, 3.0 and 5.0 the list ends
     * with two keys, 3.0 and 5.0. An empty input list gives an empty array.
     */
    public double[] getValues(ObjectListView list) {

        LazySortedList keys = new LazySortedList(list.size(),
                new DoubleComparator(this));


        for (int i = 0; i < list.size(); ++i) {

            StrikeQuote quote = (StrikeQuote) list.get(i);

            double value = valueOf(quote);
            Double key = new Double(value);

            // A key is added only when indexOf returns a negative index, so repeated values appear
            // once.
            int index = keys.indexOf(key);

            if (index < 0) {
                keys.add(key);
            } // End if.
        } // End for.


        double[] result = new double[keys.size()];

        for (int i = 0; i < keys.size(); ++i) {

            result[i] = ((Double) keys.get(i)).doubleValue();
        }


        // The temporary sorted list is released once its contents have been copied into the
        // primitive array.
        keys.release();

        return result;
    }







    /**
     * Same dedup-and-sort pass as getValues, applied to getSecondValue.
     */
    public double[] getSecondValues(ObjectListView list) {

        LazySortedList keys = new LazySortedList(list.size(),
                new DoubleComparator(this));


        for (int i = 0; i < list.size(); ++i) {

            StrikeQuote quote = (StrikeQuote) list.get(i);

            double value = getSecondValue(quote);
            Double key = new Double(value);

            int index = keys.indexOf(key);

            if (index < 0) {
                keys.add(key);
            } // End if.
        } // End for.


        double[] result = new double[keys.size()];

        for (int i = 0; i < keys.size(); ++i) {

            result[i] = ((Double) keys.get(i)).doubleValue();
        }


        keys.release();

        return result;
    }




    /**
     * Deduplicates settlement dates by their long string form, so two distinct SettlementDate
     * objects with the same string count once. The remaining dates are sorted and converted to
     * DateTime values.
     */
    public DateTime[] getOptions(ObjectListView list) {

        Set keys = new HashSet();
        ObjectList list2 = new ObjectList(list.size());

        for (int i = 0; i < list.size(); ++i) {

            StrikeQuote quote = (StrikeQuote) list.get(i);

            SettlementDate key = getKeyOf(quote);

            // A null date, from a type getKeyOf does not cover, drops the quote.
            if (key == null) {
                continue;
            }

            String key2 = key.toLongString();

            if (keys.contains(key2)) {
                continue;
            } else {
                keys.add(key2);
            }


            list2.add(key);

        }



        keys.clear();




        // KeyComparator orders by year, then month, then day, so the returned dates run from
        // earliest to latest.
        CVS.util.Sorter.sort(list2, new KeyComparator(this));



        DateTime[] result = new DateTime[list2.size()];
        for (int i = 0; i < list2.size(); ++i) {
            result[i] = toOption((SettlementDate) list2.get(i));
        }


        list2.release();
        return result;
    }




    /**
     * Sets the server calendar to midnight of the settlement day and wraps its millisecond value
     * in a DateTime. The month is passed as getMonth() minus one, so a key month of 3 is passed as
     * 2. The adjusted calendar is handed back through setServerCalendar before the value is read
     * into the result.
     */
    private DateTime toOption(SettlementDate key) {

        DateTime result = null;


        if (key != null) {

            CalendarClock clock = CalendarClock.getServerCalendar();

            clock.setDateTime(key.getYear(), key.getMonth() - 1, key.getDay(), 0, 0, 0);

            long millis = clock.getTimeInMillis();

            CalendarClock.setServerCalendar(clock);

            result = new DateTime(millis);
        }


        return result;
    }




    /**
     * Passes each stored issuer string as both LeafNode constructor arguments; an empty string
     * stands for a code without an issuer.
     */
    private LeafNode[] toChildNodes(NodeGroup group) {

        LeafNode[] result = new LeafNode[group.getItems().size()];

        for (int i = 0; i < group.getItems().size(); ++i) {

            String code = (String) group.getItems().get(i);
            result[i] = new LeafNode(code, code);
        }


        return result;
    }






    /**
     * Groups quotes by code, with issuer names as leaves, and skips quotes without a code. A
     * code:issuer pair is added only the first time it appears. Quotes (A, X), (A, Y), (A, X) and
     * (B, none) give node A with leaves X and Y and node B with one empty leaf.
     */
    public TreeNode2[] buildTree(ObjectListView list) {

        Set keys = new HashSet();
        ObjectList list2 = new ObjectList();

        for (int i = 0; i < list.size(); ++i) {

            StrikeQuote quote = (StrikeQuote) list.get(i);

            String key = getName(quote);

            if (key == null) {
                continue;
            }

            String subKey = getSubName(quote);

            // The colon-joined key is used only for deduplication; a code with no issuer dedups on
            // the code alone.
            String flatKey = key;

            if (subKey != null) {
                flatKey += ":" + subKey;
            }


            if (keys.contains(flatKey)) {
                continue;
            } else {
                keys.add(flatKey);
            }




            NodeGroup target = null;

            // Linear search for an existing group with the same code, so the work grows with the
            // number of distinct codes.
            for (int j = 0; j < list2.size(); ++j) {

                if (((NodeGroup) list2.get(j)).getKey().equals(key)) {
                    target = (NodeGroup) list2.get(j);
                    break;
                }
            }


            if (target == null) {
                target = new NodeGroup(this, key);
                list2.add(target);
            }


            if (subKey == null) {
                subKey = "";
            }

            target.getItems().add(subKey);
        }



        keys.clear();




        // Groups are sorted with Sorter's default ordering; each group's issuer list is sorted
        // only when it holds two or more entries.
        CVS.util.Sorter.sort(list2);






        for (int i = 0; i < list2.size(); ++i) {

            ObjectList subList = ((NodeGroup) list2.get(i)).getItems();

            if (subList.size() < 2) {
                continue;
            }


            CVS.util.Sorter.sort(subList);
        }






        TreeNode2[] result = new TreeNode2[list2.size()];

        for (int i = 0; i < list2.size(); ++i) {

            String key = ((NodeGroup) list2.get(i)).getKey();
            LeafNode[] children = toChildNodes(((NodeGroup) list2.get(i)));

            result[i] = new TreeNode2(key, key, children);
        }

        // The returned tree keeps only the LeafNode objects built from the strings, so each
        // group's item list can be released here.
        for (int i = 0; i < list2.size(); ++i) {
            ((NodeGroup) list2.get(i)).clear();
        }


        list2.release();
        return result;
    }



    /**
     * Chosen at construction; decides which derivative class every accessor casts each quote to.
     */
    private ProductType type;
}
