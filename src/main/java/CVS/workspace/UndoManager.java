/*
 * Keeps a process-wide undo history as two stacks of UndoEntry pairs. addUndoable pushes a new
 * pair or merges it into the previous one, clears the redo stack and notifies listeners. undo and
 * redo move an entry between the stacks, executing one side and swapping the pair so the other
 * side is ready for the reverse step. A block counter and an executing flag make addUndoable
 * discard new pairs while blocked or while an undo or redo runs. shutdown releases every stored
 * Undoable and drops the singleton.
 */
package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.collections.ObjectStack;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.M.undo.UndoLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class UndoManager
{
    private ObjectList listeners;

    private ObjectStack undoStack;
    private ObjectStack redoStack;
    /**
     * Most recently added entry and the only merge target. It is reset to null after undo or redo,
     * so later additions never merge into an entry that has moved between stacks.
     */
    private UndoEntry lastEntry;

    /**
     * Set by disposeAll so that a second disposal does nothing.
     */
    private boolean disposed;

    private static volatile UndoManager instance = null;

    public static UndoManager getInstance()
    {
        return ensureInstance();
    }

    /**
     * After this call the next getInstance builds a fresh, empty manager.
     */
    public static void shutdown()
    {
        if (instance == null)
            return;
        synchronized (UndoManager.class)
        {
            if (instance != null)
            {
                instance.disposeAll();
                instance = null;
            }
        }
    }

    public static UndoManager ensureInstance()
    {
        if (instance == null)
        {
            synchronized (UndoManager.class)
            {
                if (instance == null)
                    instance = new UndoManager();
            }
        }
        return instance;
    }

    private UndoManager()
    {
        listeners = new ObjectList(1);

        undoStack = new ObjectStack();
        redoStack = new ObjectStack(1);
        lastEntry = null;

        blockCounter = new AtomicInteger(0);
    }

    private void disposeAll()
    {
        if (disposed)
            return;
        disposed = true;

        // Each stacked entry owns both of its Undoables, so both are released before the stack is
        // destroyed.
        synchronized (redoStack)
        {
            while (redoStack.size() > 0)
            {
                UndoEntry entry = (UndoEntry)redoStack.pop();
                entry.getUndo().release();
                entry.getRedo().release();
            }
            redoStack.destroy();
        }

        synchronized (undoStack)
        {
            while (undoStack.size() > 0)
            {
                UndoEntry entry = (UndoEntry)undoStack.pop();
                entry.getUndo().release();
                entry.getRedo().release();
            }
            undoStack.destroy();
        }

        listeners.release();
        lastEntry = null;
    }

    /**
     * The new listener gets the current undo/redo state at once, instead of waiting for the next
     * change.
     */
    public void addStateListener(UndoStateListener listener)
    {
        listeners.add(listener);
        boolean canUndo = canUndo();
        boolean canRedo = canRedo();
        listener.setUndoEnabled(canUndo);
        listener.setRedoEnabled(canRedo);
    }

    public void removeStateListener(UndoStateListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * The two states are computed once and sent to every listener.
     */
    private void notifyListeners()
    {
        boolean canUndo = canUndo();
        boolean canRedo = canRedo();
        for (int i = 0; i < listeners.size(); i++)
        {
            UndoStateListener listener = (UndoStateListener)this.listeners.get(i);
            listener.setUndoEnabled(canUndo);
            listener.setRedoEnabled(canRedo);
        }
    }


    public boolean canUndo()
    {
        return undoStack.size() > 0;
    }

    public boolean canRedo()
    {
        return redoStack.size() > 0;
    }


    /**
     * True only while an undoable runs inside undo or redo. addUndoable checks it so that changes
     * caused by the replay are not recorded.
     */
    private boolean executing = false;

    public void undo()
    {
        // An empty pop yields null, which makes undo a no-op.
        UndoEntry entry = (UndoEntry)undoStack.pop();
        if (entry == null)
            return;

        executing = true;
        entry.getUndo().execute();
        executing = false;

        UndoLogger.log("UNDO:" + entry.getUndo().toString());
        UndoLogger.log("---------------------------------");

        // Swaps the sides: the new redo entry's undo is the old redo action. Redo runs that action
        // and swaps the sides back when it pushes to the undo stack.
        UndoEntry redo = new UndoEntry(this, entry.getRedo(), entry.getUndo());
        redoStack.push(redo);
        lastEntry = null;

        notifyListeners();
    }

    public void redo()
    {
        UndoEntry entry = (UndoEntry)redoStack.pop();
        if (entry == null)
            return;

        executing = true;
        entry.getUndo().execute();
        executing = false;

        UndoLogger.log("REDO:" + entry.getUndo().toString());
        UndoLogger.log("---------------------------------");

        // Swaps the sides back so that the entry on the undo stack again has the original undo
        // action first.
        UndoEntry undo = new UndoEntry(this, entry.getRedo(), entry.getUndo());
        undoStack.push(undo);
        lastEntry = null;

        notifyListeners();
    }

    public boolean isExecuting()
    {
        return executing;
    }

    private AtomicInteger blockCounter;

    // true while no block is active and no undo/redo is running
    public boolean isBlocked()
    {
        return blockCounter.get() == 0 && !executing;
    }

    public void block()
    {
        // Blocks nest: each block needs one unblock before additions are recorded again.
        UndoLogger.log("BLOCK counter= " + blockCounter.incrementAndGet());
    }

    public void unblock()
    {
        // An unbalanced unblock clamps the counter to 0 and sends an exception to ErrorReporter so
        // the report has a stack trace.
        if (blockCounter.decrementAndGet() < 0)
        {
            UndoLogger.log("---------- THE BLOCK COUNTER IS NEGATIVE. THE VALUE WILL BE SET TO 0. ----------");
            blockCounter.set(0);
            try
            {
                throw new Exception("UNDO - The block variable value is negative something is not correct. Probably the undo/redo operations will not work correctly.");
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass());
            }
        }
        UndoLogger.log("UNBLOCK counter= " + blockCounter);
    }

    public void addUndoable(Undoable undo, Undoable redo)
    {
        // Discarded pairs are released here because the manager takes ownership of whatever is
        // passed in.
        if (blockCounter.get() != 0 || executing)
        {
            undo.release();
            redo.release();
            return;
        }

        synchronized (undoStack)
        {
            // lastEntry is non-null only when the previous call was an addition, so the redo stack
            // is already empty here and the early return below skips nothing.
            if (lastEntry != null && canMerge(lastEntry.getUndo(), lastEntry.getRedo(), undo, redo))
            {
                UndoLogger.log("MERGE:");
                UndoLogger.log("[.]UNDO:" + undo.toString());
                UndoLogger.log("[.]REDO:" + redo.toString());
                UndoLogger.log(" v ");
                UndoLogger.log("[.]UNDO:" + lastEntry.getUndo().toString());
                UndoLogger.log("[.]REDO:" + redo.toString());
                UndoLogger.log("---------------------------------");

                // The merged entry keeps the earliest undo and the newest redo. The superseded
                // redo and the absorbed undo are released.
                lastEntry.getRedo().release();
                lastEntry.setRedo(redo);
                undo.release();
                return;
            }

            lastEntry = new UndoEntry(this, undo, redo);
            undoStack.push(lastEntry);

            // Caps the history. Example: at 100 entries, the 60 newest are popped into tmp in
            // reverse order and the remaining 40 oldest are released. Popping tmp then pushes the
            // 60 back in their original order.
            if (undoStack.size() == 100)
            {
                try
                {
                    int max = 60;
                    ObjectStack tmp = new ObjectStack(max);
                    for (int i = 0; undoStack.size() > 0 && i < max; i++)
                        tmp.push((UndoEntry)undoStack.pop());
                    while (undoStack.size() > 0)
                    {
                        UndoEntry entry = (UndoEntry)undoStack.pop();
                        entry.getUndo().release();
                        entry.getRedo().release();
                    }
                    undoStack.clear();
                    while (tmp.size() > 0)
                    {
                        UndoEntry entry = (UndoEntry)tmp.pop();
                        undoStack.push(entry);
                    }
                    tmp.destroy();

                    UndoLogger.log("LIMIT:");
                    UndoLogger.log("[.]UNDO: Resized from 100 to " + undoStack.size());
                }
                catch (Throwable e)
                {
                    ErrorReporter.report(e, getClass(), "UNDO - resize the UNDO stack");
                }
            }
        }

        UndoLogger.log("POST:");
        UndoLogger.log("[.]UNDO:" + undo.toString());
        UndoLogger.log("[.]REDO:" + redo.toString());
        UndoLogger.log("---------------------------------");

        // A new action invalidates every redo step, so each pending redo entry is released.
        synchronized (redoStack)
        {
            if (redoStack.size() > 0)
                UndoLogger.log("CLEAR REDO size= " + redoStack.size());
            while (redoStack.size() > 0)
            {
                UndoEntry entry = (UndoEntry)redoStack.pop();
                entry.getUndo().release();
                entry.getRedo().release();
            }
        }

        notifyListeners();
    }

    /**
     * Only pairs whose undo sides are both mergeable can merge, and the earlier undo's merge
     * method decides.
     */
    private boolean canMerge(Undoable undo1, Undoable redo1, Undoable undo2, Undoable redo2)
    {
        if (undo1 instanceof MergeableUndoable && undo2 instanceof MergeableUndoable)
            return ((MergeableUndoable)undo1).merge((MergeableUndoable)undo2);
        return false;
    }

    /**
     * Null tasks are ignored, and others run in the named "UNDO-SAVE" context.
     */
    public void registerUndoSaveAction(RunnableTask task)
    {
        if (task != null)
            ContextRegistry.getOrCreateInstance().getContext("UNDO-SAVE").submit(task);
    }

    public void registerUndoAction(RunnableTask task)
    {
        // Null tasks are ignored, and others run in the named "UNDO" context.
        if (task != null)
            ContextRegistry.getOrCreateInstance().getContext("UNDO").submit(task);
    }
}
