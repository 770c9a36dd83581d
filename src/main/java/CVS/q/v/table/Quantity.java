package CVS.q.v.table;

import CVS.pricing.columns.ColumnLabels;
import CVS.pricing.columns.ColumnType;

/**
 * Строка числовых значений данных.
 */
class Quantity {

	/**
	 * Ценовая модель.
	 */
	private ColumnType pricing;

    /**
     * Значение.
     */
    private int value;

    /**
     * Максимальное значение.
     */
    private int max;

    /**
     * Создание строки данных риск-проекции.
     *
	 * @param pricing ценовая модель
     * @param value значение
     */
    public Quantity(ColumnType pricing, int value) {
    	this.pricing = pricing;
        this.value = value;
        // A single-value row starts with its maximum equal to its value.
        this.max = value;
    }

    /**
     * Создание строки данных риск-проекции.
     *
	 * @param pricing ценовая модель
     * @param value значение
     * @param max максимальное значение
     */
    public Quantity(ColumnType pricing, int value, int max) {
    	this.pricing = pricing;
        this.value = value;
        // The maximum is never below the value. For example, value 7 with max 5 keeps max 7.
        this.max = Math.max(value, max);
    }

    /**
     * Дать ценовую модель.
     *
     * @return ценовая модель
     */
    public ColumnType getPricing() {
    	return pricing;
    }

    /**
     * Дать название строки.
     *
     * @return название строки
     */
    public String getName() {
        return ColumnLabels.columnLabel(pricing);
    }

    /**
     * Дать значение.
     *
     * @return значение
     */
    public int getValue() {
        return value;
    }

    /**
     * Дать максимальное значение.
     *
     * @return максимальное значение
     */
    public int getMax() {
        return max;
    }

    /**
     * Создать строку с новым максимальным значением.
     *
     * @param max максимальное значение
     * @return строка с новым максимальным значением
     */
    public Quantity withMax(int max) {
        // Returns a new row and leaves this one unchanged. The same floor applies: value 7 with
        // withMax(3) gives max 7.
        Quantity row = new Quantity(pricing, value);
        row.max = Math.max(value, max);
        return row;
    }
}
