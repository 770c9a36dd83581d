/*
 * Renders price cells: PipTableCellRenderer first lays out the value, then colors are overridden.
 * Selected cells get selection colors; other cells get odd or even colors from the TradeTable
 * preferences. When "Inter cell spacing" is off, the plain text colors apply instead, and view
 * columns 3 and 4 may be recolored by direction. Which test applies, the row's net-change sign or
 * its RoundMode, depends on the enabled preference.
 */
package CVS.blotter;

import CVS.ComponentsV2.ThemeColors;
import CVS.quotes.RoundMode;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class ValueHighlightRenderer extends PipTableCellRenderer {

    final TradeTable model;

    public ValueHighlightRenderer(TradeTable model, CellGrid grid) {

        super(grid);
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The superclass call sets the grid-based text first; everything below changes only the
        // colors.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (isSelected) {
            setBackground(ThemeColors.SELECTION_BG);
            setForeground(ThemeColors.TEXT_COLOR);
            // Selection colors win over every preference color.
            return this;
        }

        if (row % 2 != 0) {
            this.setBackground(model.preferences.getColor("Odd Background"));
            this.setForeground(model.preferences.getColor("Odd Foreground"));
        } else {
            this.setBackground(model.preferences.getColor("Even Background"));
            this.setForeground(model.preferences.getColor("Even Foreground"));
        }        

        // Direction coloring is reached only on this branch, layered over the plain text colors.
        if (!(Boolean) model.preferences.getValue("Inter cell spacing")) {
            Color background_ = model.preferences.getColor("Text Background");
            Color foreground_ = model.preferences.getColor("Text Foreground");
            this.setBackground(background_);
            this.setForeground(foreground_);

            // Columns are matched by view index, so moving columns changes which cells are
            // recolored.
            if (column == 3 || column == 4) {
                // Net-change mode colors both columns by sign. Example: nc 0.5 gives "Higher
                // value", -0.5 gives "Lower value", and 0 keeps "Text Foreground".
                if (model.preferences.isNcColorForValues()) {
                    double nc = model.tradeModel.getTrade(row).getNetChange();

                    if (nc > 0) {
                        this.setForeground(model.preferences.getColor("Higher value"));
                    }

                    if (nc < 0) {
                        this.setForeground(model.preferences.getColor("Lower value"));
                    }
                } else if (model.preferences.isPrevColorForValues()) {
                    // In the other mode, column 4 still follows the net-change sign while column 3
                    // follows the row's RoundMode.
                    if (column == 4) {
                        TradeRow tr = model.tradeModel.getTrade(row);

                        if (tr != null) {
                            double nc = tr.getNetChange();

                            if (nc > 0) {
                                this.setForeground(model.preferences.getColor("Higher value"));
                            }

                            if (nc < 0) {
                                this.setForeground(model.preferences.getColor("Lower value"));
                            }
                        }
                    }else {
                        TradeRow tr = model.tradeModel.getTrade(row);

                        if (tr != null) {
                            // UP maps to "Higher value", DOWN to "Lower value", and EVEN to "Text
                            // Foreground"; any other mode keeps the color already set.
                            RoundMode rm = tr.getOrder();

                            if (rm == RoundMode.UP) {
                                this.setForeground(model.preferences.getColor("Higher value"));
                            }

                            if (rm == RoundMode.DOWN) {
                                this.setForeground(model.preferences.getColor("Lower value"));
                            }

                            if (rm == RoundMode.EVEN) {
                                this.setForeground(model.preferences.getColor("Text Foreground"));
                            }
                        }
                    }
                }
            }
        }

        return this;
    }
}
