package sample.Interfaces;

/**
 * Writes Macedonian Cyrillic text in Latin letters, for the DBF files.
 */
public interface ConvertLatinAndCyrillic {
    String CYRILLIC = "абвгдѓежзѕијклљмнњопрстќуфхцчџш";
    String[] LATIN = {"a", "b", "v", "g", "d", "gj", "e", "zh", "z", "dz", "i", "j", "k", "l", "lj",
            "m", "n", "nj", "o", "p", "r", "s", "t", "kj", "u", "f", "h", "c", "ch", "dzh", "sh"};

    /**
     * "Кафе Шоља" gives "Kafe Sholja"; other characters stay as they are.
     */
    static String convertToLatin(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            int i = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                out.append(c);
            } else if (Character.isUpperCase(c)) {
                out.append(Character.toUpperCase(LATIN[i].charAt(0))).append(LATIN[i].substring(1));
            } else {
                out.append(LATIN[i]);
            }
        }
        return out.toString();
    }
}
