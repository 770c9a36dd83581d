/*
 * Static helpers for filter value sets. localize maps a value name to a message, and equalSets
 * compares two sets position by position with type-specific rules. The find and contains helpers
 * look entries up by name, key, number or settlement day. equalValues dispatches on the runtime
 * class of both sides, and each equal helper compares only the fields it reads. Two values can
 * therefore count as equal while their names or other fields differ.
 */
package CVS.q.j.price;

import CVS.derivatives2.SettlementDate;
import CVS.i18n.Messages;
import CVS.util.DateTime;

public class ValueUtil {


    /**
     * Only strikes, calls, maturity and issuers have message ids in the General group. A null,
     * empty or unlisted name yields null, which LabeledValue stores as its label.
     */
    public static String localize(String name) {

        if (name == null || name.isEmpty()) {
            return null;
        }


        switch (name) {

            case "strikes":
                return Messages.getMessage("General", "id_strikes");
            case "calls":
                return Messages.getMessage("General", "id_call_price");
            case "maturity":
                return Messages.getMessage("General", "id_maturity");
            case "issuers":
                return Messages.getMessage("General", "id_issuer");
        }


        return null;
    }







    /**
     * Sets are equal when they hold the same number of entries and each pair at the same index
     * passes equalValues. Order matters: the same values in another order compare unequal. Two
     * null sets are equal, one null set is not, and a null item array on either side makes the
     * sets unequal.
     */
    public static boolean equalSets(ValueSet source, ValueSet target) {

        if (source == target) {
            return true;
        }


        if (source == null || target == null) {
            return false;
        }


        LabeledValue[] values1 = source.getItems();
        LabeledValue[] values2 = target.getItems();

        if (values1 == null || values2 == null) {
            return false;
        }


        if (values1.length != values2.length) {
            return false;
        }


        for (int i = 0; i < values1.length; ++i) {

            LabeledValue v1 = values1[i];
            LabeledValue v2 = values2[i];


            if (!ValueUtil.equalValues(v1, v2)) {
                return false;
            }
        }


        return true;
    }




    /**
     * Values of different kinds never match. Names are not compared, so two same-kind values with
     * equal contents but different names count as equal.
     */
    private static boolean equalValues(LabeledValue source, LabeledValue target) {


        if (source == target) {
            return true;
        }


        if (source == null || target == null) {
            return false;
        }


        // Each check needs both sides to be the same kind; a mix such as a Quote against a
        // PairValue falls through to false.
        if (source instanceof Quote && target instanceof Quote) {

            return equalNumeric((Quote) source, (Quote) target);
        }


        if (source instanceof PairValue && target instanceof PairValue) {

            return equalPairs((PairValue) source, (PairValue) target);
        }


        if (source instanceof VectorValue && target instanceof VectorValue) {

            return equalVectors((VectorValue) source, (VectorValue) target);
        }


        if (source instanceof OptionArrayValue && target instanceof OptionArrayValue) {
            return equalOptionArrays((OptionArrayValue) source, (OptionArrayValue) target);
        }


        if (source instanceof TreeValue && target instanceof TreeValue) {
            return equalTrees((TreeValue) source, (TreeValue) target);
        }


        return false;
    }






    /**
     * Compares ask and bid with Double.compare, which treats two NaN values as equal and 0.0 and
     * -0.0 as different.
     */
    private static boolean equalNumeric(Quote source, Quote v2) {

        int result = Double.compare(source.getAsk(), v2.getAsk());

        if (result != 0) {
            return false;
        }


        if (Double.compare(source.getBid(), v2.getBid()) != 0) {
            return false;
        }


        return true;
    }




    /**
     * Both dates must pass equalOptions; checking second before first does not change the result.
     */
    private static boolean equalPairs(PairValue source, PairValue v2) {

        if (!ValueUtil.equalOptions(source.getSecond(), v2.getSecond())) {
            return false;
        }


        if (!ValueUtil.equalOptions(source.getFirst(), v2.getFirst())) {
            return false;
        }


        return true;
    }








    /**
     * Element-wise Double.compare, so the arrays must match in length and order. A null values
     * array on either side throws at the length check.
     */
    private static boolean equalVectors(VectorValue source, VectorValue v2) {

        double[] values1 = source.getValues();
        double[] values2 = v2.getValues();


        if (values1.length != values2.length) {
            return false;
        }


        for (int i = 0; i < values1.length; ++i) {
            int result = Double.compare(values1[i], values2[i]);

            if (result != 0) {
                return false;
            }
        }


        return true;
    }



    /**
     * Arrays must match in length and, index by index, through equalOptions, so the same dates in
     * another order compare unequal.
     */
    private static boolean equalOptionArrays(OptionArrayValue source, OptionArrayValue v2) {

        DateTime[] options1 = source.getOptions();
        DateTime[] options2 = v2.getOptions();


        if (options1.length != options2.length) {
            return false;
        }


        for (int i = 0; i < options1.length; ++i) {

            if (!ValueUtil.equalOptions(options1[i], options2[i])) {
                return false;
            }
        }


        return true;
    }






