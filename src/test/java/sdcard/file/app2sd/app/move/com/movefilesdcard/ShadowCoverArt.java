package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * The phone's media parser as far as cover art goes. Robolectric's retriever reads no file, so
 * this one reads the picture of the file's ID3v2.3 tag (its APIC frame), as the phone's does;
 * a file without one has no art. song() writes such a file.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowCoverArt extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        if (path == null) {
            return null;
        }
        try (InputStream in = Files.newInputStream(new File(path).toPath())) {
            byte[] header = new byte[10];
            if (in.read(header) != 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return null;
            }
            // The tag's size leaves out its header and is "synchsafe": 7 bits a byte.
            int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
            byte[] tag = new byte[size];
            if (in.read(tag) != size) {
                return null;
            }
            for (int at = 0; at + 10 <= size; ) {
                String id = new String(tag, at, 4, StandardCharsets.ISO_8859_1);
                int length = (tag[at + 4] & 0xff) << 24 | (tag[at + 5] & 0xff) << 16 | (tag[at + 6] & 0xff) << 8 | (tag[at + 7] & 0xff);
                int body = at + 10;
                if (id.charAt(0) == 0 || length <= 0 || body + length > size) {
                    return null;
                }
                if (id.equals("APIC")) {
                    // Text encoding, MIME type and 0, picture type, description and 0, picture.
                    int wide = tag[body] == 1 || tag[body] == 2 ? 2 : 1;
                    int i = body + 1;
                    while (tag[i] != 0) {
                        i++;
                    }
                    i += 2;
                    while (wide == 1 ? tag[i] != 0 : tag[i] != 0 || tag[i + 1] != 0) {
                        i += wide;
                    }
                    i += wide;
                    byte[] picture = new byte[body + length - i];
                    System.arraycopy(tag, i, picture, 0, picture.length);
                    return picture;
                }
                at = body + length;
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a song of the given size: an ID3v2.3 tag with picture as the front cover when there
     * is one, then sound (random bytes).
     */
    public static File song(File folder, String name, byte[] picture, int size) throws IOException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        if (picture != null) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0);
            frame.write("image/png".getBytes(StandardCharsets.ISO_8859_1));
            frame.write(0);
            frame.write(3);
            frame.write(0);
            frame.write(picture);
            int length = frame.size();
            tag.write("ID3".getBytes(StandardCharsets.ISO_8859_1));
            tag.write(new byte[]{3, 0, 0});
            int tagSize = 10 + length;
            tag.write(new byte[]{(byte) (tagSize >> 21 & 0x7f), (byte) (tagSize >> 14 & 0x7f), (byte) (tagSize >> 7 & 0x7f), (byte) (tagSize & 0x7f)});
            tag.write("APIC".getBytes(StandardCharsets.ISO_8859_1));
            tag.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length, 0, 0});
            frame.writeTo(tag);
        }
        byte[] sound = new byte[size - tag.size()];
        new Random(size).nextBytes(sound);
        // Random sound must not start a tag of its own.
        sound[0] = 0;
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            tag.writeTo(out);
            out.write(sound);
        }
        return file;
    }
}
