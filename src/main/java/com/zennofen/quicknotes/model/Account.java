/*
 * Holds one wallet account whose balance is kept as a non-negative amount, with a separate asset
 * flag giving its side; getSignedBalance rebuilds the signed value from the two. setBalance
 * derives the flag from the sign it is given, while setAsset sets it directly. Accounts order by
 * asset flag and then by sequence through AccountUtils.compare. compareTo casts its argument, so
 * comparing with a non-Account throws ClassCastException. Each account owns a DateGroup that
 * setGroup fills in.
 */
package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.util.AccountUtils;

import java.math.BigDecimal;

public class Account implements Comparable {
    private int sequence;
    private String name;
    private BigDecimal balance;
    private boolean asset;
    private DateGroup group;

    public Account(int sequence, String name, BigDecimal balance, boolean asset) {
        this(name, balance, asset);
        this.sequence = sequence;
    }

    public Account(String name, BigDecimal balance, boolean asset) {
        this.name = name;
        this.balance = balance;
        this.asset = asset;
        this.group = new DateGroup();
    }

    public int getSequence() {
        return sequence;
    }

    public int compareOrder(Account another) {
        int result = AccountUtils.compare(this.asset, another.asset);
        if (result == 0) {
            result = AccountUtils.compare(this.sequence, another.sequence);
        }
        return result;
    }

    /**
     * Stores the absolute value and lets the sign choose the side: -50.00 becomes balance 50.00
     * with asset false. Zero leaves the flag as it was.
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance.abs();
        int signum = balance.signum();
        if (signum == 1) {
            asset = true;
        } else if (signum == -1) {
            asset = false;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String label, int type, int position, int count) {
        group.setValues(label, type, position, count);
    }

    public void setAsset(boolean asset) {
        this.asset = asset;
    }

    public String getName() {
        return name;
    }


    public BigDecimal getBalance() {
        return balance;
    }

    @Override
    public int compareTo(Object o) {
        return compareOrder((Account) o);
    }

    public boolean isAsset() {
        return asset;
    }

    public BigDecimal getSignedBalance() {
        return asset ? balance : balance.negate();
    }

    public DateGroup getGroup() {
        return group;
    }
}
