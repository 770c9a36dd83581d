/*
 * Runs one animation tick: it advances the model's frame index and repaints the button. Once the
 * index reaches the last forward frame, it cancels itself, clears running and rewinds the index to
 * 0.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.util.ScheduledTask;

import java.util.Objects;

class AnimationTask extends ScheduledTask {
    final AnimationModel model;

    AnimationTask(AnimationModel model) {

        Objects.requireNonNull(model);
        this.model=model;
    }

    @Override
    public void execute() {
        if (isFinished()) {
            return;
        }
        model.frameIndex.incrementAndGet();

        if( model.frameIndex.get() == model.forwardFrames.size()-1) {
            model.animationTask.cancel();
            model.running.set(false);
            model.frameIndex.set(0);
        }
        model.ui.getSwitchButton().repaint();
    }
}
