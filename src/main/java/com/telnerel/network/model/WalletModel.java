package com.telnerel.network.model;

import java.util.List;

public class WalletModel extends DataRet<WalletModel.DataBean> {
    public static class DataBean {
        private FrBean fr;
        private List<UserBanksBean> userBanks;

        public FrBean getFr() { return fr; }
        public List<UserBanksBean> getUserBanks() { return userBanks; }

        public static class FrBean {
            private double balance;
            private double income;

            public double getBalance() { return balance; }
            public double getIncome() { return income; }
        }

        public static class UserBanksBean {
            private int id;
            private String bankName;
            private String name;
            private String cardNo;
            private String userName;

            public int getId() { return id; }
            public String getBankName() { return bankName; }
            public String getName() { return name; }
            public String getCardNo() { return cardNo; }
            public String getUserName() { return userName; }
        }
    }
}
