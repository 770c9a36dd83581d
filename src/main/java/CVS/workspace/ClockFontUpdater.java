/*
 * Task queued by ClockLabel.setDisplayText once the label is visible; it hands the default plain
 * font to applyFont, which also resizes the item to the current text.
 */
package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.RunnableTask;

import java.util.Objects;

class ClockFontUpdater extends RunnableTask {
    final ClockLabel clock;
    ClockFontUpdater(ClockLabel clock){
        super();
        Objects.requireNonNull(clock);
        this.clock = clock;
    }
    @Override
    protected void execute() {
        clock.applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    } 
};
