/*
 * Holds a label name, its display text and the firset and last flags. equals and hashCode use
 * labelName alone, so in a HashSet or as a map key two entries with the same label name collapse
 * into one whatever their display text or flags.
 */
package com.zensara.xkm.entity;

public class LabelShowEntity {

    private String labelName;
    private String showName;
    private boolean firset;
    private boolean last;

    public boolean isFirset() {
        return firset;
    }

    public void setFirset(boolean firset) {
        this.firset = firset;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Matches equals by hashing only labelName; a null name hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((labelName == null) ? 0 : labelName.hashCode());
        return result;
    }

    /**
     * Entries whose labelName is null in both are equal; a subclass instance never equals this
     * class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LabelShowEntity other = (LabelShowEntity) obj;
        if (labelName == null) {
            if (other.labelName != null)
                return false;
        } else if (!labelName.equals(other.labelName))
            return false;
        return true;
    }
    
}
