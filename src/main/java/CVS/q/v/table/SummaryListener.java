package CVS.q.v.table;

import CVS.q.v.positions.PricingInputs;

/**
 * Слушатель на событие изменения исходных данных.
 */
public interface SummaryListener {

	/**
	 * Обновить данные.
	 *
	 * @param summary сводные данные
	 */
	void update(PricingInputs summary);
}
