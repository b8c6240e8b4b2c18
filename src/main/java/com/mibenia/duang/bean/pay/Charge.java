package com.mibenia.duang.bean.pay;

/**
 * An order of the pay server: the charge that Ping++ pays.
 */
public class Charge {
    private String charge;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
