package sample.Interfaces;

/**
 * Formats an article name for a narrow printed ticket.
 */
public interface TextFormatter {
    int LINE_LENGTH = 20;

    /**
     * Trims the name and breaks it at spaces into lines of at most 20 characters; a longer word
     * stays whole on its own line.
     */
    static String formatText(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (String word : text.trim().split("\\s+")) {
            if (lineLength > 0 && lineLength + 1 + word.length() > LINE_LENGTH) {
                out.append('\n');
                lineLength = 0;
            } else if (lineLength > 0) {
                out.append(' ');
                lineLength++;
            }
            out.append(word);
            lineLength += word.length();
        }
        return out.toString();
    }
}
