package cynodex.com.tools.album;

/**
 * One picture of the media store: its file path, display name and the time it was added (in
 * seconds, as MediaStore stores DATE_ADDED).
 */
public class Image {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Two images are the same picture when their paths match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equalsIgnoreCase(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
