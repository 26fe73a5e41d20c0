package unnamed;

/**
 * SKELETON.
 */
public final class Trig {
    public static int[] tableX = new int[72];
    public static int[] tableY = new int[72];
}
