/*
 * Carries one exchange rate between baseCurrency and objCurrency, with all four values kept as
 * strings exactly as set.
 */
package com.valsalio.didi.model;

/**
 * A price between two currencies as text; type "1" rates are the ones used.
 */
public class RateBean {

    private String type;
    private String baseCurrency;
    private String objCurrency;
    /**
     * Text, so any sum or comparison needs a parse first; a null or non-numeric value fails there,
     * not here.
     */
    private String rate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getObjCurrency() {
        return objCurrency;
    }

    public void setObjCurrency(String objCurrency) {
        this.objCurrency = objCurrency;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
