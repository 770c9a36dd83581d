/*
 * Precomputes the knob x positions for the switch's slide animation and serves the current one to
 * the painter. The constructor hooks a TimerStarter onto the button; on each action it marks the
 * model running and schedules an AnimationTask. That task advances the shared frameIndex and
 * repaints, and SwitchUI.paint reads getFrame while isRunning is true. computeFrames must have
 * run, as SwitchUI.updateSizes does, before frames are read.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class AnimationModel extends LifecycleObject{
    private final TimerStarter timerStarter;
    final List forwardFrames;
    private final List backwardFrames;
    final SwitchUI ui;
    AnimationTask animationTask;
    final AtomicBoolean running;
    final AtomicInteger frameIndex;
    private int frameCount;
    public AnimationModel(SwitchUI ui, int frameCount) {
        this.ui = ui;
        this.frameCount = frameCount;
        this.frameIndex = new AtomicInteger();
        this.running = new AtomicBoolean();
        forwardFrames = new ArrayList();
        backwardFrames = new ArrayList();
        timerStarter = new TimerStarter(this);
        ui.getSwitchButton().addActionListener(timerStarter);
    }
    public void computeFrames(){
        forwardFrames.clear();
        backwardFrames.clear();
        // A distance of zero or less leaves both lists empty, either through an exception caught
        // below or, at minus one, through a limit of zero.
        try {
            int x0 = ui.getOffKnobX();
            int x1 = ui.getOnKnobX();
            int dX = x1-x0;         // amount of pixels for the knob to move
            // The step count is frameCount/10, capped at the pixel distance so each step moves at
            // least one pixel. Example: frameCount 200 and a distance of 30 give 20 steps of 30/20
            // = 1 pixel, frames x0 to x0+20; since 30 % 20 is 10, x1 is appended, 22 frames in
            // all.
            int deltaX = frameCount /10;
            deltaX = dX < deltaX ? dX : deltaX;
            int d2X = dX/deltaX;     // amount of pixels to move on each step
            List forward =
                    IntStream.iterate(x0, x -> x+d2X)
                        .limit(deltaX +1)
                        .boxed()
                        .collect( Collectors.toList());
            if(dX%deltaX!=0){
                forward.add(x1);
            }
            forwardFrames.addAll(forward);
            // The backward list is the forward list reversed, so both lists have the same size and
            // one frameIndex serves either direction.
            for(int i = forward.size()-1; i > -1; i--){
                backwardFrames.add(forwardFrames.get(i));
            }
        } catch (Throwable e1) {
            ErrorReporter.report(e1, getClass(), "AnimationModel - determineTransitionProgression()");
        }
    }
    public int getFrame(boolean forward){
        int index = frameIndex.get();
        if(forward){
            return (int) forwardFrames.get(index);
        }
        return (int) backwardFrames.get(index);
    }

    /**
     * Knob x for the current frame; the name the text switch uses for getFrame.
     */
    public int getKnobX(boolean forward){
        return getFrame(forward);
    }

    /**
     * Recomputes the frames after the knob positions changed.
     */
    public void reset(){
        computeFrames();
    }

    public boolean isRunning() {
        return running.get();
    }
}
