package com.telnerel.network.event;

import com.telnerel.network.model.WalletModel;

/**
 * The two constructors fill disjoint fields. Receivers must tell which one was used.
 */
public class SelectBankEvent {
    private WalletModel.DataBean.UserBanksBean bank;

    private int way;
    private String openId;

    /**
     * way stays 0 and openId stays null.
     */
    public SelectBankEvent(WalletModel.DataBean.UserBanksBean bank) {
        this.bank = bank;
    }

    /**
     * bank stays null.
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
