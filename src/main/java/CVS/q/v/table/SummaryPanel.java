package CVS.q.v.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.G.greeks.PricingModel;
import CVS.i18n.Messages;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.ProductSettings;
import CVS.pricing.columns.PriceMode;
import CVS.q.v.positions.PositionKey;
import CVS.q.v.positions.PricingInputs;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Панель выбора параметров сводного расчета.
 */
public class SummaryPanel extends ComponentPanel implements ValueTypeListener, ValueListener, PeriodListener, KindListener {

	/**
	 * Параметры отображения продукта.
	 */
	private ProductSettings settings;

	/**
	 * Слушатель на событие изменения исходных данных.
	 */
	private SummaryListener listener;

	/**
	 * Надпись инструмента сводного расчета.
	 */
	private AutoSizeLabel underlyingLabel;

	/**
	 * Выбор инструмента сводного расчета.
	 */
	private PeriodSelector underlyingField;

	/**
	 * Надпись метода обновления данных.
	 */
	private AutoSizeLabel idUpdateLabel;

	/**
	 * Выбор метода обновления данных.
	 */
	private KindSelector idUpdateField;

	/**
	 * Надпись типа модели.
	 */
	private AutoSizeLabel modelLabel;

	/**
	 * Выбор типа модели.
	 */
	private ReferenceField modelField;

	/**
	 * Надпись параметров опционов.
	 */
	private AutoSizeLabel roiPrcLabel;

	/**
	 * Выбор вида параметров опционов.
	 */
	private ParameterField optionsField;

	/**
	 * Данные сводного расчета.
	 */
	private volatile PricingInputs summary;

	/**
	 * Создание панели.
	 *
	 * @param settings параметры отображения продукта
	 * @param look параметры отображения настроек
	 * @param positionKey ключ сегмента портфеля
	 * @param listener слушатель изменения сводных данных
	 */
	public SummaryPanel(ProductSettings settings, LookSettings look, PositionKey positionKey, SummaryListener listener) {

		// запомнить настройки
		this.settings = settings;

		// запомнить ссылку на слушатель сводных данных
		this.listener = listener;

		// текущий коэффициент масштабирования
		int scale = look.getFont(FontKey.FRAME).getSize();

		// установить размер панели
		setHeight2((int)Math.round(SwingUtils2.linearScale(50.0, 200.0, scale)));

		// установить фоновый цвет
		setBackground(look.getColor(ColorKey.BACKGROUND));

		// инструмент сводного расчета
		this.underlyingField = new PeriodSelector(settings.getProduct(), settings.getUnderlying(), look, this);
		// The selectors get this panel as their listener before summary is built, so a callback
		// fired now only writes settings and never reaches the listener.
		this.underlyingField.setFont(look.getFont(FontKey.FIELDS));
		this.underlyingLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Underlying"));
		this.underlyingLabel.setFont(look.getFont(FontKey.LABELS));

		// метод обновления
		this.idUpdateField = new KindSelector(settings.getProduct(), settings.getUpdateMode(), look, this);
		this.idUpdateField.setFont(look.getFont(FontKey.FIELDS));
		this.idUpdateLabel = new AutoSizeLabel(Messages.getMessage("Properties", "id_update_with"));
		this.idUpdateLabel.setFont(look.getFont(FontKey.LABELS));

		// тип модели
		this.modelField = new ReferenceField(settings.getProduct(), settings.getModel(), look, this);
		this.modelField.setFont(look.getFont(FontKey.FIELDS));
		this.modelLabel = new AutoSizeLabel(Messages.getMessage("General", "Model"));
		this.modelLabel.setFont(look.getFont(FontKey.LABELS));

		// параметры опциона
		this.optionsField = new ParameterField(settings.getProduct(), settings.getUnderlying(), settings.getRoiValue(), positionKey, look, this);
		this.optionsField.setFont(look.getFont(FontKey.FIELDS));
		this.roiPrcLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_roi_prc"));
		this.roiPrcLabel.setFont(look.getFont(FontKey.LABELS));

		// горизонтальная компоновка
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// прижать к левому краю
		add(Box.createHorizontalStrut(20));

		// инструмент сводного расчета
		add(underlyingLabel);
		// Each group is label, 5 px gap, control, 20 px gap; keep this spacing the same across
		// groups.
		add(Box.createHorizontalStrut(5));
		add(underlyingField);
		add(Box.createHorizontalStrut(20));

		// прижать к правому краю
		add(Box.createHorizontalGlue());

		// метод обновления
		add(idUpdateLabel);
		// The glue added just above pushes this group and the two after it to the right edge,
		// while the underlying group stays at the left.
		add(Box.createHorizontalStrut(5));
		add(idUpdateField);
		add(Box.createHorizontalStrut(20));

		// параметры опциона
		add(roiPrcLabel);
		add(Box.createHorizontalStrut(5));
		add(optionsField);
		add(Box.createHorizontalStrut(20));

		// тип модели
		add(modelLabel);
		add(Box.createHorizontalStrut(5));
		add(modelField);
		add(Box.createHorizontalStrut(20));

		// сформировать сводные данные
		this.summary = new PricingInputs(
			settings.getProduct(), 			// код финансового инструмента
			underlyingField.getPeriod(),	// период инструмента
			idUpdateField.getKind(),		// метод обновления
			optionsField.getValue(),		// параметр опциона
			modelField.getValue()			// ценовая модель
		);
	}

