/*
 * Pairs an article code (sifraArt) with a second code (sifraSur) and a kolicina, along with a
 * name, punkt and nabCena, each held in a JavaFX property. Nothing is computed: getters return the
 * property values and setters store their arguments as given. redenBr is a plain int outside this
 * property set. The constructor does not take it, so it starts at 0, only setRedenBr changes it,
 * and nothing can bind to or listen for it.
 */
package sample.Objects;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class Normativ {
    private SimpleStringProperty sifraArt;
    private SimpleStringProperty sifraSur;
    private SimpleDoubleProperty kolicina;
    private SimpleStringProperty name;
    private SimpleStringProperty punkt;
    private SimpleDoubleProperty nabCena;

    private int redenBr;

    /**
     * Stores each argument unchanged; kolicina and nabCena are not rounded, and the argument order
     * differs from the field order.
     */
    public Normativ(String sifraArt, String sifraSur, double kolicina, String name, String punkt, double nabCena) {

        this.name = new SimpleStringProperty(name);

        this.sifraArt = new SimpleStringProperty(sifraArt);

        this.sifraSur = new SimpleStringProperty(sifraSur);

        this.kolicina = new SimpleDoubleProperty(kolicina);

        this.punkt = new SimpleStringProperty(punkt);

        this.nabCena = new SimpleDoubleProperty(nabCena);
    }

    public int getRedenBr() {
        return redenBr;
    }

    public void setRedenBr(int redenBr) {
        this.redenBr = redenBr;
    }

    public String getPunkt() {
        return punkt.get();
    }

    public SimpleStringProperty punktProperty() {
        return punkt;
    }

    public void setPunkt(String punkt) {
        this.punkt.set(punkt);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public SimpleStringProperty nameProperty() {
        return name;
    }

    public String getSifraArt() {
        return sifraArt.get();
    }

    public SimpleStringProperty sifraArtProperty() {
        return sifraArt;
    }

    public String getSifraSur() {
        return sifraSur.get();
    }

    public SimpleStringProperty sifraSurProperty() {
        return sifraSur;
    }

    public double getKolicina() {
        return kolicina.get();
    }

    public SimpleDoubleProperty kolicinaProperty() {
        return kolicina;
    }

    public void setSifraArt(String sifraArt) {
        this.sifraArt.set(sifraArt);
    }

    public void setSifraSur(String sifraSur) {
        this.sifraSur.set(sifraSur);
    }

    public void setKolicina(double kolicina) {
        this.kolicina.set(kolicina);
    }

    public double getNabCena() {
        return nabCena.get();
    }

    public SimpleDoubleProperty nabCenaProperty() {
        return nabCena;
    }

    public void setNabCena(double nabCena) {
        this.nabCena.set(nabCena);
    }
}
