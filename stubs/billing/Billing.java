package billing;

/**
 * Stand-in for the operator's billing service, which cannot be reached from here. Every
 * purchase is answered unpaid; only test code sets paid.
 */
public final class Billing {
    public static boolean paid;

    /**
     * Asks to pay for offer n; true when it is paid.
     */
    public static boolean buy(int offer) {
        System.out.println("billing: offer " + offer + (paid ? " paid" : " not paid"));
        return paid;
    }
}
