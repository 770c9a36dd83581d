package CVS.util;

import CVS.collections.ObjectList;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/** Utility for sorting vectors.
 *
 *  The methods are synchronized on the parameter (typically a CVSVector instance).
 *  This avoids possible conflicts with operations in other threads.
 *
 * A quicksort is used, or a merge sort when the data looks already sorted.
 */
public class Sorter {

   /**
    * Only used to pick quicksort pivots; seeded from the clock, so the order of equal elements can
    * differ between runs.
    */
   private static Random random = new Random(System.currentTimeMillis());

    /** Return true if the sampled pairs of the list are in order,
     * false otherwise.
     */
    public static boolean isSorted(ObjectList list, ObjectComparator c)
    {
        if (list == null) return false;
        return isSortedArray(list.getElements(), list.size(), c);
    }
 
    /** Return true if the sampled pairs of the vector are in order,
     * false otherwise.
     */
    public static boolean isSorted(Vector vector, ObjectComparator c)
    {
        if (vector == null) return false;
        return isSortedArray(vector.toArray(), vector.size(), c);
    }

    /**
     * Checks only sampled adjacent pairs; for example, size 100 gives a step of 16 and checks 7
     * pairs. A true result only chooses merge sort, which still sorts fully. Size 7 or less checks
     * every pair.
     */
    private static boolean isSortedArray(Object[] array, int size, ObjectComparator c)
    {
        int stepSize = Math.max(1, (size - 1) / 6);
        for (int i = 0; i < size - 1; i += stepSize) {
            if (c.compare(array[i], array[i + 1]) > 0) {
                return false;
            }
        }
        return true;
    }

    /** Sort a vector of items having a valid toString() method,
     * based on the alphabetical order of that representation.
     */
    public static void sort(ObjectList vector)
    {
        sort(vector, new ToStringComparator());
    }

    /** Sort the vector.
     */
    public static void sort(ObjectList vector, ObjectComparator c)
    {
        // A null comparator leaves the list unchanged. A null list throws NullPointerException at
        // synchronized, which is caught and reported.
        if (c == null) return;

        try {
            synchronized (vector) {
                sortCvsVector(vector, c);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, Sorter.class, "sort CVSVector");
        }
    }

    /** Sort a vector of items having a valid toString() method,
     * based on the alphabetical order of that representation.
     */
    public static void sort(Vector vector)
    {
        sort(vector, new ToStringComparator());
    }

    /** Sort the vector.
     */
    public static void sort(Vector vector, ObjectComparator c)
    {
        if (c == null) return;

        try {
            synchronized (vector) {
                sortJavaVector(vector, c);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, Sorter.class, "sort Vector");
        }
    }

    private static void sortCvsVector(ObjectList vector, ObjectComparator c)
    {
        if (isSorted(vector, c)) {
            mergeSortCvsVector(vector, c);
            return;
        }
        
        // Not sorted: use the quicksort.
        quickSort(vector.getElements(), c, 0, vector.size() - 1);
    }
      
    private static void sortJavaVector(Vector vector, ObjectComparator c)
    {
        if (isSorted(vector, c)) {
            mergeSortVector(vector, c);
            return;
        }

        // Not sorted: use the quicksort.
        Object[] array = vector.toArray();
        // toArray gives a separate array, so the sorted result is copied back element by element.
        int len = vector.size();
        quickSort(array, c, 0, vector.size() - 1);

        // Copy the sorted data back into the vector.
        for (int i = 0; i < len; i++) {
            vector.set(i, array[i]);
            array[i] = null;
        }
    }

    private static void quickSort(Object[] a, ObjectComparator c, int l, int u)
    {
        if (l >= u) return;
        // Ranges of at most 7 elements are sorted by pairwise exchange instead of being
        // partitioned.
        if (u - l < 7) {
            for (int i = l; i <= u; i++) {
                for (int j = i + 1; j <= u; j++) {
                    if (c.compare(a[i], a[j]) > 0) {
                        swap(a, i, j);
                    }
                }
            }
            return;
        }

        // Random pivot, moved to the first position.
        int n = random.nextInt(u - l) + l;
        if (n > l) {
            swap(a, n, l);
        }

        // After the loop, a[l+1..m] are all less than the pivot. The final swap puts the pivot at
        // m, with everything left of it smaller.
        int m = l;
        for (int i = l + 1; i <= u; i++) {
            if (c.compare(a[i], a[l]) < 0) {
                m++;
                swap(a, m, i);
            }
        }

        if (m > l) {
            swap(a, m, l);
        }

        // Skip the elements equal to the pivot on both sides.
        int equals = 0;
        // Runs equal to the pivot directly next to m are left out of both recursive calls, since
        // they are already in place.
        int i = m - 1;
        while (i >= l && c.compare(a[i], a[m]) == 0) {
            i--;
            equals++;
        }
        quickSort(a, c, l, m - equals - 1);

        equals = 0;
        i = m + 1;
        while (i <= u && c.compare(a[i], a[m]) == 0) {
            i++;
            equals++;
        }
        quickSort(a, c, m + equals + 1, u);
    }

    private static void mergeSortVector(Vector vector, ObjectComparator c)
    {
        Object[] data = vector.toArray();
        Object[] target = vector.toArray();
        int len = vector.size();
        // mergeSort sorts in target and uses data as scratch. Both start as copies of the vector.
        mergeSort(data, target, 0, len, c);
        
        // Copy the sorted data back into the vector.
        for (int i = 0; i < len; i++) {
            vector.set(i, target[i]);
            data[i] = null;
            target[i] = null;
        }
    }
    
    private static void mergeSortCvsVector(ObjectList vector, ObjectComparator c)
    {      
        Object[] data = vector.getElements();
        if (data == null) return;
        
        try {
            Object[] source = Arrays.copyOf(data, data.length);
            int len = vector.size();
            // Note the argument order: the result ends in source, and data is overwritten as
            // scratch before being refilled from source.
            mergeSort(data, source, 0, len, c);

            // Copy the sorted data back into the list elements.
            for (int i = 0; i < len; i++) {
                data[i] = source[i];
                source[i] = null;
            }
            
        } catch (Throwable t) {
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        }
    }

    /**
     * Sorts target[low, high) in place, with high exclusive. src is scratch and must cover the
     * same range.
     */
    static private void mergeSort(Object[] src, Object[] target, int low, int high, ObjectComparator c)
    {
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i = low; i < high; i++) {
                for (int j = i + 1; j < high; j++) {
                    if (c.compare(target[i], target[j]) > 0) {
                        swap(target, i, j);
                    }
                }
            }
            return;
        }

        // Recursively sort both halves of target
        int mid = (low + high) >>> 1;
        mergeSort(src, target, low, mid, c);
        mergeSort(src, target, mid, high, c);

        // If the halves are already in order, there is nothing to merge.
        if (c.compare(target[mid - 1], target[mid]) <= 0) {
            return;
        }

        // Merge sorted halves (copied to src) into target
       System.arraycopy(target, low, src, low, length);
       int p = low;
       int q = mid;
       for (int i = low; i < high; i++) {
           if (q >= high) {
               target[i] = src[p++];
           } else if (p >= mid) {
               target[i] = src[q++];
           } else if (c.compare(src[p], src[q]) <= 0) {
               target[i] = src[p++];
           } else {
               target[i] = src[q++];
           }
       }
    }

    private static void swap(Object[] array, int i, int j)
    {
        Object swap = array[i];
        array[i] = array[j];
        array[j] = swap;
    }
}
