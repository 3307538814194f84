/*
 * Carries a way code plus either a bank bean or an openId, depending on which constructor built
 * it.
 */
package com.telnerel.network.event;

import com.telnerel.network.model.WalletModel;

/**
 * A bank card (way 1) or a WeChat/Alipay account (way 2/3, openId).
 */
public class SelectBankEvent {
    private WalletModel.DataBean.UserBanksBean bank;

    /**
     * Read way before using bank or openId, because the field the constructor did not set stays
     * null unless a setter fills it.
     */
    private int way;
    private String openId;

    /**
     * way is 1 (bank card) and openId stays null.
     */
    public SelectBankEvent(WalletModel.DataBean.UserBanksBean bank) {
        this.bank = bank;
        this.way = 1;
    }

    /**
     * Leaves bank null and stores way unchecked, so any int is accepted.
     */
    public SelectBankEvent(int way, String openId) {
        this.way = way;
        this.openId = openId;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public WalletModel.DataBean.UserBanksBean getBank() {
        return bank;
    }

    public void setBank(WalletModel.DataBean.UserBanksBean bank) {
        this.bank = bank;
    }
}
