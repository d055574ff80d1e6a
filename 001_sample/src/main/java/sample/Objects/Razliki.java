/*
 * Holds one row of figures as JavaFX properties: three strings, two integer dates and six double
 * quantities, each reached through a getter, a property accessor and a setter. The property
 * accessors follow the JavaFX fooProperty naming pattern, so table columns or bindings can observe
 * each value and see changes made through the setters. Only setProgSostojba alters its input;
 * every other setter and the constructor store values as given.
 */
package sample.Objects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Razliki {
    private final SimpleStringProperty sifra, merka;
    private final SimpleStringProperty name;
    private final SimpleIntegerProperty prethodenDatum, novDatum;
    private final SimpleDoubleProperty prethodnaKolicina, nabaveno, prodadeno, progSostojba, novKolicina, razlika;
    /**
     * Shared by every instance. The pattern always prints two decimals and may drop the leading
     * zero, so 0.5 becomes ".50", which Double.parseDouble still reads as 0.5. Negative values
     * keep their sign, as in -3.2 giving "-3.20". Rounding uses the DecimalFormat default,
     * HALF_EVEN.
     */
    private static final DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Argument order differs from field order: merka comes third, after name, and the date and
     * quantity pairs follow it. progSostojba is wrapped here without the two-decimal rounding that
     * setProgSostojba applies, so a value like 7.456 passed here stays unrounded until the setter
     * is called.
     */
    public Razliki(String sifra, String name,String merka, int perthodenDatum, double prethodnaKolicina, double nabaveno, double prodadeno, double progSostojba, int novDatum, double novKolicina, double razlika) {
        this.sifra = new SimpleStringProperty(sifra);
        this.name = new SimpleStringProperty(name);
        this.prethodenDatum = new SimpleIntegerProperty(perthodenDatum);
        this.prethodnaKolicina = new SimpleDoubleProperty(prethodnaKolicina);
        this.nabaveno = new SimpleDoubleProperty(nabaveno);
        this.prodadeno = new SimpleDoubleProperty(prodadeno);
        this.progSostojba = new SimpleDoubleProperty(progSostojba);
        this.novDatum = new SimpleIntegerProperty(novDatum);
        this.novKolicina = new SimpleDoubleProperty(novKolicina);
        this.razlika = new SimpleDoubleProperty(razlika);
        this.merka = new SimpleStringProperty(merka);
    }

    public String getMerka() {
        return merka.get();
    }

    /**
     * Returns the live property, not a copy, so listeners or bindings attached to it see later
     * calls to setMerka.
     */
    public SimpleStringProperty merkaProperty() {
        return merka;
    }

    public void setMerka(String merka) {
        this.merka.set(merka);
    }

    public String getSifra() {
        return sifra.get();
    }

    public SimpleStringProperty sifraProperty() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra.set(sifra);
    }

    public String getName() {
        return name.get();
    }

    public SimpleStringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public int getPrethodenDatum() {
        return prethodenDatum.get();
    }

    public SimpleIntegerProperty prethodenDatumProperty() {
        return prethodenDatum;
    }

    public void setPrethodenDatum(int prethodenDatum) {
        this.prethodenDatum.set(prethodenDatum);
    }

    public double getPrethodnaKolicina() {
        return prethodnaKolicina.get();
    }

    public SimpleDoubleProperty prethodnaKolicinaProperty() {
        return prethodnaKolicina;
    }

    public void setPrethodnaKolicina(double prethodnaKolicina) {
        this.prethodnaKolicina.set(prethodnaKolicina);
    }

    public double getNabaveno() {
        return nabaveno.get();
    }

    public SimpleDoubleProperty nabavenoProperty() {
        return nabaveno;
    }

    public void setNabaveno(double nabaveno) {
        this.nabaveno.set(nabaveno);
    }

    public double getProdadeno() {
        return prodadeno.get();
    }

    public SimpleDoubleProperty prodadenoProperty() {
        return prodadeno;
    }

    public void setProdadeno(double prodadeno) {
        this.prodadeno.set(prodadeno);
    }

    public double getProgSostojba() {
        return progSostojba.get();
    }

    public SimpleDoubleProperty progSostojbaProperty() {
        return progSostojba;
    }

    /**
     * Rounds to two decimals by formatting and then parsing the text back. For example, 7.456
     * becomes "7.46" and then 7.46. The text always uses '.' as the decimal separator, and
     * Double.parseDouble accepts only '.'. Any change to the format or locale must keep the output
     * parseable.
     */
    public void setProgSostojba(double progSostojba) {
        this.progSostojba.set(Double.parseDouble(df.format(progSostojba)));
    }

    public int getNovDatum() {
        return novDatum.get();
    }

    public SimpleIntegerProperty novDatumProperty() {
        return novDatum;
    }

    public void setNovDatum(int novDatum) {
        this.novDatum.set(novDatum);
    }

    public double getNovKolicina() {
        return novKolicina.get();
    }

    public SimpleDoubleProperty novKolicinaProperty() {
        return novKolicina;
    }

    public void setNovKolicina(double novKolicina) {
        this.novKolicina.set(novKolicina);
    }

    public double getRazlika() {
        return razlika.get();
    }

    public SimpleDoubleProperty razlikaProperty() {
        return razlika;
    }

    /**
     * Stores the value as given. The class never computes razlika from the other quantities, so it
     * changes only through this setter or through the property.
     */
    public void setRazlika(double razlika) {
        this.razlika.set(razlika);
    }
}
