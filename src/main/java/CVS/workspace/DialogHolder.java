/*
 * Static holder for one ManagedDialog. release() frees it and forgets it, while clear() only
 * forgets it.
 */
package CVS.workspace;

public class DialogHolder
{
    private static ManagedDialog dialog;
    public static void prepare()
    {
    }

    public static void clear()
    {
        dialog = null;
    }

    public static void release()
    {
        if (dialog != null)
        {
            dialog.release();
            dialog = null;
        }
    }
}
