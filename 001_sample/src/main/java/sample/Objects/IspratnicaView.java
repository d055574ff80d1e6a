/*
 * Plain mutable holder for smetkaBr, date, komitent and total with only a no-argument constructor,
 * so each value stays at zero or null until its setter is called.
 */
package sample.Objects;

public class IspratnicaView {
    private int smetkaBr;
    private int date;
    private String komitent;
    private double total;

    public int getSmetkaBr() { return smetkaBr; }

    public int getDate() { return date; }

    public String getKomitent() { return komitent; }

    public double getTotal() { return total; }

    public void setSmetkaBr(int smetkaBr) { this.smetkaBr = smetkaBr; }

    public void setDate(int date) { this.date = date; }

    public void setKomitent(String komitent) { this.komitent = komitent; }

    public void setTotal(double total) { this.total = total; }
}
