package unnamed;

/**
 * Development settings: the start of a new game (map, silver, spirit, experience), console
 * logging and drawing the trigger areas.
 */
public final class Debug {
    public static boolean log;
    public static boolean showTriggers;
    public static int startMoney = 500;
    public static int startSpirit = 0;
    public static int startExp = 0;
    public static String startMap = "map1.map";
}
