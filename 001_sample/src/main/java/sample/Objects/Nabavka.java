/*
 * Holds one line of article data: brojDok, komintent, sifra, name, kolicina, kolicinaProd,
 * edinicaMerka, two dates as text, an integer procent and orgEdinica. Each value sits in its own
 * JavaFX property, exposed through the ...Property accessors for binding. There is no computation:
 * each getter returns its property's value and each setter stores its argument unchanged. Only
 * code in sample.Objects can construct an instance or call getProcent and setProcent, since those
 * members are package-private.
 */
package sample.Objects;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Nabavka {

    private SimpleStringProperty brojDok;

    private SimpleStringProperty sifra;

    /**
     * Public, unlike the other fields, so holders of an instance can reach the name property
     * directly as well as through nameProperty.
     */
    public SimpleStringProperty name;

    private SimpleDoubleProperty kolicina;

    private SimpleStringProperty edinicaMerka;

    /**
     * Both dates are kept as plain text, with no parsing or format check.
     */
    private SimpleStringProperty dateVnes;

    private SimpleStringProperty dateProd;

    private SimpleDoubleProperty kolicinaProd;

    private SimpleIntegerProperty procent;

    private SimpleStringProperty komintent;

    private SimpleStringProperty orgEdinica;

    /**
     * The argument order differs from the field order: komintent comes before sifra, and oe ends
     * up in orgEdinica.
     */
    Nabavka(String brojDok, String komintent, String sifra, String name, double kolicina,
            String edinicaMerka, String dateVnes, String dateProd,
            double kolicinaProd, int procent, String oe) {


        this.brojDok = new SimpleStringProperty(brojDok);

        this.komintent = new SimpleStringProperty(komintent);

        this.sifra = new SimpleStringProperty(sifra);

        this.name = new SimpleStringProperty(name);

        this.kolicina = new SimpleDoubleProperty(kolicina);

        this.edinicaMerka = new SimpleStringProperty(edinicaMerka);

        this.dateVnes = new SimpleStringProperty(dateVnes);

        this.dateProd = new SimpleStringProperty(dateProd);

        this.kolicinaProd = new SimpleDoubleProperty(kolicinaProd);

        this.procent = new SimpleIntegerProperty(procent);

        this.orgEdinica = new SimpleStringProperty(oe);
    }

    public String getOrgEdinica() {
        return orgEdinica.get();
    }

    public SimpleStringProperty orgEdinicaProperty() {
        return orgEdinica;
    }

    public void setOrgEdinica(String orgEdinica) {
        this.orgEdinica.set(orgEdinica);
    }

    public void setBrojDok(String brojDok) {
        this.brojDok.set(brojDok);
    }

    public String getBrojDok() {
        return brojDok.get();
    }

    public SimpleStringProperty brojDokProperty() {
        return brojDok;
    }


    /**
     * Package-private, but procentProperty is public, so code outside the package can still read
     * or change procent through the returned property.
     */
    int getProcent() {
        return procent.get();
    }

    public SimpleIntegerProperty procentProperty() {
        return procent;
    }

    void setProcent(int procent) {
        this.procent.set(procent);
    }

    @Override
    public String toString() {
        // Returns just the name, so a list or combo box that renders items with toString shows
        // only the name.
        return getName();
    }

    public String getSifra() {
        return sifra.get();
    }

    public SimpleStringProperty sifraProperty() {
        return sifra;
    }

    public String getName() {
        return name.get();
    }

    public SimpleStringProperty nameProperty() {
        return name;
    }

    public String getEdinicaMerka() {
        return edinicaMerka.get();
    }

    public SimpleStringProperty edinicaMerkaProperty() {
        return edinicaMerka;
    }

    public String getDateVnes() {
        return dateVnes.get();
    }

    public SimpleStringProperty dateVnesProperty() {
        return dateVnes;
    }

    public String getDateProd() {
        return dateProd.get();
    }

    public SimpleStringProperty dateProdProperty() {
        return dateProd;
    }

    public void setSifra(String sifra) {
        this.sifra.set(sifra);
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setEdinicaMerka(String edinicaMerka) {
        this.edinicaMerka.set(edinicaMerka);
    }

    public void setDateVnes(String dateVnes) {
        this.dateVnes.set(dateVnes);
    }

    public void setDateProd(String dateProd) {
        this.dateProd.set(dateProd);
    }

    public double getKolicina() {
        return kolicina.get();
    }

    public SimpleDoubleProperty kolicinaProperty() {
        return kolicina;
    }

    public double getKolicinaProd() {
        return kolicinaProd.get();
    }

    public SimpleDoubleProperty kolicinaProdProperty() {
        return kolicinaProd;
    }

    public void setKolicina(double kolicina) {
        this.kolicina.set(kolicina);
    }

    public void setKolicinaProd(double kolicinaProd) {
        this.kolicinaProd.set(kolicinaProd);
    }

    public String getKomintent() {
        return komintent.get();
    }

    public SimpleStringProperty komintentProperty() {
        return komintent;
    }

    public void setKomintent(String komintent) {
        this.komintent.set(komintent);
    }


}
