/*
 * Orders monitor tree rows through a list of column sort keys, taking the first key that gives a
 * non-zero result. compareRows puts position groups ahead of leaves and orders groups, and
 * otherwise compares the rows' cell values for the column by type. The keys start as order number
 * then quantity, both descending. setSortOrder replaces them with up to three caller-chosen keys,
 * or with contract then order number ascending if none are usable.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.Contract;
import CVS.contract.ContractComparator;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.TreeNode2;
import CVS.order.columns.OrderColumn;
import CVS.orderentry2.Timestamp2;
import CVS.util.ErrorReporter;

import java.util.ArrayList;

/**
 * Utility class for row based comparison
 */
public class RowComparator implements PositionComparator{
    public static final SortOrder3 ASC_ORDER = SortOrder3.ASCENDING;
    public static final SortOrder3 DESC_ORDER = SortOrder3.DESCENDING;
    
    /**
     * Raw list of SortKey entries in priority order; index 0 is the primary key.
     */
    private ArrayList sortKeys;

    /** The comparator used for comparing the contract values.
     */
    private ContractComparator valueComparator = new ContractComparator();

    /**
     * Constructor
     */
    public RowComparator(){        
    	sortKeys = new ArrayList<>();
        SortKey key = new SortKey(this, OrderColumn.ORDER_NR, DESC_ORDER);
        sortKeys.add(key);
        key = new SortKey(this, OrderColumn.QUANTITY, DESC_ORDER);
        sortKeys.add(key);
    }

    /**
     * Compares two rows by the configured sort keys
     * @see java.util.Comparator
     */
    @Override
    public int compare(Object obj1, Object obj2){
        // With no keys the result stays 0, so every pair compares as equal.
        int keyIndex = 0;
        int result = 0;
        for(keyIndex=0; keyIndex<sortKeys.size(); keyIndex++){
        	SortKey keyObj = (SortKey)sortKeys.get(keyIndex);
        	if(keyObj != null){
        		OrderColumn column = keyObj.getColumn();
            	SortOrder3 order = keyObj.getOrder();
            	result = 0;
            	try{
            		// Only tree nodes are compared; otherwise the key counts as a tie. A failure,
            		// such as a second object that cannot be cast, is reported and also treated as
            		// a tie, so the next key decides.
            		if((obj1 instanceof TreeNode2)){
            			result = compareRows(column, order, (TreeNode2) obj1, (TreeNode2) obj2);
            		}
            	}catch(Throwable t){
            		ErrorReporter.report(t, getClass());
            	}
            	if(result != 0){
            		break;
            	}
        	}
        }
        return result;
    }
  
   
    /**
     * Compares two rows according to the given column.
     */
    private int compareRows(OrderColumn column, SortOrder3 order, TreeNode2 opd1, TreeNode2 opd2){
    	//position groups always come before the leafs
    	if(opd1 instanceof PositionGroup && opd2.isLeaf()){
    		return -1;
    	}
    	if(opd2 instanceof PositionGroup && opd1.isLeaf()){
    		return +1;
    	}
    	//the position group always comes before the orders group
    	if(opd1 instanceof PositionGroup && opd2 instanceof OrdersGroup){
    		return -1;
    	}
    	if(opd2 instanceof PositionGroup && opd1 instanceof OrdersGroup){
    		return +1;
    	}
    	// The group checks above return before the direction is applied, so groups lead in both
    	// ascending and descending order.
    	Object comparedValue1 = opd1.getCellValue(column);
    	Object comparedValue2 = opd2.getCellValue(column);
    	int result = 0;
    	// Nulls count as smaller, so after the negation below they come first ascending and last
    	// descending.
    	if(comparedValue1 == null && comparedValue2 == null){
    		result = 0;
    	}else if(comparedValue1 == null){
    		result = -1;
    	}else if(comparedValue2 == null){
    		result = 1;
    	}else{
    		result = compareValues(comparedValue1, comparedValue2);
    	}
    	// Values 3 and 7 give -1 ascending and +1 descending.
    	return order == SortOrder3.ASCENDING
    			? result : -result;
    }
    
