/*
 * Mutable option bag for an OCR scan: a region, paddings, type, count and display flags, all
 * printed on one line by toString.
 */
package unnamed;

public class OcrScanOptions {
    public int count;
    public int height;
    public boolean autoScan;
    public int left;
    public int paddingLeft;
    public int width;
    public int top;
    public int paddingRight;
    public int paddingBottom;
    public int type;
    public int paddingTop;

    public boolean isLandscape;
    public boolean closeClip;
    /**
     * Empty by default, so toString prints id='' rather than null until it is set.
     */
    public String scanId = "";
    public boolean hiddenMask = false;

    /**
     * Defaults: landscape on, clipping and mask hiding off; all ints start at 0 and autoScan at
     * false.
     */
    public OcrScanOptions() {
        this.closeClip = false;
        this.isLandscape = true;
    }

    @Override
    public String toString() {
        return "Ajx3OcrScanOptions{id='" + this.scanId + '\'' + ", autoScan=" + this.autoScan + ", top=" + this.top + ", left=" + this.left + ", width=" + this.width + ", height=" + this.height + ", paddingTop=" + this.paddingTop + ", paddingLeft=" + this.paddingLeft + ", paddingBottom=" + this.paddingBottom + ", paddingRight=" + this.paddingRight + ", type=" + this.type + ", count=" + this.count + ", hiddenMask=" + this.hiddenMask+ ", closeClip=" + this.closeClip+", isLandscape="+isLandscape+'}';
    }
}
