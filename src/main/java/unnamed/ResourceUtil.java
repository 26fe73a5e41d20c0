package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Resources (images, data streams, text files), text splitting and wrapping, and random numbers.
 */
public final class ResourceUtil {
    public static Random rng = new Random();

    /**
     * Loads an image resource. A path without an extension is looked up as given and then with
     * ".png". Returns null, after printing the path, when neither exists.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            if (path.indexOf('.') < 0) {
                return loadImage(path + ".png");
            }
            System.out.println("missing image " + path);
            return null;
        }
    }

    public static DataInputStream openStream(String path) throws IOException {
        InputStream in = ResourceUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        return new DataInputStream(in);
    }

    /**
     * The lines of a UTF-8 text resource.
     */
    public static String[] readLines(String path) throws IOException {
        DataInputStream in = openStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String[] lines = split(new String(bytes.toByteArray(), "UTF-8"), "\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    /**
     * Splits on a literal delimiter; empty pieces are kept.
     */
    public static String[] split(String text, String delimiter) {
        Vector pieces = new Vector();
        int start = 0;
        for (int at; (at = text.indexOf(delimiter, start)) >= 0; start = at + delimiter.length()) {
            pieces.addElement(text.substring(start, at));
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * The words of a line, between spaces; a comment line (starting with #) has none.
     */
    public static String[] words(String line) {
        Vector words = new Vector();
        String[] parts = split(line, " ");
        for (int i = 0; i < parts.length && !line.startsWith("#"); i++) {
            if (parts[i].length() > 0) {
                words.addElement(parts[i]);
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * Breaks text into lines no wider than width pixels, one character at a time.
     */
    public static String[] wrapText(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int end = 1; end <= text.length(); end++) {
            if (end - start > 1 && font.substringWidth(text, start, end - start) > width) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Integer square root, rounded down.
     */
    public static long sqrt(long value) {
        long root = (long) Math.sqrt(value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }

    /**
     * 0 .. n-1.
     */
    public static int randomInt(int n) {
        return nextRandom() % n;
    }

    /**
     * -n .. n.
     */
    public static int randomSigned(int n) {
        return rng.nextInt() % (n + 1);
    }

    /**
     * A random int that is never negative.
     */
    public static int nextRandom() {
        return rng.nextInt() >>> 1;
    }

    /**
     * True with probability a / b.
     */
    public static boolean chance(int a, int b) {
        return randomInt(b) < a;
    }

    public static boolean randomBoolean() {
        return rng.nextInt() % 2 == 0;
    }
}