	@Override
	public void dispose() {
		// Returns without releasing anything when canClose() reports true; otherwise the four
		// controls are disposed before the references are cleared.
		if (canClose()) return;

		// контролы
		optionsField.dispose();
		modelField.dispose();
		idUpdateField.dispose();
		underlyingField.dispose();

		// обнулить ссылки
		listener = null;
		settings = null;
		super.dispose();
	}

	/**
	 * Дать данные сводного расчета.
	 *
	 * @return данные сводного расчета.
	 */
	public PricingInputs getSummary() {
		// Each handler replaces this reference with the result of a with… call, and the field is
		// volatile, so a reader on another thread sees the last assigned value.
		return summary;
	}

	@Override
	public void onPeriodChanged(Contract instrument) {
		// The choice is written to settings before the summary check, so it is kept even while no
		// summary exists.
		settings.setUnderlying(instrument);
		optionsField.setInstrument(instrument);
		if (summary != null) {
			summary = summary.withPosition(instrument);
			// A local copy, so dispose clearing the field between the null check and the call
			// cannot cause a NullPointerException.
			SummaryListener listener = this.listener;
			if (listener != null) listener.update(summary);
		}
	}

	@Override
	public void onKindChanged(PriceMode price) {
		settings.setUpdateMode(price);
		if (summary != null) {
			summary = summary.withSide(price);
			SummaryListener listener = this.listener;
			if (listener != null) listener.update(summary);
		}
	}

	@Override
	public void onTypeSelected(PricingModel model) {
		// An emptied field is saved as null, so settings hold no model the field no longer shows;
		// the summary still gets the model argument as passed.
		if (modelField.isEmpty()) settings.setModel(null); else settings.setModel(model);
		if (summary != null) {
			summary = summary.withCurve(model);
			SummaryListener listener = this.listener;
			if (listener != null) listener.update(summary);
		}
	}

	@Override
	public void onValueChanged(double value) {
		// An emptied field is saved as NaN to mark the value as unset; the summary still gets the
		// value argument as passed.
		if (optionsField.isEmpty()) settings.setRoiValue(Double.NaN); else settings.setRoiValue(value);
		if (summary != null) {
			summary = summary.withVolatility(value);
			SummaryListener listener = this.listener;
			if (listener != null) listener.update(summary);
		}
	}

	/**
	 * Применить новое оформление.
	 *
	 * @param settings параметры отображения продукта
	 * @param look параметры отображения настроек
	 */
	public void updateStyle(ProductSettings settings, LookSettings look) {

		// запомнить настройки продукта
		this.settings = settings;

		// метка с шрифтом надписи
		Font labelFnt = look.getFont(FontKey.LABELS);
		underlyingLabel.setFont(labelFnt);
		idUpdateLabel.setFont(labelFnt);
		roiPrcLabel.setFont(labelFnt);
		modelLabel.setFont(labelFnt);

		// шрифт текстового поля
		Font fieldFnt = look.getFont(FontKey.FIELDS);

		// текстовые поля
		underlyingField.setFont(fieldFnt);
		idUpdateField.setFont(fieldFnt);
		optionsField.setFont(fieldFnt);
		modelField.setFont(fieldFnt);

		// установить фоновый цвет
		setBackground(look.getColor(ColorKey.BACKGROUND));

		// цвет шрифтов
		Color fntclr = look.getColor(ColorKey.FOREGROUND);

		// переустановить цвет шрифтов
		underlyingLabel.setForeground(fntclr);
		idUpdateLabel.setForeground(fntclr);
		roiPrcLabel.setForeground(fntclr);
		modelLabel.setForeground(fntclr);

		// текущий коэффициент масштабирования
		int scale = look.getFont(FontKey.FRAME).getSize();

		// установить размер панели
		setHeight2((int)Math.round(SwingUtils2.linearScale(50.0, 200.0, scale)));
	}

	/**
	 * Установить данные параметров опционов.
	 *
	 * @param positionKey данные параметров опционов.
	 */
	public void setOptionsData(PositionKey positionKey) {
		// Only the field is told about the new key; summary and listener are not touched here.
		optionsField.setSettings(positionKey);
	}
}
