package com.talrivex.agent.rule;

/**
 * Plain holder of a relation id and state. The fields are package-private, so classes in this
 * package may set them directly.
 */
public class RelateData {
    int relateState;
    String relateId;

    /**
     * @return Returns the relateState.
     */
    public int getRelateState() {
        return relateState;
    }

    /**
     * @param relateState The relateState to set.
     */
    public void setRelateState(int relateState) {
        this.relateState = relateState;
    }

    /**
     * @return Returns the relateId.
     */
    public String getRelateId() {
        return relateId;
    }

    /**
     * @param relateId The relateId to set.
     */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }
}
