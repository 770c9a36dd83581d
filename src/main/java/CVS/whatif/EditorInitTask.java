/*
 * Runs WhatIfPanel.applyState on its own worker thread, so a call that arrives on the event thread
 * is redone off it with the same page and underlying.
 */
package CVS.whatif;

import CVS.util.WorkerThread;

import java.util.Objects;

class EditorInitTask extends WorkerThread {

    final WhatIfPage whatIfPage;
    final WhatIfUnderlying whatIfOptions;
    final WhatIfPanel owner;

    EditorInitTask(WhatIfPanel owner, String name, WhatIfPage whatIfPage,
                   WhatIfUnderlying whatIfOptions) {
        super(name);
        this.whatIfPage = whatIfPage;
        this.whatIfOptions = whatIfOptions;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {
        owner.applyState(whatIfPage, whatIfOptions);
    }
}
