/*
 * Hands out colors from a fixed list of 21 without repeating any until all have been handed out.
 * nextColor picks a random unused entry and flags it as used. Once every entry is flagged, all
 * flags are cleared and a new round begins. For example, the 22nd call clears all 21 flags and may
 * return any color again. After release the list is empty and only white is returned.
 */
package CVS.q.k.f.legend;

import CVS.LifecycleObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Creates colors to match entries of the legend panel. Every new color
 * is one that isn't used already, as long as unused ones remain.
 *
 */
public class ColorPalette
extends LifecycleObject {
    // -- Fields, colors  ------------------- //

    private final List<PaletteColor> entries;
    /**
     * Unseeded, so the color order differs from run to run.
     */
    private final Random random = new Random();

    
    // -- Initialization  ------------------- //

    public ColorPalette() {
        // Order here only sets list indices; the pick itself is random among unused entries.
        entries = new ArrayList<>();

        Color color = new Color(235, 85, 61);
        entries.add(new PaletteColor(color));

        color = new Color(60, 163, 65);
        entries.add(new PaletteColor(color));

        color = new Color(88, 80, 141);
        entries.add(new PaletteColor(color));

        color = new Color(251, 214, 94);
        entries.add(new PaletteColor(color));

        color = new Color(249, 28, 125);
        entries.add(new PaletteColor(color));

        color = new Color(46,125,50);
        entries.add(new PaletteColor(color));

        color = new Color(173,20,87);
        entries.add(new PaletteColor(color));

        color = new Color(78,52,46);
        entries.add(new PaletteColor(color));

        color = new Color(216,67,21);
        entries.add(new PaletteColor(color));

        color = new Color(60,131,143);
        entries.add(new PaletteColor(color));

        color = new Color(249,168,37);
        entries.add(new PaletteColor(color));

        color = new Color(40,53,147);

        entries.add(new PaletteColor(color));
        color = new Color(255, 166, 0);
        entries.add(new PaletteColor(color));

        color = new Color(255, 114, 81);
        entries.add(new PaletteColor(color));

        color = new Color(53, 149, 60);
        entries.add(new PaletteColor(color));

        color = new Color(233, 84, 128);
        entries.add(new PaletteColor(color));

        color = new Color(93, 85, 150);
        entries.add(new PaletteColor(color));

        color = new Color(166, 10, 207);
        entries.add(new PaletteColor(color));

        color = new Color(253,10,100);
        entries.add(new PaletteColor(color));

        color = new Color(255, 235, 88);
        entries.add(new PaletteColor(color));

        color = new Color(83, 65, 243);
        entries.add(new PaletteColor(color));
    }

    @Override
    protected void release() {
        // A repeated release returns here, leaving the empty list as it is.
        if (isReleased2())
            return;

        entries.clear();
        super.release();
    }

    
    // -- Internal Methods  ------------------- //

    public Color nextColor() {
        // If all colors are used up, reset the list to allow
        // re-using the same colors.
        if (unusedEntries().size() == 0) {
            // Starts a new round so colors repeat only after all of them have been used once.
            entries.forEach(entry -> entry.setUsed(false));
        }

        List<PaletteColor> sublist = unusedEntries();
        if (sublist.size() > 0) {
            int size = sublist.size();
            // nextInt(size) gives an index from 0 to size-1, so any unused entry can be chosen.
            PaletteColor nextColor = sublist.get(random.nextInt(size));
            nextColor.setUsed(true);
            return nextColor.getColor();
        } else {
            // Only reached when the palette is empty after release.
            return Color.WHITE;
        }
    }

    private List<PaletteColor> unusedEntries() {
        return entries.stream()
                .filter(entry -> !entry.isUsed())
                .collect(Collectors.toList());
    }

}
