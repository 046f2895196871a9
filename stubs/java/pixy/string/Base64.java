/*
 * Stand-in for PixyMeta (pixy.*, Wen Yu's image metadata library), not served by any registry:
 * Base64 decoding (line breaks and other non-alphabet characters in the text are skipped, as XMP
 * values may be wrapped). Called members only.
 */
package pixy.string;

public class Base64 {

    public static byte[] decodeToByteArray(String text) {
        if (text == null) {
            return new byte[0];
        }
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
