package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.util.AccountUtils;

import java.math.BigDecimal;

/**
 * One wallet event on an account. The amount is used as a magnitude, and sign ("+" or "-") gives
 * the direction.
 */
public class Transaction {
    private int sequence;
    private String accountName;
    private String summary;
    private String category;
    private String sign;
    private String fromAccount;
    private String toAccount;
    private long timestamp;
    private BigDecimal amount;
    private String note;


    public Transaction(int sequence, String accountName, String category, String sign, String fromAccount, String toAccount, long timestamp, BigDecimal amount, String note) {
        this(accountName, category, sign, fromAccount, toAccount, timestamp, amount, note);
        this.sequence = sequence;
    }


    /**
     * For "+" the summary is built from fromAccount then toAccount; "-" swaps them. Any other sign
     * leaves summary null, and a null sign throws here.
     */
    public Transaction(String accountName, String category, String sign, String fromAccount, String toAccount, long timestamp, BigDecimal amount, String note) {
        this.accountName = accountName;
        if (sign.equals("+")) {
            this.summary = AccountUtils.buildSummary(accountName, fromAccount, toAccount);
        } else if (sign.equals("-")) {
            this.summary = AccountUtils.buildSummary(accountName, toAccount, fromAccount);
        }
        this.category = category;
        this.sign = sign;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.timestamp = timestamp;
        this.amount = amount;
        this.note = note;
    }

    public int getSequence() {
        return sequence;
    }

    public void setNote(String newNote){
        this.note = newNote;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public String getSign() {
        return sign;
    }


    public String getFromAccount() {
        return fromAccount;
    }


    public String getToAccount() {
        return toAccount;
    }


    public long getTimestamp() {
        return timestamp;
    }


    public BigDecimal getAmount() {
        return amount;
    }


    public String getNote() {
        return note;
    }

    /**
     * Any sign other than "+" negates the amount.
     */
    public BigDecimal getSignedAmount() {
        return sign.equals("+") ? amount : amount.negate();
    }

}
