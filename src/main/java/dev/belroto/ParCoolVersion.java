package dev.belroto;

import net.neoforged.fml.ModList;

/**
 * The major version of the ParCool on the classpath.
 */
public final class ParCoolVersion {

    private ParCoolVersion() {}

    private static final class Holder {

        /**
         * Read once, on the first call to major(), because Holder is not initialised before then;
         * a failed or missing read stays 0 for the rest of the run.
         */
        private static final int MAJOR = detect();

        private static int detect() {
            try {
                return ModList.get().getModContainerById(BelroTo.PARCOOL_ID)
                        .map(container -> leadingNumber(
                                container.getModInfo().getVersion().toString()))
                        .orElse(0);
            } catch (RuntimeException unreadable) {
                return 0;
            }
        }
    }

    /**
     * The major version of the ParCool installed, or 0 when it cannot be read.
     */
    public static int major() {
        return Holder.MAJOR;
    }

    /** The leading run of digits of a version string, not its leading character. */
    static int leadingNumber(final String version) {
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            // A digit run too long for an int, such as "99999999999.1", lands in the catch and
            // counts as unreadable.
            return Integer.parseInt(version.substring(0, end));
        } catch (final NumberFormatException malformed) {
            return 0;
        }
    }
}
