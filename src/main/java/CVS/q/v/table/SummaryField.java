package CVS.q.v.table;

/**
 * Индекс поля.
 */
enum SummaryField {

	/**
	 * Поле: фьюч-поз., ориг.
	 */
	FCPO_ORIGINAL,

	/**
	 * Поле: фьюч-поз., скор.
	 */
	FCPO_ADJUSTED,

	/**
	 * Поле: опц-поз., ориг.
	 */
	OCPO_ORIGINAL,

	/**
	 * Поле: опц-поз., скор.
	 */
	OCPO_ADJUSTED,

	/**
	 * Поле: сумма, ориг.
	 */
	TOTAL_ORIGINAL,

	/**
	 * Поле: сумма, скор.
	 */
	TOTAL_ADJUSTED,

	/**
	 * Поле: доходность.
	 */
	PROFIT,

	/**
	 * Дельта.
	 */
	DELTA,

	/**
	 * Гамма.
	 */
	GAMMA,

	/**
	 * Тета.
	 */
	THETA,

	/**
	 * Вега.
	 */
	VEGA,

	/**
	 * Ро.
	 */
	RHO,
}
