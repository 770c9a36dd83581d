/*
 * Paints a log message as a row of labels, colouring the buy or sell word and its price. Each
 * render call splits the text with splitMessage into one shared MessageParts, fills the five
 * labels and picks buy or sell colours by row parity. updateColors derives those four colours from
 * the theme's row backgrounds; it runs at construction and again through applyTheme. Plain parts
 * use the panel foreground, which the table sets for each row before asking for the component.
 */
package CVS.logs.view;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.marketmaking.LookSettings;
import CVS.themes.ColorUtils;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class MessageRenderer extends ComponentPanel implements TableCellRenderer {
	/*
	 * Компонент для отрисовки сообщения
	 */
    private MessageParts parts;

	/*
	 * Метки отображения различных частей сообщения
	 */
	// Весь предыдущий текст
	private AutoSizeLabel prefixLabel;

	// Ключевое слово с заявкой - "bought", "sold", ...
	private AutoSizeLabel sideLabel;

	// Имя инструмента
	private AutoSizeLabel symbolLabel;

	// Цена, участвующая в сообщении
	private AutoSizeLabel priceLabel;

	// Остаток сообщения
	private AutoSizeLabel tailLabel;

	/*
	 * Цвета отображения, переназначаются при необходимости
	 */
	// Перемещающиеся цвета покупки и продажи
	private Color currentBuyColor, currentSellColor;
	// Нечетные покупка и продажа
	private Color oddBuyColor, oddSellColor;
	// Четные покупка и продажа
	private Color evenBuyColor, evenSellColor;

	public MessageRenderer(LookSettings settings) {
		super();
        parts = new MessageParts(this);
		/* Создаем метки для частей сообщения */
		prefixLabel = new AutoSizeLabel("");
		sideLabel = new AutoSizeLabel("");
		symbolLabel = new AutoSizeLabel("");
		priceLabel = new AutoSizeLabel("");
		tailLabel = new AutoSizeLabel("");
		/* Выстраиваем словесно */
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(prefixLabel);
		add(sideLabel);
		add(symbolLabel);
		add(priceLabel);
		add(tailLabel);
		// Trailing glue takes the spare width, so the labels stay packed to the left.
		add(Box.createHorizontalGlue());
		/* С цветом вроде как разобрались */
		currentBuyColor = Color.BLUE;
		currentSellColor = Color.RED.darker();
		/* Поехали читать начальные цвета */
		updateColors(settings);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
												   boolean isSelected, boolean hasFocus,
												   int row, int column) {
		try {
			/*
			 * Здесь происходит само разбиение строки
			 */
			if (value != null) {
			    // Labels are updated only for a non-null value; a null value leaves the previous
			    // cell's text in place.
			    splitMessage(value.toString(), parts);

				prefixLabel.setText(parts.prefix);
				sideLabel.setText(parts.side);
				symbolLabel.setText(parts.symbol);
				priceLabel.setText(parts.price);
                tailLabel.setText(parts.tail);
				/*
				 * Рисуем все это в необходимых цветах
				 */
				if (row % 2 == 0) {
					// currentBuyColor and currentSellColor hold only this call's choice and are
					// reassigned on every render.
					currentBuyColor = evenBuyColor;
					currentSellColor = evenSellColor;
				} else {
					currentBuyColor = oddBuyColor;
					currentSellColor = oddSellColor;
				}
				/*
				 * Еще не все, теперь надо красить слово buy или sell
				 */
				if (parts.isBuy) {
					// The price shares the side word's colour; a message with neither word keeps
					// both in the panel foreground.
					sideLabel.setForeground(currentBuyColor);
					priceLabel.setForeground(currentBuyColor);
				} else if (parts.isSell) {
					sideLabel.setForeground(currentSellColor);
					priceLabel.setForeground(currentSellColor);
				} else {
					sideLabel.setForeground(getForeground());
					priceLabel.setForeground(getForeground());
				}
				prefixLabel.setForeground(getForeground());
				symbolLabel.setForeground(getForeground());
				tailLabel.setForeground(getForeground());
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "MM - logs - message renderer");
		}
		return this;
	}

    private void splitMessage(String message, MessageParts parts) {
        try {
            // All fields are reset first because the same parts object is reused for every cell.
            parts.isBuy = false;
            parts.isSell = false;
            parts.prefix = "";
            parts.side = "";
            parts.symbol = "";
            parts.price = "";
            parts.tail = "";

            // The search tries Buy, Sell, Bought and Sold in that order and stops at the first one
            // found, so that list order decides, not the position in the text.
            String word = "Buy";
            int index0 = 0;
            int index1 = message.indexOf(word);
            parts.isBuy = index1 >= 0;
            if (index1 < 0) {
                // пробуем найти продажу
                word = "Sell";
                index1 = message.indexOf(word);
                parts.isSell = index1 >= 0;
            }
            if (index1 < 0) {
                word = "Bought";
                index1 = message.indexOf(word);
                parts.isBuy = index1 >= 0;
            }
            if (index1 < 0) {
                word = "Sold";
                index1 = message.indexOf(word);
                parts.isSell = index1 >= 0;
            }
            if (index1 < 0) {
                // разбить не получилось - так и отдаем
                parts.prefix = message;
                return;
            }
            // Example: "Bought 100 XYZ @12.5 fill" has no Buy or Sell and finds Bought at 0, so
            // prefix is "", side "Bought", symbol " 100 XYZ " up to the @, price "@12.5" up to the
            // next space, and tail " fill".
            parts.prefix = message.substring(index0, index1);
            index0 = index1 + word.length();
            parts.side = word;
            // от нового индекса до @
            index1 = index0;
            // ищем закрывающий @
            index1 = message.indexOf('@', index0);
            // Without an @, everything after the side word becomes the symbol, and price and tail
            // stay empty.
            if (index1 < 0) {
                // разбить не получилось - так и отдаем
                parts.symbol = message.substring(index0);
                return;
            }
            parts.symbol = message.substring(index0, index1);
            // поехали с цены
            index0 = index1;
            index1 = message.indexOf(" ", index0);
            // If an @ occurs anywhere from the first space onward, the price runs on to the
            // following space and takes one more word.
            if (index1 >= 0 && message.substring(index1).contains("@")) {
                index1 = message.indexOf(" ", index1 + 1);
            }
            // дальше ищем конец - пробел *после цены*
            if (index1 < 0) {
                parts.price = message.substring(index0);
                return;
            }
            // все, получили к чему стремились
            parts.price = message.substring(index0, index1);
            parts.tail = message.substring(index1);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs - split message");
        }
    }

    /**
     * Each of the four colours starts from blue or dark red and is tested against its own row
     * background, then against the other row background. For each low-contrast pair it is made
     * stronger on a dark background or darker on a light one; with no theme the base colours
     * remain.
     */
    private void updateColors(LookSettings theme) {
		/* Сначала выставляем базовые цвета */
		oddBuyColor = Color.BLUE;
		evenBuyColor = Color.BLUE;
		oddSellColor = Color.RED.darker();
		evenSellColor = Color.RED.darker();
		/* Проверяем целостность установок */
		try {
			if (theme != null) {
				Color evenBGColor = theme.getColor("ebg");
				Color oddBGColor = theme.getColor("obg");
				/* Корректируем нечетную покупку */
				if (ColorUtil.isLowContrast(oddBuyColor, oddBGColor)) {
					oddBuyColor = ColorUtils.isDark(oddBGColor) ?
							ColorUtils.adjustStrong(oddBuyColor) :
							ColorUtils.darkenStrong(oddBuyColor);
				}
				// This second check runs on the possibly adjusted colour, so one colour can be
				// changed twice.
				if (ColorUtil.isLowContrast(oddBuyColor, evenBGColor)) {
					oddBuyColor = ColorUtils.isDark(evenBGColor) ?
							ColorUtils.adjustStrong(oddBuyColor) :
							ColorUtils.darkenStrong(oddBuyColor);
				}
				/* Корректируем четную покупку */
				if (ColorUtil.isLowContrast(evenBuyColor, evenBGColor)) {
					evenBuyColor = ColorUtils.isDark(evenBGColor) ?
							ColorUtils.adjustStrong(evenBuyColor) :
							ColorUtils.darkenStrong(evenBuyColor);
				}
				if (ColorUtil.isLowContrast(evenBuyColor, oddBGColor)) {
					evenBuyColor = ColorUtils.isDark(oddBGColor) ?
							ColorUtils.adjustStrong(evenBuyColor) :
							ColorUtils.darkenStrong(evenBuyColor);
				}
				/* Корректируем нечетную продажу */
				if (ColorUtil.isLowContrast(oddSellColor, oddBGColor)) {
					oddSellColor = ColorUtils.isDark(oddBGColor) ?
							ColorUtils.adjustStrong(oddSellColor) :
							ColorUtils.darkenStrong(oddSellColor);
				}
				if (ColorUtil.isLowContrast(oddSellColor, evenBGColor)) {
					oddSellColor = ColorUtils.isDark(evenBGColor) ?
							ColorUtils.adjustStrong(oddSellColor) :
							ColorUtils.darkenStrong(oddSellColor);
				}
				/* Корректируем четную продажу */
				if (ColorUtil.isLowContrast(evenSellColor, evenBGColor)) {
					evenSellColor = ColorUtils.isDark(evenBGColor) ?
							ColorUtils.adjustStrong(evenSellColor) :
							ColorUtils.darkenStrong(evenSellColor);
				}
				if (ColorUtil.isLowContrast(evenSellColor, oddBGColor)) {
					evenSellColor = ColorUtils.isDark(oddBGColor) ?
							ColorUtils.adjustStrong(evenSellColor) :
							ColorUtils.darkenStrong(evenSellColor);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "MM - message renderer - set buy/sell color");
		}

	}

	/**
	 * Only the colours are recomputed here; the font arrives separately through setFont.
	 */
	public void applyTheme(LookSettings settings) {
		try {
			updateColors(settings);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "MM - message renderer - update the settings");
		}
	}

	/*
	 * Шрифт передается всем меткам, чтобы части сообщения выглядели одинаково
	 */
    @Override
    public void setFont(Font font) {
    	// The labels are assigned only after the superclass constructor returns, so a setFont call
    	// made from there finds them null and is skipped.
    	if (prefixLabel != null) {
			prefixLabel.setFont(font);
			sideLabel.setFont(font);
			symbolLabel.setFont(font);
			priceLabel.setFont(font);
			tailLabel.setFont(font);
		}
	}
}
