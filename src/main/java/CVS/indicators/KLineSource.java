package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapts the study's %K line to ValueFunction so a moving average can read it. A null study is
 * rejected when constructed.
 */
class KLineSource implements ValueFunction
{
    final SlowStochastics2 study;

    KLineSource(SlowStochastics2 slowStochastics2) {
        this.study = slowStochastics2;
        Objects.requireNonNull(slowStochastics2);
    }

    @Override
    public double value(Object pointer)
    {
        return study.kLine(pointer);
    }
}
