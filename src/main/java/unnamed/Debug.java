package unnamed;

/**
 * SKELETON.
 */
public final class Debug {
    public static boolean log;
    public static boolean showTriggers;
    public static int startMoney = 500;
    public static int startSpirit = 0;
    public static int startExp = 0;
    public static String startMap = "map1.map";
}
