/*
 * Starts the knob animation whenever the button fires an action, except while a SwitchTextButton
 * reports a drag. It marks the model running, cancels any earlier task and schedules a fresh
 * AnimationTask to repeat in the shared paint switch timer group. frameIndex is not reset, so a
 * restarted run continues from the current index.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.ComponentsV2.switchtext.SwitchTextButton;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class TimerStarter implements ActionListener {
    final AnimationModel model;

    TimerStarter( AnimationModel model) {
        super();
        Objects.requireNonNull(model);
        this.model=model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof SwitchTextButton) {
            if (((SwitchTextButton) e.getSource()).getDragging()) {
                return;
            }
        }
        model.running.set(true);
        TimerGroup group = TimerRegistry.getInstance().getGroup("paint switch timer");
        if (model.animationTask != null) {
            model.animationTask.cancel();
        }
        model.animationTask = new AnimationTask(model);
        group.scheduleRepeating(model.animationTask, 0L, 10L);
    }
}
