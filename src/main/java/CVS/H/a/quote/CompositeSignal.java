/*
 * Combines several progress sources into one. Each registered source gets this object as a
 * listener, and every progress event from any of them recomputes the mean progress of all sources
 * and forwards it to this object's own listeners. A finish event is forwarded only when every
 * source's isRunning() reports true. addSignal and removeSignal keep both sides of the
 * registration in step, and release detaches from each remaining source before freeing the lists.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.ProgressListener;
import CVS.algo.ProgressSource;
import CVS.collections.ObjectList;

public class CompositeSignal extends LifecycleObject implements ProgressSource, ProgressListener{


    /**
     * Downstream listeners, notified with the averaged value and on completion.
     */
    private ObjectList listeners;
    /**
     * Upstream sources whose progress is averaged; each has this object registered as its
     * listener.
     */
    private ObjectList signals;
    private float value;
    /**
     * Set by onFinished to the AND of every source's isRunning(), and returned by isRunning().
     */
    private boolean ready;

    //*****************************************************************************************************************
    public CompositeSignal(){
        this.listeners = new ObjectList( 1);
        this.signals = new ObjectList( 1);
        this.value = 0;
        this.ready = false;
    }

    //*****************************************************************************************************************
    @Override
    public void release(){
        if( isReleased2() ){
            return;
        }
        // Unregisters from each source first, so none calls back into this object after its lists
        // are released.
        for( int k = 0; k < this.signals.size(); k++){
            ProgressSource source = (ProgressSource)this.signals.get( k);
            source.removeListener( this);
        }
        this.signals.release();
        this.listeners.release();
        super.release();
    }


    //*****************************************************************************************************************
    @Override
    public float getProgress() {
        return this.value;
    }

    //*****************************************************************************************************************
    @Override
    public boolean isRunning() {
        return this.ready;
    }

    //*****************************************************************************************************************
    @Override
    public void addListener( ProgressListener listener) {
        this.listeners.add( listener);
    }

    //*****************************************************************************************************************
    @Override
    public void removeListener( ProgressListener listener) {
        this.listeners.removeIdentity( listener);
    }


    //*****************************************************************************************************************
    public void addSignal( ProgressSource source){
        // The source joins the list before subscribing, so a callback right after subscription
        // already counts it in the average.
        this.signals.add( source);
        source.addListener( this);
    }

    //*****************************************************************************************************************
    public void removeSignal( ProgressSource source){
        // Unsubscribes before removing, so the source stops calling back before it leaves the
        // average.
        source.removeListener( this);
        this.signals.removeIdentity( source);
    }


    //*****************************************************************************************************************
    @Override
    public void onProgress( float value) {
        // The incoming value is ignored and progress is recomputed from all sources, so the result
        // never depends on which source fired; for example, sources at 0.2 and 0.6 give
        // (0.2+0.6)/2 = 0.4.
        synchronized( this.signals){
            float sum = 0;
            for( int k = 0; k < this.signals.size(); k++){
                ProgressSource source = (ProgressSource)this.signals.get( k);
                sum += source.getProgress();
            }
            this.value = sum/this.signals.size();
        }
        for( int i = 0; i < this.listeners.size(); i++){
            ProgressListener listener = (ProgressListener)this.listeners.get( i);
            listener.onProgress( this.value);
        }
    }

    //*****************************************************************************************************************
    @Override
    public void onFinished(){
        // Starts true, so with no sources the composite counts as ready and its listeners are
        // notified.
        boolean ready = true;
        synchronized( this.signals){
            for( int k = 0; k < this.signals.size(); k++){
                ProgressSource source = (ProgressSource)this.signals.get( k);
                ready = ready && source.isRunning();
            }
            this.ready = ready;
        }
        // Uses the result computed under the lock; while any source reports false no event is
        // sent, and a later onFinished re-checks.
        if( ready ){
            for( int i = 0; i < this.listeners.size(); i++){
                ProgressListener listener = (ProgressListener)this.listeners.get( i);
                listener.onFinished();
            }
        }
    }

}
