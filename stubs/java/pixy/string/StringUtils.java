/*
 * Stand-in for PixyMeta (pixy.*, Wen Yu's image metadata library), not served by any registry:
 * string helpers. Called members only.
 */
package pixy.string;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
