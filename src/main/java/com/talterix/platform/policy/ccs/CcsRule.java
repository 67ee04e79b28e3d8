/*
 * Immutable set of three flags that chooses which text preparation steps CcsManager applies before
 * scanning: symbol stripping and two CharUtil conversions.
 */
package com.talterix.platform.policy.ccs;

public class CcsRule {

    /**
     * Presets with every step off and every step on; getInstance builds any other mix.
     */
    public static final CcsRule None = new CcsRule(false, false, false);
    public static final CcsRule Full = new CcsRule(true, true, true);

    private boolean isFilterSymbol = false;
    private boolean isConvertQJ = false;
    private boolean isConvertFT = false;

    private CcsRule(boolean isFilterSymbol, boolean isConvertQJ, boolean isConvertFT) {
        this.isFilterSymbol = isFilterSymbol;
        this.isConvertQJ = isConvertQJ;
        this.isConvertFT = isConvertFT;
    }

    public static CcsRule getInstance(boolean isFilterSymbol, boolean isConvertQJ, boolean isConvertFT) {
        return new CcsRule(isFilterSymbol, isConvertQJ, isConvertFT);
    }

    protected boolean isFilterSymbol() {
        return isFilterSymbol;
    }

    protected boolean isConvertQJ() {
        return isConvertQJ;
    }

    protected boolean isConvertFT() {
        return isConvertFT;
    }

}
