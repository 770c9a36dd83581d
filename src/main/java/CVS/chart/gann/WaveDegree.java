/*
 * Lists fifteen wave degrees. Each has a message key for its localized name, a flag for the
 * circular label outline, a font size, a bold flag, and flags for numerals and brackets. The first
 * three constants use size 32 and bold, and the rest are plain, with sizes of 32, 22 or 12 in
 * groups of three. formatLabel builds the point text from these flags, and fromName parses stored
 * names with a fallback.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;

public enum WaveDegree {
	Supermillennium ("id_supermillennium",  true, 32, true, false, false),
	Millennium      ("id_millennium",       false, 32, true, false, true),
	Submillennium   ("id_submillennium",    false, 32, true, false, false),
	Grand_supercycle("id_grand_supercycle", true, 32, false, true, false),
	Supercycle      ("id_supercycle",       false, 32, false, true, true),
	Cycle           ("id_cycle",            false, 32, false, true, false),
	Primary         ("id_primary",          true, 22, false, false, false),
	Intermediate    ("id_intermediate",     false, 22, false, false, true),
	Minor           ("id_minor",            false, 22, false, false, false),
	Minute          ("Minute",              true, 22, false, true, false),
	Minuette        ("id_minuette",         false, 22, false, true, true),
	Subminuette     ("id_subminuette",      false, 22, false, true, false), // default
	Micro           ("id_micro",            true, 12, false, false, false),
	Submicro        ("id_submicro",         false, 12, false, false, true),
	Minuscule       ("id_minuscule",        false, 12, false, false, false);

	public final String labelKey;
	public final boolean visible;
	public final int fontSize;
	public final boolean bold;
	public final boolean useNumerals;
	public final boolean bracketed;

	WaveDegree(String labelKey,
			boolean visible,
			int fontSize,
			boolean bold,
			boolean useNumerals,
			boolean bracketed) {
		this.labelKey = labelKey;
		this.visible = visible;
		this.fontSize = fontSize;
		this.bold = bold;
		this.useNumerals = useNumerals;
		this.bracketed = bracketed;
	}

	public String getLocalizedName() {
		return Messages.getMessage("Charts", labelKey);
	}

	public String formatLabel(int index) {
		String inner;
		if (useNumerals) {
			inner = toNumeral(index);
			// These three degrees use lower-case numerals. Examples: Minuette with index 4 gives
			// "(iv)", Subminuette with 3 gives "iii", and Supercycle with 2 gives "(II)".
			if (this == Minute || this == Minuette || this == Subminuette) {
				inner = inner.toLowerCase();
			}
		} else {
			inner = String.valueOf(index);
		}
		return bracketed ? "(" + inner + ")" : inner;
	}

	private String toNumeral(int index) {
		String[] roman = {"0", "I", "II", "III", "IV", "V"};
		// Indices 0 to 5 map through the table, where 0 stays "0". Any other index is written as a
		// decimal number.
		return (index >= 0 && index < roman.length) ? roman[index] : String.valueOf(index);
	}

	public static WaveDegree fromName(String name) {
		try {
			// valueOf needs the exact constant name, such as "Grand_supercycle". Unknown or null
			// names give Subminuette, the same default the Degree property starts with.
			return WaveDegree.valueOf(name);
		} catch (IllegalArgumentException | NullPointerException ignored) {
			return Subminuette;
		}
	}
}