    /**
     * Node arrays must match in length and, position by position, in key and leaves; labels and
     * colors are not compared.
     */
    private static boolean equalTrees(TreeValue source, TreeValue v2) {

        TreeNode2[] nodes1 = source.getChildren();
        TreeNode2[] nodes2 = v2.getChildren();


        if (nodes1.length != nodes2.length) {
            return false;
        }


        for (int i = 0; i < nodes1.length; ++i) {

            if (!ValueUtil.equalNodes(nodes1[i], nodes2[i])) {
                return false;
            }
        }


        return true;
    }




    /**
     * Compares the two getDateString results, so two DateTime objects with the same string are
     * equal whatever else differs. Both null is equal; one null is not.
     */
    private static boolean equalOptions(DateTime source, DateTime option) {

        if (source == option) {
            return true;
        }


        if (source == null || option == null) {
            return false;
        }


        String date1 = source.getDateString();
        String date2 = option.getDateString();


        return date1.equals(date2);
    }




    private static boolean equalNodes(TreeNode2 source, TreeNode2 target) {

        if (source == target) {
            return true;
        }


        if (source == null || target == null) {
            return false;
        }


        if (!source.getKey().equals(target.getKey())) {
            return false;
        }


        LeafNode[] children1 = source.getChildren();
        LeafNode[] children2 = target.getChildren();


        // The same children array, including both null, ends the check early as equal.
        if (children1 == children2) {
            return true;
        }


        if (children1 == null || children2 == null) {
            return false;
        }


        if (children1.length != children2.length) {
            return false;
        }


        for (int i = 0; i < children1.length; ++i) {

            if (!ValueUtil.equalLeaves(children1[i], children2[i])) {
                return false;
            }
        }


        return true;
    }




    /**
     * Leaves match on key alone.
     */
    private static boolean equalLeaves(LeafNode source, LeafNode target) {


        if (source == target) {
            return true;
        }


        if (source == null || target == null) {
            return false;
        }


        return source.getKey().equals(target.getKey());
    }








    /**
     * Returns the first item whose name equals key, skipping null items. A null key never matches,
     * so the result is null.
     */
    public static LabeledValue findValue(ValueSet values, String key) {

        if (values == null) {
            return null;
        }


        LabeledValue[] items = values.getItems();

        if (items == null) {
            return null;
        }


        for (int i = 0; i < items.length; ++i) {

            if (items[i] == null) {
                continue;
            } else if (!items[i].getName().equals(key)) {
                continue;
            }


            return items[i];
        }


        return null;
    }




    /**
     * Returns null both when no item has the name and when the first item with that name is not a
     * VectorValue. A later VectorValue with the same name is never reached.
     */
    public static VectorValue findVector(ValueSet values, String key) {

        LabeledValue temp = findValue(values, key);


        if (temp == null) {
            return null;
        }


        if (temp instanceof VectorValue) {
            return (VectorValue) temp;
        }


        return null;
    }




    /**
     * Same first-match rule as findVector, for OptionArrayValue.
     */
    public static OptionArrayValue findOptionArray(ValueSet values, String key) {

        LabeledValue temp = findValue(values, key);


        if (temp == null) {
            return null;
        }


        if (temp instanceof OptionArrayValue) {
            return (OptionArrayValue) temp;
        }


        return null;
    }




    /**
     * Same first-match rule as findVector, for TreeValue.
     */
    public static TreeValue findTree(ValueSet values, String key) {

        LabeledValue temp = findValue(values, key);


        if (temp == null) {
            return null;
        }


        if (temp instanceof TreeValue) {
            return (TreeValue) temp;
        }


        return null;
    }






    /**
     * Uses Double.compare, so NaN is found in an array that contains NaN, while 0.0 does not match
     * -0.0. A null array gives false.
     */
    public static boolean containsValue(double[] values, double value) {

        if (values == null) {
            return false;
        }


        for (int i = 0; i < values.length; ++i) {

            int result = Double.compare(values[i], value);

            if (result == 0) {
                return true;
            }
        }


        return false;
    }




    /**
     * Returns true at the first DateTime whose year, month and day equal the key's. A null array
     * gives false, while a null key or null element throws.
     */
    public static boolean containsOption(DateTime[] values, SettlementDate key) {

        if (values == null) {
            return false;
        }


        int year = key.getYear();
        int month = key.getMonth();
        int day = key.getDay();


        for (int i = 0; i < values.length; ++i) {

            DateTime temp = values[i];

            if (temp.getYear() != year) {
                continue;
            } else if (temp.getMonth() != month) {
                continue;
            } else if (temp.getDay() != day) {
                continue;
            }


            return true;
        }


        return false;
    }




    /**
     * First node whose key equals the given key; null entries are skipped, and a null array gives
     * null.
     */
    public static TreeNode2 findNode(TreeNode2[] values, String key) {

        if (values == null) {
            return null;
        }


        for (int i = 0; i < values.length; ++i) {

            if (values[i] == null) {
                continue;
            } else if (!values[i].getKey().equals(key)) {
                continue;
            }


            return values[i];
        }


        return null;
    }




    /**
     * Same search as findNode, over leaves.
     */
    public static LeafNode findLeaf(LeafNode[] values, String key) {

        if (values == null) {
            return null;
        }


        for (int i = 0; i < values.length; ++i) {

            if (values[i] == null) {
                continue;
            } else if (!values[i].getKey().equals(key)) {
                continue;
            }


            return values[i];
        }


        return null;
    }

}
