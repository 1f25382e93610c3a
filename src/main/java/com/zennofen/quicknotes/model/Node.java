/*
 * Holds one wheel word's fields in memory. Only text and jump value can change after construction,
 * while sequence, weight and index stay as built.
 */
package com.zennofen.quicknotes.model;

/**
 * One word on the MagicButton wheel, a row of table_node. The jump value is how many levels the
 * wheel moves on when the word is picked, the weight how many slots its sector spans, and the
 * index the wheel level it sits on. Sequence is the row's _id, 0 until the row is stored.
 */
public class Node {
    private int sequence;
    private String text;
    private int jumpValue;
    private int weight;
    private int index;

    /**
     * Used for a row read back from the table with its _id; the other four fields are set by the
     * constructor below.
     */
    public Node(int sequence, String text, int jumpValue, int weight, int index) {
        this(text, jumpValue, weight, index);
        this.sequence = sequence;
    }

    public Node(String text, int jumpValue, int weight, int index) {
        this.text = text;
        this.jumpValue = jumpValue;
        this.weight = weight;
        this.index = index;
    }

    public int getSequence() {
        return sequence;
    }

    public String getText() {
        return text;
    }

    public int getJumpValue() {
        return jumpValue;
    }

    public int getWeight() {
        return weight;
    }

    public int getIndex() {
        return index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setJumpValue(int jumpValue) {
        this.jumpValue = jumpValue;
    }
}
