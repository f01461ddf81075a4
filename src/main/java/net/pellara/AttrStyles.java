package net.pellara;

import net.pellara.demo.R;

/**
 * Attribute arrays the custom views read their XML attributes with.
 */
public class AttrStyles {

    public static class StyleableAttrs {
        /** Index 0 the title, 1 the subtitle. */
        public static int[] Row = R.styleable.Row;
        /** Index 0 the drawable mode. */
        public static int[] ProgressBarGradient = R.styleable.ProgressBarGradient;
    }
}
