package sample.Objects;

/**
 * The working day: date is the working date as yyyyMMdd and start tells whether the day was
 * started.
 */
public class Den {
    public boolean start;
    public int date;

    public Den(boolean start, int date) {
        this.start = start;
        this.date = date;
    }
}
