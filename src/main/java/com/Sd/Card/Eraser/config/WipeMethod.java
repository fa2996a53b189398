/*
 * Lists the wipe methods on offer, each with a fixed pass count and a display label.
 */
package com.Sd.Card.Eraser.config;

public enum WipeMethod {
    US_DOD_5220_22_M(3, "US DoD 5220.22-M"),
    NIST_800_88(2, "NIST 800-88"),
    CUSTOM_ZERO(1, "Overwrite Zeros"),
    CUSTOM_ONE(1, "Overwrite Ones"),
    CUSTOM_RANDOM(1, "Overwrite Random");

    /**
     * Number of overwrite passes: 3, 2 or 1, depending on the constant.
     */
    int passes;
    String label;

    WipeMethod(int passes, String label) {
        this.passes = passes;
        this.label = label;
    }

    public int getPasses() {
        return passes;
    }

    public String getLabel() {
        return label;
    }
}
