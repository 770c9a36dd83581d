package CVS.q.v.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CurrencyChooser;
import CVS.ComponentsV2.CurrencyListener;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;
import CVS.look.settings2.ProductSettings;
import CVS.q.v.positions.GreekType;
import CVS.q.v.positions.QuantityType;
import CVS.q.v.positions.RiskSnapshot;
import CVS.quotes.ServiceLocator;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Панель с отображением значений сводного расчета.
 */
class SummaryTablePanel extends ComponentPanel implements CurrencyListener {

	/**
	 * Модель данных риск-проекции.
	 */
	private RiskSnapshot summaryModel;

	/**
	 * Метки строк сводного расчета.
	 */
	private AutoSizeLabel[] rowLabels;

	/**
	 * Значения полей сводного расчета.
	 */
	private JTextField[] valueFields;

	/**
	 * Выбор валюты поля доходности.
	 */
	private CurrencyChooser underlyingSelector;

	/**
	 * Настройки продукта.
	 */
	private ProductSettings settings;

	/**
	 * Настройки отображения продукта.
	 */
	private LookSettings style;

	/**
	 * Создание панели.
	 *
	 * @param summaryModel модель данных риск-проекции.
	 */
	public SummaryTablePanel(RiskSnapshot summaryModel, ProductSettings settings, LookSettings style) {

		// запомнить модель сводных данных
		this.summaryModel = summaryModel;

		// запомнить настройки продукта
		this.settings = settings;

		// запомнить настройки отображения
		this.style = style;

		// цвет фона
		setBackground(style.getColor(ColorKey.BACKGROUND));

		// шрифт заголовка
		Font frameFnt = style.getFont(FontKey.FRAME);

		// масштабировать высоту
		setHeight2(SwingUtils2.scaleSize(120, frameFnt.getSize()));

		// размер массива
		int dim = SummaryRow.values().length;

		// массив меток
		this.rowLabels = new AutoSizeLabel[dim];

		// надписи строк
		this.rowLabels[SummaryRow.NET_POS_FUTURES.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_prm_net_pos_futures"));
		// Every SummaryRow constant needs a label here; the font loop and the layout dereference
		// each slot, and an unset one stays null.
		this.rowLabels[SummaryRow.NET_POS_OPTIONS.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_prm_net_pos_options"));
		this.rowLabels[SummaryRow.NET_POS_TOTAL.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_prm_net_pos_total"));
		this.rowLabels[SummaryRow.AGGREGATES.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_prm_aggregates"));
		this.rowLabels[SummaryRow.PROFIT.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_prm_profit"));
		this.rowLabels[SummaryRow.DELTA.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_greeks_delta"));
		this.rowLabels[SummaryRow.GAMMA.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_greeks_gamma"));
		this.rowLabels[SummaryRow.THETA.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_greeks_theta"));
		this.rowLabels[SummaryRow.VEGA.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_greeks_vega"));
		this.rowLabels[SummaryRow.RHO.ordinal()] = new AutoSizeLabel(Messages.getMessage("Options", "id_greeks_rho"));

		// шрифт значений
		Font fieldFnt = style.getFont(FontKey.FIELDS);

		// размер поля ввода
		Dimension size = SwingUtils2.scaleDimension(new Dimension(100, 25), frameFnt.getSize());

		// размер массива
		dim = SummaryField.values().length;

		// массив полей
		this.valueFields = new JTextField[dim];

		// создать поля
		for (int i = 0; i < dim; i += 1) {

			// создать поле
			this.valueFields[i] = new JTextField();
			this.valueFields[i].setEditable(false);
			this.valueFields[i].setFont(fieldFnt);
			this.valueFields[i].setHorizontalAlignment(SwingConstants.RIGHT);
			// Equal minimum, maximum and preferred sizes pin each field to one scaled size. For
			// example, 100 x 25 is scaled by the frame font size.
			this.valueFields[i].setMinimumSize(size);
			this.valueFields[i].setMaximumSize(size);
			this.valueFields[i].setPreferredSize(size);
		}

		// шрифт надписей
		Font labelFnt = style.getFont(FontKey.LABELS);

		// установить одинаковый шрифт
		for (int i = 0; i < rowLabels.length; i += 1) {
			// Assumes every slot was filled above.
			this.rowLabels[i].setFont(labelFnt);
		}

 		// получить текущую валюту продукта
 		CurrencyCode pricing = settings == null ? null : settings.getCurrency();

 		// если валюта продукта не задана, использовать валюту инструмента
 		if (pricing == null) pricing = summaryModel.getInstrument().getModel();

 		// выбор валюты доходности
 		this.underlyingSelector = new CurrencyChooser();
 		this.underlyingSelector.updateFont(fieldFnt);
 		this.underlyingSelector.setCurrency(pricing);
 		// Registered after the initial currency is set, so this panel is not notified of that
 		// first setting while it is still being built.
 		this.underlyingSelector.addCurrencyListener(this);

		// сформировать панели
		layoutPanels();

		// обновить данные
		update(summaryModel);
	}

	@Override
	public void dispose() {
		if (canClose()) return;

		// прекратить слушать обновления в связи со сменой валюты
		underlyingSelector.removeCurrencyListener(this);
		underlyingSelector.dispose();

		// обнулить ссылки
		summaryModel = null;
		settings = null;
		// With style null, layoutPanels and the set…Value methods return without touching any
		// field.
		style = null;
		super.dispose();
	}

	/**
	 * Сформировать панели.
	 */
	private void layoutPanels() {

		// если нет параметров отображения, то выйти
		LookSettings style = this.style;
		// Without look settings no panels are added, so the panel stays empty.
		if (style == null) return;

		// левая и правая панели
		ComponentPanel left = buildLeftPanel(style);
		ComponentPanel right = buildRightPanel(style);

		// горизонтальная компоновка
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// левая панель
		add(Box.createHorizontalStrut(10));
		add(left);
		add(Box.createHorizontalStrut(10));

		// сдвинуть к правому краю
		add(Box.createHorizontalGlue());
		add(right);

		// прилепить к правому краю
		add(Box.createHorizontalGlue());
		add(Box.createHorizontalStrut(10));
	}

	/**
	 * Пересобрать панели.
	 */
	private void rebuild() {
		// The old left and right panels are dropped, but the labels and fields are reused; adding
		// them to new panels moves them, since a Swing component has only one parent.
		removeAll();
		layoutPanels();
	}

	/**
	 * Дать метку.
	 *
	 * @param index индекс метки.
	 * @return метка.
	 */
	private AutoSizeLabel rowLabel(SummaryRow index) {
		// Indexing by ordinal relies on the array being sized from SummaryRow.values().
		return rowLabels[index.ordinal()];
	}

	/**
	 * Дать текстовое поле.
	 *
	 * @param index индекс текстового поля.
	 * @return текстовое поле.
	 */
	private JTextField valueField(SummaryField index) {
		// Indexing by ordinal relies on the array being sized from SummaryField.values().
		return valueFields[index.ordinal()];
	}

	/**
	 * Сформировать левую панель.
	 *
	 * @param style параметры отображения.
	 * @return левая панель.
	 */
	private ComponentPanel buildLeftPanel(LookSettings style) {

		// левая панель
		ComponentPanel left = new TransparentPanel();

		// шрифт заголовка
		Font frameFnt = style.getFont(FontKey.FRAME);

		// панель заголовков
		ComponentPanel leftRow = new TransparentPanel();
		// Three rows, so each label lines up with one row of the value grid beside it.
		leftRow.setLayout(new GridLayout(3, 1, 10, 5));
		leftRow.add(rowLabel(SummaryRow.NET_POS_FUTURES));
		leftRow.add(rowLabel(SummaryRow.NET_POS_OPTIONS));
		leftRow.add(rowLabel(SummaryRow.NET_POS_TOTAL));

		// ширина по самой длинной надписи
		leftRow.moveBy(maxLabelWidth(rowLabel(SummaryRow.NET_POS_FUTURES),
			rowLabel(SummaryRow.NET_POS_OPTIONS), rowLabel(SummaryRow.NET_POS_TOTAL)), SwingUtils2.scaleSize(85, frameFnt.getSize()));

		// панель значений
		ComponentPanel middleRow = new TransparentPanel();
		// GridLayout fills row by row, so the add order gives rows of futures, options and total,
		// each with original then adjusted.
		middleRow.setLayout(new GridLayout(3, 2, 10, 5));
		middleRow.add(valueField(SummaryField.FCPO_ORIGINAL));
		middleRow.add(valueField(SummaryField.FCPO_ADJUSTED));
		middleRow.add(valueField(SummaryField.OCPO_ORIGINAL));
		middleRow.add(valueField(SummaryField.OCPO_ADJUSTED));
		middleRow.add(valueField(SummaryField.TOTAL_ORIGINAL));
		middleRow.add(valueField(SummaryField.TOTAL_ADJUSTED));
		middleRow.setSize2(SwingUtils2.scaleDimension(new Dimension(210, 85), frameFnt.getSize()));

		// горизонтальная компоновка
		left.setLayout(new BoxLayout(left, BoxLayout.X_AXIS));

		// левый блок
		left.add(leftRow);
		left.add(Box.createHorizontalStrut(10));

		// средняя панель
		left.add(middleRow);

		// левая панель сформирована
		return left;
	}

	/**
	 * Дать максимальную ширину текста надписей.
	 *
	 * @param labels надписи.
	 * @return ширина текста.
	 */
	private int maxLabelWidth(AutoSizeLabel... labels) {

		// ширина текста
		int width = 0;

		// максимальная ширина
		for (int i = 0; i < labels.length; i += 1) {
			// Measured with each label's current font, so the width is only right once fonts are
			// applied; with no labels the result is 0.
			String text = labels[i].getText();
			Font labelFnt = labels[i].getFont();
			width = Math.max(width, labels[i].getFontMetrics(labelFnt).stringWidth(text));
		}

		// дать ширину
		return width;
	}

	/**
	 * Сформировать правую панель.
	 *
	 * @param style параметры отображения.
	 * @return правая панель.
	 */
	private ComponentPanel buildRightPanel(LookSettings style) {

		// правая панель
		ComponentPanel right = new TransparentPanel();

		// шрифт заголовка
		Font frameFnt = style.getFont(FontKey.FRAME);

		// левая часть
		ComponentPanel leftRow = new TransparentPanel();
		// The blank first row matches the row of greek names. This puts AGGREGATES beside the
		// greek values and PROFIT beside the profit row.
		leftRow.setLayout(new GridLayout(3, 1, 10, 5));
		leftRow.add(new AutoSizeLabel(""));
		leftRow.add(rowLabel(SummaryRow.AGGREGATES));
		leftRow.add(rowLabel(SummaryRow.PROFIT));

		// ширина по самой длинной надписи
		leftRow.moveBy(maxLabelWidth(rowLabel(SummaryRow.AGGREGATES), rowLabel(SummaryRow.PROFIT)),
			SwingUtils2.scaleSize(85, frameFnt.getSize()));

		// панель значений
		ComponentPanel middleRow = new TransparentPanel();
		// Filled row by row: the five greek names, then the five greek values, then profit, the
		// currency selector and three blanks. All 15 cells must be added, or GridLayout recomputes
		// the columns.
		middleRow.setLayout(new GridLayout(3, 5, 10, 5));

		// заголовки греков
		middleRow.add(rowLabel(SummaryRow.DELTA));
		middleRow.add(rowLabel(SummaryRow.GAMMA));
		middleRow.add(rowLabel(SummaryRow.THETA));
		middleRow.add(rowLabel(SummaryRow.VEGA));
		middleRow.add(rowLabel(SummaryRow.RHO));

		// значения греков и доходности
		middleRow.add(valueField(SummaryField.DELTA));
		middleRow.add(valueField(SummaryField.GAMMA));
		middleRow.add(valueField(SummaryField.THETA));
		middleRow.add(valueField(SummaryField.VEGA));
		middleRow.add(valueField(SummaryField.RHO));
		middleRow.add(valueField(SummaryField.PROFIT));
		middleRow.add(underlyingSelector);
		// The blanks only fill the last row to five cells.
		middleRow.add(new AutoSizeLabel(""));
		middleRow.add(new AutoSizeLabel(""));
		middleRow.add(new AutoSizeLabel(""));

		// задать размер панели
		middleRow.setSize2(SwingUtils2.scaleDimension(new Dimension(540, 85), frameFnt.getSize()));

		// горизонтальная компоновка
		right.setLayout(new BoxLayout(right, BoxLayout.X_AXIS));

		// левый блок
		right.add(leftRow);
		right.add(Box.createHorizontalStrut(10));

		// правый блок
		right.add(middleRow);

		// дать правую панель
		return right;
	}

	/**
	 * Обновить значения таблицы данными модели.
	 *
	 * @param summaryModel данные модели
	 */
	public void update(RiskSnapshot summaryModel) {

		// фьюч-поз., ориг.
		setCountValue(SummaryField.FCPO_ORIGINAL, summaryModel.getQuantity(QuantityType.FUTURES_ORIGINAL));

		// фьюч-поз., скор.
		setCountValue(SummaryField.FCPO_ADJUSTED, summaryModel.getQuantity(QuantityType.FUTURES_ADJUSTED));

		// опц-поз., ориг.
		setCountValue(SummaryField.OCPO_ORIGINAL, summaryModel.getQuantity(QuantityType.OPTIONS_ORIGINAL));

		// опц-поз., скор.
		setCountValue(SummaryField.OCPO_ADJUSTED, summaryModel.getQuantity(QuantityType.OPTIONS_ADJUSTED));

		// сумма, ориг.
		setCountValue(SummaryField.TOTAL_ORIGINAL, summaryModel.getQuantity(QuantityType.FUTURES_ORIGINAL) + summaryModel.getQuantity(QuantityType.OPTIONS_ORIGINAL));

		// сумма, скор.
		setCountValue(SummaryField.TOTAL_ADJUSTED, summaryModel.getQuantity(QuantityType.FUTURES_ADJUSTED) + summaryModel.getQuantity(QuantityType.OPTIONS_ADJUSTED));

		// дельта
		setGreekValue(SummaryField.DELTA, summaryModel.getGreek(GreekType.DELTA));

		// гамма
		setGreekValue(SummaryField.GAMMA, summaryModel.getGreek(GreekType.GAMMA));

		// тета
		setGreekValue(SummaryField.THETA, summaryModel.getGreek(GreekType.THETA));

		// вега
		setGreekValue(SummaryField.VEGA, summaryModel.getGreek(GreekType.VEGA));

		// ро
		setGreekValue(SummaryField.RHO, summaryModel.getGreek(GreekType.RHO));

		// PNL
		setMoneyValue(SummaryField.PROFIT, summaryModel.getValue());
	}

	/**
	 * Установить значение поля..
	 *
	 * @param index индекс поля.
	 * @param value значение поля.
	 */
	private void setCountValue(SummaryField index, int value) {

		// если нет параметров отображения, то выйти
		LookSettings style = this.style;
		if (style == null) return;

		// дать поле
		JTextField field = valueField(index);

		// задать текст поля
		field.setText(String.valueOf(value));

		// цвет полей
		if (value < 0) {
			// Zero counts as positive.
			field.setForeground(style.getColor(ColorKey.SUMMARY_NEGATIVE));
		} else {
			field.setForeground(style.getColor(ColorKey.SUMMARY_POSITIVE));
		}
	}

	/**
	 * Установить значение поля..
	 *
	 * @param index индекс поля.
	 * @param value значение поля.
	 */
	private void setGreekValue(SummaryField index, double value) {

		// если нет параметров отображения, то выйти
		LookSettings style = this.style;
		// Exits when style is null. The decimal count is turned into a digit character, for
		// example 4 gives '4'; this only works for counts 0 to 9.
		if (style == null) return;

		// число знаков после запятой
		char decSymb = (char)('0' + style.getNumber(NumberKey.GREEK_DECIMALS));

		// дать поле
		JTextField field = valueField(index);

		// задать текст поля
		field.setText("~ " + PriceCodec.formatValue(decSymb, value));

		// цвет полей
		if (Double.compare(value, 0.0) < 0) {
			// Double.compare puts -0.0 below 0.0, so negative zero gets the negative color; NaN
			// compares greater and gets the positive color.
			field.setForeground(style.getColor(ColorKey.SUMMARY_NEGATIVE));
		} else {
			field.setForeground(style.getColor(ColorKey.SUMMARY_POSITIVE));
		}
	}

	/**
	 * Установить значение поля..
	 *
	 * @param index индекс поля.
	 * @param summaryValue сумма.
	 */
	private void setMoneyValue(SummaryField index, Money summaryValue) {

		// если нет параметров отображения, то выйти
		LookSettings style = this.style;
		if (style == null) return;

		// сумма и валюты
		double value = summaryValue.getAmount();
		CurrencyCode currency = summaryValue.getCurrency();
		CurrencyCode targetCurrency = underlyingSelector.getCurrency();

		// если требуется конвертация валюты
		if (currency != targetCurrency) {

			// дать курс конвертации
			double rate = ServiceLocator.getInstance().getPerpetualsAPI().getRate(currency, targetCurrency);
			// Without a rate the amount is shown unconverted. With one, 100 at rate 0.9 shows as
			// 90.00.
			if (!Double.isNaN(rate)) value *= rate;
		}

		// дать поле
		JTextField field = valueField(index);

		// задать текст поля
		field.setText(PriceCodec.formatValue('2', value));

		// цвет полей
		if (Double.compare(summaryValue.getAmount(), 0.0) < 0) {
			// The color follows the sign of the unconverted amount.
			field.setForeground(style.getColor(ColorKey.SUMMARY_NEGATIVE));
		} else {
			field.setForeground(style.getColor(ColorKey.SUMMARY_POSITIVE));
		}

	}

	/**
	 * Применить параметры отображения.
	 *
	 * @param settings параметры продукта
	 * @param style параметры отображения
	 */
	public void applyStyle(ProductSettings settings, LookSettings style) {

		// запомнить параметры продукта
		this.settings = settings;

		// запомнить параметры отображения
		this.style = style;

		// шрифт заголовка
		Font frameFnt = style.getFont(FontKey.FRAME);

		// шрифт метки
		Font labelFnt = style.getFont(FontKey.LABELS);

		// изменить шрифт заголовков
		for (AutoSizeLabel label : rowLabels) {
			// Fonts and sizes are applied before the rebuild below, so label widths are measured
			// with the new fonts.
			label.setFont(labelFnt);
		}

		// шрифт значений
		Font fieldFnt = style.getFont(FontKey.FIELDS);

		// размер поля ввода
		final Dimension size = SwingUtils2.scaleDimension(new Dimension(100, 25), frameFnt.getSize());

		// изменить размер значений
		for (JTextField field : valueFields) {
			field.setFont(fieldFnt);
			field.setMinimumSize(size);
			field.setMaximumSize(size);
			field.setPreferredSize(size);
		}

		// выбор валюты доходности
		underlyingSelector.updateFont(fieldFnt);

		// цвет фона
		setBackground(style.getColor(ColorKey.BACKGROUND));

		// цвет шрифтов
		final Color fntclr = style.getColor(ColorKey.FOREGROUND);

		// установить одинаковый цвет шрифта
		for (AutoSizeLabel label : rowLabels) {
			label.setForeground(fntclr);
		}

		// текущий коэффициент масштабирования
		int scale = frameFnt.getSize();

		// установить размер панели
		setHeight2(SwingUtils2.scaleSize(120, scale));

		// пересобрать панели
		rebuild();

		// обновить данные
		update(summaryModel);
	}

	@Override
	public void onCurrencyChanged2(CurrencyCode currency) {

		// если нет модели
		RiskSnapshot summaryModel = this.summaryModel;
		// After dispose the model and settings are null, and the currency change is ignored.
		if (summaryModel == null) return;

		// если нет настроек продукта
		ProductSettings settings = this.settings;
		if (settings == null) return;

		// сохранить в настройках
		settings.setCurrency(currency);

		// пересчитать профит
		setMoneyValue(SummaryField.PROFIT, summaryModel.getValue());
	}
}
