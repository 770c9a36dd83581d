/*
 * Prices options on a ten-step recombining trinomial lattice and derives delta, gamma and theta
 * from the same tree. computePrice goes through a one-entry memo that recomputes with greeks
 * enabled whenever an input changes, so each fresh price also refreshes the inherited cachedDelta,
 * cachedGamma and cachedTheta. The memo fields, the cached results and the lock are inherited from
 * LatticeGreeks, and this class writes them only while it holds that lock.
 */
package CVS.G.greeks;

import CVS.contract.OptionType;


class TrinomialModel extends LatticeGreeks
{
    public TrinomialModel (String name, PricingModel type)
    {
        super (name, type);
    }

    // Returns the last computed price when the inputs are unchanged
    private double computeCachedPrice (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        synchronized (lock)
        {
            // Each input is compared with the field it was stored in, so identical inputs return
            // cachedValue without rebuilding the tree; doubles are compared with !=, so a NaN
            // input never matches and always triggers a recompute.
            if (lastType != type || lastSpot != spot || lastStrike != strike ||
                lastTime != time || lastVol != rate || lastRate != volatility)
            {
                lastType = type;
                lastSpot = spot;
                lastStrike = strike;
                lastRate = volatility;
                lastVol = rate;
                lastTime = time;

                cachedValue = computeLattice (type, spot, strike, time, volatility, rate, true);
            }

            return cachedValue;
        }
    }

    @Override
    protected double computePrice (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        return computeCachedPrice (type, spot, strike, time, rate, volatility);
    }

    @Override
    protected double computeLattice (OptionType type, double spot, double strike, double time, double volatility, double rate,
                                     boolean greeks)
    {
        // NaN volatility yields NaN and, when greeks are requested, clears the cached greeks.
        if (Double.isNaN (volatility))
        {
            synchronized (lock)
            {
                if (greeks)
                {
                    cachedDelta = Double.NaN;
                    cachedGamma = Double.NaN;
                    cachedTheta = Double.NaN;
                }
            }

            return Double.NaN;
        }

        double up, down, pu, pm, pd;
        double optionEnd[];
        double oneStepUp, oneStepDown, twoStepUp, twoStepMid, twoStepDown;
        double factor, discountRate;
        final int depth = 10;
        double q;
        int i, level;

        oneStepUp = oneStepDown = twoStepUp = twoStepMid = twoStepDown = 0;

        factor = type == OptionType.C ? +1 : -1;

        // At or past expiry the price is intrinsic value, and, when asked, the cached greeks are
        // cleared.
        if (time <= 0)
        {
            synchronized (lock)
            {
                if (greeks)
                {
                    cachedDelta = Double.NaN;
                    cachedGamma = Double.NaN;
                    cachedTheta = Double.NaN;
                }
            }

            // A call with spot 105 and strike 100 returns 5 here, and the matching put returns 0.
            return Math.max (factor * (spot - strike), 0);
        }

        // q is the length of one of the ten steps: time 0.5 gives q = 0.05, volatility 0.2 then
        // gives up = exp(0.2·√0.1) ≈ 1.0653, and rate 0.05 gives a per-step discount of
        // exp(0.0025) ≈ 1.0025.
        q = time / depth;

        up = Math.exp (volatility * Math.sqrt (2 * q));
        down = 1 / up;
        discountRate = Math.exp (rate * q);

        pd = Math.pow ((-Math.exp (-volatility * Math.sqrt (q / 2)) + Math.exp (rate * q / 2)) / (Math.exp (volatility * Math.sqrt (q / 2)) - Math.exp (-volatility * Math.sqrt (q / 2))), 2);
        pu = Math.pow ((Math.exp (volatility * Math.sqrt (q / 2)) - Math.exp (rate * q / 2)) / (Math.exp (volatility * Math.sqrt (q / 2)) - Math.exp (-volatility * Math.sqrt (q / 2))), 2);
        // The middle probability takes whatever pu and pd leave, so the three always sum to one.
        pm = 1 - pd - pu;

        optionEnd = new double[2 * depth + 1];

        for (i = 0; i <= 2 * depth; i++)
        {
            // Node i sits |i - 10| moves from spot, above it for i > 10 and below it for i < 10,
            // and node 10 is spot itself.
            optionEnd[i] = factor * (spot * Math.pow (up, Math.max (i - depth, 0)) * Math.pow (down, Math.max (depth - i, 0)) - strike);
            optionEnd[i] = Math.max (optionEnd[i], 0);
        }

        for (level = depth - 1; level >= 0; level--)
        {
            // Each pass shrinks the live nodes by two, combining three neighbouring values and
            // discounting one step, until node 0 holds the price.
            for (i = 0; i <= 2 * level; i++)
            {
                optionEnd[i] = (optionEnd[i] * pu + optionEnd[i + 1] * pm + optionEnd[i + 2] * pd) / discountRate;
            }

            // The values one and two steps from the root are kept for the finite-difference
            // greeks.
            if (level == 1)
            {
                oneStepUp = optionEnd[2];
                oneStepDown = optionEnd[0];
            }

            if (level == 2)
            {
                twoStepUp = optionEnd[4];
                twoStepMid = optionEnd[2];
                twoStepDown = optionEnd[0];
            }
        }

        synchronized (lock)
        {
            if (greeks)
            {
                double spotUp = spot * up;
                double spotDown = spot * down;
                double spotUpTwo = spot * Math.pow (up, 2);
                double spotDownTwo = spot * Math.pow (down, 2);

                // Delta is the slope between the two one-step nodes, gamma is the change of slope
                // across the three two-step nodes, and theta compares the middle two-step value
                // with the root over two steps.
                this.cachedDelta = (oneStepUp - oneStepDown) / (spotUp - spotDown);
                this.cachedGamma = ((twoStepUp - twoStepMid) / (spotUpTwo - spot) - (twoStepMid - twoStepDown) / (spot - spotDownTwo)) /
                                   (0.5 * (spotUpTwo - spotDownTwo));
                this.cachedTheta = (twoStepMid - optionEnd[0]) / (2 * q);
            }
        }

        return optionEnd[0];
    }
}
