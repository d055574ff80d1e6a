/*
 * Row type built on Kartica: the constructor forwards the long list of line values to the
 * superclass and keeps the caller's JavaFX property objects by reference, so the caller and
 * anything bound to them share later setter changes. The total is wrapped in a new property.
 * Writes through setTotal apply the general discount percentage held in generalPopust. The integer
 * dateForm is turned into display text on demand by formattedDateProperty. status, dospevanje and
 * fakturaId are plain fields outside the property system, so changing them raises no change
 * notifications.
 */
package sample.Objects;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class  Faktura extends Kartica {
    public final SimpleIntegerProperty fakturaBr;
    public final SimpleIntegerProperty date;

    public final SimpleStringProperty clientEDB;
    public final SimpleStringProperty comment;
    public final SimpleDoubleProperty total;
    public final DoubleProperty discountedTotal = new SimpleDoubleProperty();
    private final SimpleIntegerProperty dateForm;

    // General discount as a percentage
    private final SimpleIntegerProperty generalPopust;
    private String status;
    private static final DateTimeFormatter INPUT_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter OUTPUT_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private int dospevanje;
    private int fakturaId;


    public Faktura(int id, String brojDok, String komitent, String name, double kolicina, String edinicaMerka, int dateVnes, int dateProd, double kolicinaProd, String oe, int redenBroj, String storno, double cena, int smetkaBr, String tarifa, String sifraArt, double total, double saldo, String popis, String rabotnik, int popust, boolean fiscal, double edCena, double totalCena, double edCenaDDV, double totalCenaDDV, String punkt, double saldoVrednost, double prodaznaBezDDV, double DDVPaid, String tarifa_n, double DDVNabavno,
                  SimpleIntegerProperty fakturaBr,
                  SimpleIntegerProperty date,

                  SimpleStringProperty clientEDB,
                  SimpleStringProperty comment, SimpleIntegerProperty dateForm, SimpleIntegerProperty generalPopust) {
        super(id, brojDok, komitent, name, kolicina, edinicaMerka, dateVnes, dateProd, kolicinaProd, oe, redenBroj, storno, cena, smetkaBr, tarifa, sifraArt, total, saldo, popis, rabotnik, popust, fiscal, edCena, totalCena, edCenaDDV, totalCenaDDV, punkt, saldoVrednost, prodaznaBezDDV, DDVPaid, tarifa_n, DDVNabavno);
        this.fakturaBr = fakturaBr;
        this.date = date;

        this.clientEDB = clientEDB;
        this.comment = comment;
        // Unlike setTotal, the constructor stores the given total as is, without applying
        // generalPopust, and the same total argument is also passed to the superclass.
        this.total = new SimpleDoubleProperty(total);
        this.dateForm = dateForm;
        this.generalPopust = generalPopust;
            }
    /**
     * This getter and setter override Kartica's and read and write this class's own fakturaId
     * field.
     */
    @Override
    public int getFakturaId() {
        return fakturaId;
    }

    @Override
    public void setFakturaId(int fakturaId) {
        this.fakturaId = fakturaId;
    }
    public int getGeneralPopust() {
        return generalPopust.get();
    }

    public SimpleIntegerProperty generalPopustProperty() {
        return generalPopust;
    }

    public void setGeneralPopust(int generalPopust) {
        this.generalPopust.set(generalPopust);
    }

    /**
     * Builds a fresh, unbound property on every call, so it does not follow later changes to
     * dateForm. An eight-digit yyyyMMdd value is shown as dd.MM.yyyy, and any value that fails to
     * parse, such as 0 or a seven-digit number, is shown as its plain digits.
     */
    public StringProperty formattedDateProperty() {

        String formatted;

        try {
            LocalDate date = LocalDate.parse(
                    String.valueOf(getDateForm()), INPUT_FORMATTER
            );
            formatted = OUTPUT_FORMATTER.format(date);
        } catch (Exception e) {
            // Fall back to the raw value
            formatted = String.valueOf(getDateForm());
        }

        return new SimpleStringProperty(formatted);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Getters and setters for the properties
    public int getDateForm() {
        return dateForm.get();
    }

    public SimpleIntegerProperty dateFormProperty() {
        return dateForm;
    }

    public void setDateForm(int dateForm) {
        this.dateForm.set(dateForm);
    }

    @Override
    public int getFakturaBr() {
        return fakturaBr.get();
    }

    @Override
    public SimpleIntegerProperty fakturaBrProperty() {
        return fakturaBr;
    }

    @Override
    public void setFakturaBr(int fakturaBr) {
        this.fakturaBr.set(fakturaBr);
    }

    public int getDate() {
        return date.get();
    }

    public void setDate(int date) {
        this.date.set(date);
    }





    public String getClientEDB() {
        return clientEDB.get();
    }

    public SimpleStringProperty clientEDBProperty() {
        return clientEDB;
    }

    public void setClientEDB(String clientEDB) {
        this.clientEDB.set(clientEDB);
    }

    public String getComment() {
        return comment.get();
    }

    public SimpleStringProperty commentProperty() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment.set(comment);
    }






    @Override
    public double getTotal() {
        return total.get();
    }

    public SimpleDoubleProperty totalProperty() {
        return total;
    }

    @Override
    public void setTotal(double total) {
        // The discount is applied to the argument, not to the stored total, so repeated calls do
        // not compound: with generalPopust 10, setTotal(200) stores 180 and a later setTotal(180)
        // stores 162.
        this.total.set(total * (coefficient((getGeneralPopust()))));
    }
    // Dospevanje getter and setter
    public int getDospevanje() {
        return dospevanje;
    }

    public void setDospevanje(int dospevanje) {
        this.dospevanje = dospevanje;
    }

    /**
     * Turns a percentage into a multiplier. The cast keeps the division fractional, so 15 gives
     * 0.85 rather than integer 15/100 = 0 giving 1. A value of 100 gives 0, and values over 100
     * give a negative multiplier.
     */
    private double coefficient(int popust) {
        return  1-((double) popust / 100);
    }

}
