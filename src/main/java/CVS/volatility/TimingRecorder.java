package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * internal helper class to record a list of named time segments 
 * and report them to a debug context
 **/
class TimingRecorder extends LifecycleObject {

    /**
     * Not synchronized. It is meant for one thread at a time.
     */
    private TimingSegment currentSegment;
    private ObjectList segments; 

    public TimingRecorder() { 
        segments = new ObjectList(2);
    }
    @Override
    public void release() { 
        if (isReleased2()) { return; } 
        segments.release();
        super.release();
    }
    /**
     * start new segment with given timing name 
     **/
    public void startSegment(String useSegmentName) { 
        // Starting a segment stops the running one, so segments follow each other back to back.
        if (currentSegment != null) { 
            currentSegment.stop();
        }
        TimingSegment segment = new TimingSegment(this, useSegmentName);
        segment.start(); 
        segments.add(segment); 
        currentSegment = segment; 
    }
    /**
     * stop the current segment 
     **/
    public void endSegment() { 
        if (currentSegment != null) { 
            currentSegment.stop();
            currentSegment = null;
        }
    }
    /**
     * internal reporter for timing recorded 
     **/
    public void report(DebugContext useContext) { 
        if (useContext == null || useContext.isEnabled() == false) { return; } 
        long totalTiming = 0l;
        for (int segmentIdx = 0; segmentIdx < segments.size(); segmentIdx++) { 
            TimingSegment segment = (TimingSegment)segments.get(segmentIdx);
            useContext.log("       "+segment.getName()+": "+segment.getElapsed()+"ms");
            totalTiming += segment.getElapsed();
        }
        useContext.log("       -------------------------");
        useContext.log("       Total: "+totalTiming+"ms");
        useContext.log("---------------------------------------------------------------");
    }

} // end of TimingRecorder
