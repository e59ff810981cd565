/*
 * Null gives ""; for example "  city  hotspot " becomes "City  Hotspot", with inner spaces kept
 * and every other letter left as it is.
 */
package unnamed;

/**
 * Operator name for display: trimmed, each word starting with a capital letter.
 */
public class NetworkNameFormatter {
    public static String format(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean wordStart = true;
        for (char c : name.trim().toCharArray()) {
            sb.append(wordStart ? Character.toUpperCase(c) : c);
            // Any whitespace character, not only a space, starts the next word.
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
