/*
 * Records one wallet event against an account: its sign, counterpart account, operation type,
 * timestamp, amount and note. A summary is built once in the constructor from location and two of
 * the other strings. Only the note can be changed later, and changing it leaves the summary as it
 * was. The amount is kept unsigned, and getSignedAmount applies the sign. The eight-argument
 * constructor leaves sequence at 0; the nine-argument one sets it after delegating.
 */
package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.util.AccountUtils;

import java.math.BigDecimal;

public class Transaction {
    private int sequence;
    private String location;
    private String summary;
    private String accountName;
    private String sign;
    private String targetAccount;
    private String operationType;
    private long timestamp;
    private BigDecimal amount;
    private String note;


    public Transaction(int sequence, String location, String accountName, String sign, String targetAccount, String operationType, long timestamp, BigDecimal amount, String note) {
        this(location, accountName, sign, targetAccount, operationType, timestamp, amount, note);
        this.sequence = sequence;
    }


    /**
     * For "+" the summary is built from location, targetAccount then operationType; "-" swaps the
     * last two. Any other sign leaves summary null, and a null sign throws here.
     */
    public Transaction(String location, String accountName, String sign, String targetAccount, String operationType, long timestamp, BigDecimal amount, String note) {
        this.location = location;
        if (sign.equals("+")) {
            this.summary = AccountUtils.buildSummary(location, targetAccount, operationType);
        } else if (sign.equals("-")) {
            this.summary = AccountUtils.buildSummary(location, operationType, targetAccount);
        }
        this.accountName = accountName;
        this.sign = sign;
        this.targetAccount = targetAccount;
        this.operationType = operationType;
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

    public String getLocation() {
        return location;
    }

    public String getSummary() {
        return summary;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getSign() {
        return sign;
    }


    public String getTargetAccount() {
        return targetAccount;
    }


    public String getOperationType() {
        return operationType;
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
     * Only "+" keeps the amount positive; "-" and any other sign string negate it, so a stored
     * 80.00 with "-" gives -80.00.
     */
    public BigDecimal getSignedAmount() {
        return sign.equals("+") ? amount : amount.negate();
    }

}
