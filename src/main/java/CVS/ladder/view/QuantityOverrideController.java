/*
 * Manages a temporary order-quantity override driven by a position bar toggle. When the bar turns
 * on, onToggled remembers the overridden quantity and size-in-cell preferences, then writes the
 * bar's absolute position as the quantity; when it turns off, the remembered values are written
 * back. The updating flag marks the controller's own writes so that onLoadField ignores them,
 * while an outside edit to those two preferences ends the temporary state. setSettings syncs the
 * bar and registers for preference events only when a bar is already attached, and
 * setQuantityState reruns it for that reason.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.util.SwingUtils;

public class QuantityOverrideController extends LifecycleObject implements ToggleListener, SettingsListener {
	private MarketDepthPreferences settings = null;
	private OrderPositionBar quantityState = null;
	private boolean updating;
	private OverrideValue overrideState = null;

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		overrideState = null;
		if (settings != null) {
			settings.removeListener(this);
		}
		settings = null;
		if (quantityState != null) {
			quantityState.removeDepthModule(this);
		}
		quantityState = null;
		super.release();
	}

	public boolean isQuantityOverridden() {
		return (settings != null) && settings.getBoolean("Override Default Quantity");
	}

	/**
	 * While the bar is selected, the temporary quantity never uses size-in-cell. Otherwise the
	 * preference decides, and without preferences the answer is false.
	 */
	public boolean usesCellSizeQuantity() {
		return (quantityState != null) && quantityState.isSelected() ? false
				: (settings != null) ? settings.getBoolean("Ovrd Qty Size In Cell") : false;
	}

	public int getQuantity() {
		// A selected bar with a nonzero position wins, so position -3 gives 3. A zero position or
		// an unselected bar falls back to the stored overridden quantity, or to 0 without
		// preferences.
		int pos = (quantityState != null) && quantityState.isSelected() ? Math.abs(quantityState.getPositionIndex()) : 0;

		if (pos > 0) {
			return pos;
		}

		return (settings != null) ? settings.getOverriddenQty() : 0;
	}

	public void clearOverride() {
		if ((quantityState != null) && quantityState.isSelected()) {
			quantityState.setSelected(false);
		}
	}

	public void setSettings(MarketDepthPreferences settings) {
		if (this.settings != null) {
			this.settings.removeListener(this);
		}
		this.settings = settings;
		if (quantityState == null) {
			return;
		}

		// The bar starts selected only when both the override preference and the click-on-position
		// preference are true.
		boolean quantityOverride = settings != null && settings.getBoolean("Override Default Quantity");
		boolean tempQuantityOverride = settings != null && settings.getBoolean("Temporarily set quantity by clicking on Pos");
		if ((quantityOverride) && (tempQuantityOverride)) {
			quantityState.select();
		} else {
			quantityState.deselect();
		}

		if (settings != null) {
			settings.addListener(this);
		}
	}

	public void setQuantityState(OrderPositionBar qtyState) {
		if (quantityState != null) {
			quantityState.removeDepthModule(this);
		}
		quantityState = qtyState;
		if (qtyState != null) {
			qtyState.addDepthModule(this);
		}
		// Rerunning setSettings with the current preferences syncs the new bar's selection and
		// registers this controller as a preference listener.
		setSettings(settings);
	}

	@Override
	public void onToggled(boolean qtyActive) {
		updating = true;
		if (qtyActive) {
			// Captured before the overwrite, so turning the bar off can restore it. Without
			// preferences the capture is null, and neither direction writes anything.
			overrideState = captureState();
			int quantity = Math.abs(quantityState.getPositionIndex());
			restoreState(new OverrideValue(this, quantity, false));
		} else {
			restoreState(overrideState);
			overrideState = null;
		}

		updating = false;
	}

	private OverrideValue captureState() {
		if (settings == null) {
			return null;
		}

		int quantity = settings.getOverriddenQty();
		boolean sizeInCell = settings.getBoolean("Ovrd Qty Size In Cell");
		return new OverrideValue(this, quantity, sizeInCell);
	}

	private void restoreState(OverrideValue state) {
		if ((state == null) || (settings == null)) {
			return;
		}

		updating = true;
		settings.setOverriddenQty(state.getQuantity());
		settings.setBoolean("Ovrd Qty Size In Cell", state.isShowInCell());
		updating = false;
	}

	@Override
	public void onLoad(MarketDepthPreferences settings) {
	}

	@Override
	public void onLoadField(MarketDepthPreferences settings, String property) {
		// Skips events caused by this controller's own writes in restoreState.
		if (updating != true) {
			if ((property.equals("Overridden Qty")) || (property.equals("Ovrd Qty Size In Cell"))) {
				if (overrideState == null) {
					return;
				}
				OverrideValue state = overrideState;
				OverrideValue scratchState = new OverrideValue(this, Math.abs(quantityState.getPositionIndex()), false);

				// A change made elsewhere while the temporary quantity is active ends the override
				OverrideValue newState = captureState();
				// If the preferences now match either the remembered values or the temporary
				// values written here, no outside change happened and the override stays.
				if ((newState != null) && (newState.equals(state) || newState.equals(scratchState))) {
					return;
				}

				overrideState = null;
				// Clearing overrideState first means that if deselecting the bar fires
				// onToggled(false), it finds nothing to restore and the outside edit survives.
				// invokeLater defers the work until after the current preference notification.
				SwingUtils.invokeLater(new OverrideApplyTask(this, state, newState));
			}
		}
	}

	/**
	 * When the outside edit turned size-in-cell on, the remembered quantity is written back with
	 * that flag; for example, remembered 5 with the flag now true gives quantity 5 with the flag
	 * true. The bar is then deselected in either case, but a null state skips everything,
	 * including the deselect.
	 */
	void applyOverride(OverrideValue state, OverrideValue newState) {
		if ((state == null) || (newState == null)) {
			return;
		}

		if (newState.isShowInCell()) {
			restoreState(new OverrideValue(this, state.getQuantity(), newState.isShowInCell()));
		}
		quantityState.setSelected(false);
	}
}
