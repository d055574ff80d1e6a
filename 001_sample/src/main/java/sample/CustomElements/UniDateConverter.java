package sample.CustomElements;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Turns the program's yyyyMMdd int dates into the dd.MM.yyyy text it shows, and that text back.
 */
public class UniDateConverter {

    /**
     * 20220123 gives "23.01.2022".
     */
    public static String convertToDateString(int date) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(date)));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * "23.01.2022" gives 20220123; text that is not such a date gives -1.
     */
    public static int convertToDateInt(String date) {
        SimpleDateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
        normalFmt.setLenient(false);
        try {
            return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(normalFmt.parse(date.trim())));
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
