/*
 * Plain data holder for a font configuration: a name, a version and a list of font families.
 */
package unnamed;

import java.util.List;

public class FontConfig {
    public String name;
    public int version;
    public List<String> families;

}
