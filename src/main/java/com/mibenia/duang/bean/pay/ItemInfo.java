package com.mibenia.duang.bean.pay;

/**
 * A VIP offer of the pay server: its name, price and memberType (1 a month, 2 three months, ...),
 * and the pay channel chosen for its order.
 */
public class ItemInfo {
    private String name;
    private String price;
    private int memberType;
    private String payChannel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