    /**
     * Gets the result of the comparison between a two objects.
     * 
     * @param comparedVal1 the first of the compared objects.
     * @param comparedVal2 the second of the compared objects.
     * @return The comparison result.
     */
    private int compareValues(Object comparedVal1, Object comparedVal2) {
        // Both values must be the same kind; a Number against a String falls through to the string
        // comparison.
        if ((comparedVal1 instanceof Contract) && 
                (comparedVal2 instanceof Contract)) {
            return compareTimes((Contract) comparedVal1, (Contract) comparedVal2);
        }
        if ((comparedVal1 instanceof Number) && 
                (comparedVal2 instanceof Number)) {
            return compareNumbers((Number) comparedVal1, (Number) comparedVal2);
        }
        if ((comparedVal1 instanceof Timestamp2) && 
                (comparedVal2 instanceof Timestamp2)) {
            return compareDurations((Timestamp2) comparedVal1, (Timestamp2) comparedVal2);
        }
        // The comparison is by character, so numbers held as text sort "10" before "9".
        return compareStrings(String.valueOf(comparedVal1), String.valueOf(comparedVal2));
    }
    
    private int compareTimes(Contract opd1, Contract opd2) {
        return valueComparator.compareContracts(opd1, opd2);
    }

    private int compareNumbers(Number opd1, Number opd2) {
        // Mixed numeric types compare by double value, so Integer 2 against Double 2.5 gives -1.
        return Double.compare(opd1.doubleValue(), opd2.doubleValue());
    }    

    private int compareStrings(String opd1, String opd2) {
        return opd1.compareTo(opd2);
    }
    
    private int compareDurations(Timestamp2 opd1, Timestamp2 opd2) {
        // Only the sign of the millisecond difference is returned, so 1500 against 1000 gives 1.
        long delta = opd1.getMillis() - opd2.getMillis();
        return delta < 0L ? -1 : (delta > 0L ? 1 : 0);
    }
    

    public void setSortOrder(OrderColumn col1, SortOrder3 order1, OrderColumn col2, 
    		SortOrder3 order2, OrderColumn col3, SortOrder3 order3) {
    	// A pair is kept only when its column is non-null and its order is ascending or
    	// descending; kept keys stay in argument order.
    	sortKeys.clear();
    	if(col1 != null && (order1 == SortOrder3.ASCENDING || order1 == SortOrder3.DESCENDING)){
    		SortKey key = new SortKey(this, col1, order1);
    		sortKeys.add(key);
    	}
    	if(col2 != null && (order2 == SortOrder3.ASCENDING || order2 == SortOrder3.DESCENDING)){
    		SortKey key = new SortKey(this, col2, order2);
    		sortKeys.add(key);
    	}
    	if(col3 != null && (order3 == SortOrder3.ASCENDING || order3 == SortOrder3.DESCENDING)){
    		SortKey key = new SortKey(this, col3, order3);
    		sortKeys.add(key);
    	}
    	// Fallback keys, so the list is never empty after this call.
    	if(sortKeys.size() == 0){
    		SortKey key = new SortKey(this, OrderColumn.CONTRACT, ASC_ORDER);
            sortKeys.add(key);
            key = new SortKey(this, OrderColumn.ORDER_NR, ASC_ORDER);
            sortKeys.add(key);
    	}
    }
    
    public void setSortOrderByName(String name1, SortOrder3 order1, String name2, SortOrder3 order2, 
    		String name3, SortOrder3 order3){
    	// A label that fromLabel resolves to null drops its key under the same checks.
    	setSortOrder(OrderColumn.fromLabel(name1), order1, OrderColumn.fromLabel(name2), order2, 
    			OrderColumn.fromLabel(name3), order3);
    }
    
    /**
     * Checks that the sort keys contain at least once one of the provided columns
     */
    public boolean containsColumn(OrderColumn... columns){
    	// Columns are matched by identity; with no arguments the result is false.
    	for(int i=0; i<this.sortKeys.size(); i++){
    		SortKey key = (SortKey)sortKeys.get(i);
    		if(key != null){
    			for(int j=0; j<columns.length; j++){
    				if(key.getColumn() == columns[j]){
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
}
