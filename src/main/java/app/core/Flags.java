/*
 * Holds the boxed integer values used as the enabled and disabled flags.
 */
package app.core;

public class Flags {
    public static final Integer ENABLED_FLAG = 1;
    public static final Integer DISABLED_FLAG = 0;
}
