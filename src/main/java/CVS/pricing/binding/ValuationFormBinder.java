/*
 * Keeps a LookSettings object in step with the controls of a form. Each key enum has one array
 * holding the control registered for each key, indexed by ordinal, plus one shared adapter
 * attached as the listener of every control in that array. When a control fires, its adapter calls
 * back with the control's name, and the binder scans the matching array for that name. It then
 * writes the control's value under the corresponding key and hands the settings to the listener.
 * release detaches every adapter and drops the model and listener, after which events are ignored.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.LifecycleObject;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FlagKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.NumberKey;

/**
 * Sync the presentation logic to the display components
 */
/*package*/ class ValuationFormBinder extends LifecycleObject {

    /**
     * Set to null by release; each handler copies it into a local once and stops if that copy is
     * null.
     */
    private LookSettings model;
    private ValuationFormListener listener;

    /**
     * Slot x holds the swatch for ColorKey.values()[x]. The array itself is the lock for every
     * read and write of its slots, and the same holds for the three arrays below.
     */
    private ColorSwatch[] componentSlots;
    /**
     * One adapter is shared by all swatches, so an event identifies its source only by the swatch
     * name.
     */
    private ComponentActionAdapter componentActionAdapter;

    private FontStyleRow[] toggleSlots;
    private ToggleActionAdapter toggleActionAdapter;

    private CVSCheckBox[] checkSlots;
    private CheckActionAdapter checkActionAdapter;

    private DecimalsField[] textSlots;
    private ActionForwarder textActionAdapter;

    /**
     * Array lengths come from the enum sizes, so every key's ordinal is a valid index. Neither
     * argument is checked; with a null model, every handler and notifyListener return without
     * effect.
     */
    public ValuationFormBinder(LookSettings model, ValuationFormListener listener) {
        this.model = model;
        this.listener = listener;

        this.componentActionAdapter = new ComponentActionAdapter(this);
        this.componentSlots = new ColorSwatch[ColorKey.values().length];

        this.toggleActionAdapter = new ToggleActionAdapter(this);
        this.toggleSlots = new FontStyleRow[FontKey.values().length];

        this.checkActionAdapter = new CheckActionAdapter(this);
        this.checkSlots = new CVSCheckBox[FlagKey.values().length];

        this.textActionAdapter = new ActionForwarder(this);
        this.textSlots = new DecimalsField[NumberKey.values().length];
    }

    @Override
    public void release() {

        // When isReleased2 is true, nothing further is done, so the slots are not walked a second
        // time.
        if (isReleased2()) {
            return;
        }

        // Each array is cleared under its own lock, so this cannot interleave with a set, remove
        // or lookup on that same array.
        synchronized (textSlots) {
            for (int x=0; x<textSlots.length; x++) {
                DecimalsField field = textSlots[x];
                if (field != null) {
                    field.removeListener(textActionAdapter);
                    textSlots[x] = null;
                }
            }
        }

        synchronized (checkSlots) {
            for (int x=0; x<checkSlots.length; x++) {
                CVSCheckBox cb = checkSlots[x];
                if (cb != null) {
                    cb.removeCheckListener(checkActionAdapter);
                    checkSlots[x] = null;
                }
            }
        }

        synchronized (toggleSlots) {
            for (int x=0; x<toggleSlots.length; x++) {
                FontStyleRow toggle = toggleSlots[x];
                if (toggle != null) {
                    toggle.removeListener(toggleActionAdapter);
                    toggleSlots[x] = null;
                }
            }
        }

        synchronized (componentSlots) {
            for (int x=0; x<componentSlots.length; x++) {
                ColorSwatch component = componentSlots[x];
                if (component != null) {
                    component.removeListener(componentActionAdapter);
                    componentSlots[x] = null;
                }
            }
        }

        // These are nulled after the slots are emptied. An event that already passed its lookup
        // then returns before touching settings or calling the listener.
        this.model = null;
        this.listener = null;

        // The base release runs last, after every control has lost its adapter.
        super.release();
    }

    /**
     * The old swatch loses the adapter before the new one gains it, so a swapped-out control no
     * longer drives the settings. Passing null simply empties the slot.
     */
    public void setComponent(ColorKey key, ColorSwatch selector) {
        synchronized (componentSlots) {
            ColorSwatch old = componentSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(componentActionAdapter);
            }

            componentSlots[key.ordinal()] = selector;

            if (selector != null) {
                selector.addListener(componentActionAdapter);
            }
        }
    }

    /**
     * Detaches and clears whatever swatch occupies the key's slot. The selector argument is never
     * compared, so it need not match the stored swatch.
     */
    public void removeComponent(ColorKey key, ColorSwatch selector) {
        synchronized (componentSlots) {
            ColorSwatch old = componentSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(componentActionAdapter);
            }
            componentSlots[key.ordinal()] = null;
        }
    }

    /**
     * Follows the same detach-then-attach order as setComponent, for font-style rows.
     */
    public void setToggle(FontKey key, FontStyleRow toggle) {
        synchronized (toggleSlots) {
            FontStyleRow old = toggleSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(toggleActionAdapter);
            }
            toggleSlots[key.ordinal()] = toggle;
            if (toggle != null) {
                toggle.addListener(toggleActionAdapter);
            }
        }
    }

    /**
     * Like removeComponent, this clears the slot whatever toggle is passed.
     */
    public void removeToggle(FontKey key, FontStyleRow toggle) {
        synchronized (toggleSlots) {
            FontStyleRow old = toggleSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(toggleActionAdapter);
            }
            toggleSlots[key.ordinal()] = null;
        }
    }

    /**
     * Same as setComponent, but check boxes use the check-listener methods.
     */
    public void setCheckBox(FlagKey key, CVSCheckBox checkBox) {
        synchronized (checkSlots) {
            CVSCheckBox old = checkSlots[key.ordinal()];
            if (old != null) {
                old.removeCheckListener(checkActionAdapter);
            }
            checkSlots[key.ordinal()] = checkBox;
            if (checkBox != null) {
                checkBox.addCheckListener(checkActionAdapter);
            }
        }
    }

    /**
     * Clears the key's slot regardless of the checkBox argument.
     */
    public void removeCheckBox(FlagKey key, CVSCheckBox checkBox) {
        synchronized (checkSlots) {
            CVSCheckBox old = checkSlots[key.ordinal()];
            if (old != null) {
                old.removeCheckListener(checkActionAdapter);
            }
            checkSlots[key.ordinal()] = null;
        }
    }

    /**
     * Same as setComponent, for decimals fields and the shared text adapter.
     */
    public void setTextField(NumberKey key, DecimalsField textField) {
        synchronized (textSlots) {
            DecimalsField old = textSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(textActionAdapter);
            }
            textSlots[key.ordinal()] = textField;
            if (textField != null) {
                textField.addListener(textActionAdapter);
            }
        }
    }

    /**
     * Clears the key's slot regardless of the textField argument.
     */
    public void removeTextField(NumberKey key, DecimalsField textField) {
        synchronized (textSlots) {
            DecimalsField old = textSlots[key.ordinal()];
            if (old != null) {
                old.removeListener(textActionAdapter);
            }
            textSlots[key.ordinal()] = null;
        }
    }

    /*package*/ final void onComponentAction(String name) {
        // The first non-null slot whose name equals the given name wins, so with two identically
        // named swatches the lower ordinal is used. For example, a match at slot 2 maps to
        // ColorKey.values()[2]. An unknown name changes nothing.
        ColorSwatch component = null;
        ColorKey key = null;

        synchronized (componentSlots) {
            for (int x=0; x<componentSlots.length; x++) {
                ColorSwatch tmp = componentSlots[x];
                if (tmp != null && tmp.getName().equals(name)) {
                    component = tmp;
                    key = ColorKey.values()[x];
                    break;
                }
            }
        }

        // component and key are assigned together, so either being null means no slot matched.
        if (component == null || key == null) {
            return;
        }

        // The rest runs outside the lock. The model is read once, so a concurrent release cannot
        // null it between the check and setColor.
        LookSettings settings = this.model;
        if (settings == null) {
            return;
        }

        settings.setColor(key, component.getColor());
        // The listener is called after the value is stored, so it sees the new colour.
        notifyListener();
    }

    /*package*/ final void onToggleAction(String name) {
        // Same name lookup as onComponentAction, over the font-style rows.
        FontStyleRow toggle = null;
        FontKey key = null;

        synchronized (toggleSlots) {
            for (int x=0; x<toggleSlots.length; x++) {
                FontStyleRow tmp = toggleSlots[x];
                if (tmp != null && tmp.getName().equals(name)) {
                    toggle = tmp;
                    key = FontKey.values()[x];
                    break;
                }
            }
        }

        if (toggle == null || key == null) {
            return;
        }

        LookSettings settings = this.model;
        if (settings == null) {
            return;
        }

        settings.setFontAdjustment(key, toggle.getSettings());
        notifyListener();
    }

    /*package*/ final void onCheckAction(String name) {
        // Same lookup over the check boxes. The value comes from isSelected, not from the event.
        CVSCheckBox checkBox = null;
        FlagKey key = null;

        synchronized (checkSlots) {
            for (int x=0; x<checkSlots.length; x++) {
                CVSCheckBox tmp = checkSlots[x];
                if (tmp != null && tmp.getName().equals(name)) {
                    checkBox = tmp;
                    key = FlagKey.values()[x];
                    break;
                }
            }
        }

        if (checkBox == null || key == null) {
            return;
        }

        LookSettings settings = this.model;
        if (settings == null) {
            return;
        }

        settings.setFlag(key, checkBox.isSelected());
        notifyListener();
    }

    /*package*/ final void onTextAction(String name) {
        // Same lookup over the decimals fields, storing getValue under the matched NumberKey.
        DecimalsField text = null;
        NumberKey key = null;

        synchronized (textSlots) {
            for (int x=0; x<textSlots.length; x++) {
                DecimalsField tmp = textSlots[x];
                if (tmp != null && tmp.getName().equals(name)) {
                    text = tmp;
                    key = NumberKey.values()[x];
                    break;
                }
            }
        }

        if (text == null || key == null) {
            return;
        }

        LookSettings settings = this.model;
        if (settings == null) {
            return;
        }

        settings.setNumber(key, text.getValue());
        notifyListener();
    }

    /**
     * Callers can push the current settings without a control event. This does nothing after
     * release or when no listener is set.
     */
    public void notifyListener() {
        LookSettings bridge = this.model;
        if (bridge == null) {
            return;
        }

        // The listener is copied locally, so a concurrent release cannot null it between the check
        // and the call.
        ValuationFormListener listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onChanged(bridge);
    }
}
