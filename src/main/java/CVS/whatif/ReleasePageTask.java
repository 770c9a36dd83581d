/*
 * Runnable task that carries out a page's deferred teardown by calling the page's cleanup method
 * when its context runs it.
 */
package CVS.whatif;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReleasePageTask extends RunnableTask
{
    final WhatIfPage page;

    ReleasePageTask(WhatIfPage paramWhatIfPage)
    {
        Objects.requireNonNull(paramWhatIfPage);
        page = paramWhatIfPage;
    }

    @Override
    protected void execute()
    {
        page.cleanup();
    }
}
