/*
 * Binary search over an IntList taken as ascending; returns the key's index or, depending on
 * SearchMode, a neighbouring index.
 */
package CVS.util;

import CVS.collections.IntList;

public class SortedSearch {

    public static int findIndex(IntList list, SearchMode mode, int key)
    {
        if (list == null) return -1;
        int lo = 0;
        int hi = list.size() - 1;
        while (lo <= hi) {
            // Key is in a[lo..hi] or not present.
            int mid = lo + hi >> 1;
            int midInt = list.get(mid);
            if (midInt == key) {
                return mid;
            } else if (midInt < key) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        
        // On a miss the loop ends with hi = lo - 1, so hi is the last element below the key (-1 if
        // none) and lo the first above it; key 5 in [2,4,7] ends with hi 1, lo 2.
        if (mode == SearchMode.CLOSEST_LOWER_IF_NOT_FOUND) {
            return hi;
            
        } else if (mode == SearchMode.CLOSEST_HIGHER_IF_NOT_FOUND) {
            if (lo == list.size()) {
                return -1;
            } else {
                return lo;                    
            }
        } 
        
        return -1;
    }
}
