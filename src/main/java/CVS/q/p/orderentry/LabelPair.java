/*
 * One name label and one value label for a single model key; the name comes from
 * InstrumentLabels.chartLabel plus a colon.
 */
package CVS.q.p.orderentry;

import CVS.instrument.support.InstrumentLabels;

import javax.swing.JLabel;

class LabelPair {

    public LabelPair(String name) {
        nameLabel = new JLabel(InstrumentLabels.chartLabel( name) +":");
        // A dash stands for "no value yet" until the panel's first refresh.
        valueLabel= new JLabel("-");
    }

    public JLabel getNameLabel() {
        return nameLabel;
    }

    public JLabel getValueLabel() {
        return valueLabel;
    }


    private final JLabel nameLabel;
    private final JLabel valueLabel;
}
