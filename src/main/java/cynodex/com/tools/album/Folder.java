/*
 * Holds one image directory's name, absolute path, images and cover. Equality is by path ignoring
 * case, so list lookups find an existing folder; non-Folder arguments fall back to identity after
 * printing the cast error.
 */
package cynodex.com.tools.album;

import java.util.LinkedList;

public class Folder {
    public String name;
    public String path;
    public LinkedList<Image> images;
    public Image cover;

    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
