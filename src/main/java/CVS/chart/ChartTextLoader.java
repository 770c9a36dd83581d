/*
 * Supplies the title text for a chart to a SlotTitle. When no text is held, it starts a
 * TextLoadTask on the default context and returns null until setText stores the result. setText
 * also clears the task and invalidates the host, so the next paint asks again and gets the stored
 * text.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ContextRegistry;

import java.util.Objects;

class ChartTextLoader extends LifecycleObject {
    private SeriesDescriptor chart;
    private String pendingText;
    /**
     * Volatile because it is polled by the wait loop in fetchText while another thread may clear
     * it through setText.
     */
    private volatile TextLoadTask loadTask;

    final SlotTitle owner;
    
    ChartTextLoader(SlotTitle owner) {
        this.owner = Objects.requireNonNull(owner);
    }
    
    void setText(String text) {
        pendingText = text;
        loadTask = null;
        owner.host.getOwner().invalidate();
    }
    
    public String fetchText(SeriesDescriptor dataFile)
    {
        // When a different chart is requested, the old result is dropped after waiting in 100 ms
        // steps until loadTask is cleared. An interrupt ends the wait early.
        if (chart != dataFile) {
            // Wait for the running load task to finish
            while (loadTask != null) {
                try {
                    Thread.sleep(100);
                } catch (Throwable e) {
                  break;
                }
            }
            
            loadTask = null;
            pendingText = null;
        }
        
        this.chart = dataFile;
        
        if (pendingText != null) {
            return pendingText;
        } else if (loadTask == null) {
            loadTask = new TextLoadTask(this, dataFile);
            ContextRegistry.getOrCreateInstance().getDefaultContext().execute(loadTask);
            return null;
        } else {
            return null;
        }
    }
}
