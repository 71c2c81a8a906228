/*
 * Callback interface for resolving font file paths and reporting whether each font loaded or
 * failed.
 */
package unnamed;

public interface ResourceBridge {

    String getFontPath(String fontFilename);

    void onFontLoaded(String fontName, FontResult result);

    void onFontError(String fontName);
}
