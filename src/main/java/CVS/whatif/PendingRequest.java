/*
 * Holds the four keys of a page activation that found no page. getPage completes that activation
 * once a page matching all four keys exists.
 */
package CVS.whatif;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;

import java.util.Objects;

class PendingRequest
{
    public Contract instrument;

    public OptionRoot series;

    public FutureMonthCode marketData;

    public YearCode priceType;

    PendingRequest(final WhatIfController parent)
    {
        Objects.requireNonNull(parent);
    }
}
