/*
 * Passes every greeks engine change to the view as its new summary. The controller removes it from
 * the engine before calling clear.
 */
package CVS.whatif;

import java.util.Objects;

class GreeksBinder implements WhatIfListener
{
    private WhatIfView positions;
    private WhatIfModel3 engine;

    public GreeksBinder(final WhatIfController parent,final WhatIfView positions,final WhatIfModel3 engine)
    {
        Objects.requireNonNull(parent);
        this.positions=positions;
        this.engine=engine;
    }

    public void clear()
    {
        this.positions=null;
        this.engine=null;
    }

    @Override
    public void onChange()
    {
        this.positions.setSummary(this.engine);
    }
}
