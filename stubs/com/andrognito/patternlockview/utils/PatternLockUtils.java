package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Stand-in for patternlockview's PatternLockUtils (not served here). */
public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** The dots' ids (0 to 8, row * 3 + column) in drawing order, e.g. "0367" for an L drawn from the top left. */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) text.append(dot.getId());
        return text.toString();
    }
}
