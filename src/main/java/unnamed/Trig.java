package unnamed;

/**
 * Sine and cosine in thousandths for every 5 degrees: tableX[k] = 1000 sin(5k), tableY[k] =
 * 1000 cos(5k). With angles clockwise from up, they are the x and the upward y of a direction.
 */
public final class Trig {
    public static final int[] tableX = new int[72];
    public static final int[] tableY = new int[72];

    static {
        for (int k = 0; k < 72; k++) {
            double a = Math.toRadians(5 * k);
            tableX[k] = (int) Math.floor(1000 * Math.sin(a) + 0.5);
            tableY[k] = (int) Math.floor(1000 * Math.cos(a) + 0.5);
        }
    }
}
