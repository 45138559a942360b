package sdcard.file.app2sd.app.move.com.movefilesdcard;

/**
 * One file in the shared selection (Cache.selectedList). Screens build a fresh instance on every
 * bind and tap, so two instances are equal when name, path and size match. The type is left out
 * of equals and hashCode: the same file gets type 2 on some screens and none on others.
 */
public class P2PFileInfo {
    public String name;
    public String path;
    public long size;
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof P2PFileInfo)) {
            return false;
        }
        P2PFileInfo other = (P2PFileInfo) o;
        return size == other.size
                && sameText(name, other.name)
                && sameText(path, other.path);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
