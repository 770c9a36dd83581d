/*
 * Runnable task that, when its context runs it, recomputes a page's active state by calling the
 * page's refresh method.
 */
package CVS.whatif;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshPageTask extends RunnableTask
{
    final WhatIfPage page;

    RefreshPageTask(WhatIfPage paramWhatIfPage)
    {
        Objects.requireNonNull(paramWhatIfPage);
        page = paramWhatIfPage;
    }

    @Override
    protected void execute()
    {
        page.refresh();
    }
}
