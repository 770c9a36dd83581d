package CVS.util;

import CVS.collections.ObjectStack;

/** Pool for string builders.
 *
 */
public class StringBuilderPool {

    private static ObjectStack pool = new ObjectStack();

    /** Borrow a string builder.
     */
    public static StringBuilder borrow()
    {
        // A null pop means nothing has been recycled, so a new builder is made.
        StringBuilder sb = (StringBuilder) pool.pop();
        if (sb == null) {
            sb = new StringBuilder();
        }
        return sb;
    }

    public static StringBuilder acquire()
    {
        return borrow();
    }

    public static void release(StringBuilder sb)
    {
        recycle(sb);
    }

    /** Recycling a string builder object.
     */
    public static void recycle(StringBuilder sb)
    {
        // Cleared so that borrow always hands out an empty builder. The caller must not use sb
        // after recycling it.
        sb.setLength(0);

        // Avoid a memory burst
        if (sb.capacity() > 100_000) {
            // After setLength(0), trimToSize drops a buffer larger than 100,000 chars.
            sb.trimToSize();
        }
        
        int size = pool.size();
        
        // Not more than 100 instances
        if (size < 100) {
            pool.push(sb);
        }
    }
    
    /** Clear the pool of recycled builder instances.
     */
    static void clearPool()
    {
        pool.clear();
    }
}
