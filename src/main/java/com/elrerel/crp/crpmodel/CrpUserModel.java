/*
 * Holds one user's account details, wallet balance and wallet history entries, all exposed through
 * getters only.
 */
package com.elrerel.crp.crpmodel;

import java.util.List;

public class CrpUserModel {

    private int id;
    private String email;
    private String name;
    private String phone;
    private String category;
    private String createdAt;
    /**
     * The balance is a float, so amounts carry binary rounding; for example, 0.1 is not stored
     * exactly.
     */
    private float walletAmount;
    private List<CrpUserWalletHistoryModel> walletHistories;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public float getWalletAmount() {
        return walletAmount;
    }

    public List<CrpUserWalletHistoryModel> getWalletHistories() {
        return walletHistories;
    }

    /**
     * This is a non-static inner class, so each history entry is tied to an enclosing CrpUserModel
     * instance, and any code that builds entries must supply one.
     */
    public class CrpUserWalletHistoryModel {
        private float amount;
        private String type;
        private String createdAt;

        public float getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
