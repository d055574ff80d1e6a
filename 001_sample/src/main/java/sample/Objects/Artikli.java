/*
 * Holds one article's values as JavaFX properties and gives each one a getter, a setter and a
 * property accessor. Twenty-one values come through the constructor, while smetkaBr, nabCena and
 * surovina start at 0, 0 and false and can be set only after construction. copy builds an
 * independent article from the getters. getTarifaPercent turns a tarifa code into a DDV percent,
 * which tarifaPercentageProperty exposes for the sale tarifa, and toString gives the code and the
 * name.
 */
package sample.Objects;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * One article: as a row of the article list, a line on a table's bill or a tile of the touch
 * screens. Its fields are JavaFX properties, so table columns bind them by name.
 */
public class Artikli {
    /**
     * Each field is final, so the property object stays the same for the article's life and
     * bindings made through the xProperty methods keep working across set calls.
     */
    private final SimpleIntegerProperty id;

    private final SimpleStringProperty sector;

    private final SimpleIntegerProperty masaId;

    private final SimpleStringProperty code;

    private final SimpleIntegerProperty redenBr;

    private final SimpleStringProperty name;

    private final SimpleDoubleProperty cena;

    private final SimpleStringProperty kelner;

    private final SimpleStringProperty marker;

    /**
     * total is kept apart from cena and kolicina: nothing in this class recomputes it, so code
     * that changes the quantity or the price must also set total.
     */
    private final SimpleDoubleProperty kolicina;

    private final SimpleDoubleProperty total;

    private final SimpleStringProperty time;

    private final SimpleStringProperty punkt;

    private final SimpleStringProperty merka;

    private final SimpleBooleanProperty mkProduct;

    private final SimpleStringProperty kategorija;

    private final SimpleStringProperty barcode;

    /**
     * tarifaNabavna and tarifaProdazna hold tarifa codes as text that getTarifaPercent maps, so a
     * code with extra spaces or another spelling yields 0.
     */
    private final SimpleStringProperty tarifaNabavna;

    private final SimpleIntegerProperty popust;

    private final SimpleStringProperty tarifaProdazna;

    private final SimpleStringProperty dateVnes;

    /**
     * These three have initial values instead of constructor parameters, which is why copy sets
     * them one by one after building the new article.
     */
    private final SimpleIntegerProperty smetkaBr = new SimpleIntegerProperty(0);

    private final SimpleDoubleProperty nabCena = new SimpleDoubleProperty(0);

    private final SimpleBooleanProperty surovina = new SimpleBooleanProperty(false);

    public Artikli(int id, String sector, int masaId, String code, int redenBr, String name,
                   double cena, String kelner, String marker, double kolicina, double total,
                   String time, String punkt, String merka, boolean mkProduct, String kategorija,
                   String barcode, String tarifaNabavna, int popust, String tarifaProdazna,
                   String dateVnes) {
        // Each argument is wrapped in a new property. Strings may be null, and a null name or code
        // then shows as "null" in toString.
        this.id = new SimpleIntegerProperty(id);
        this.sector = new SimpleStringProperty(sector);
        this.masaId = new SimpleIntegerProperty(masaId);
        this.code = new SimpleStringProperty(code);
        this.redenBr = new SimpleIntegerProperty(redenBr);
        this.name = new SimpleStringProperty(name);
        this.cena = new SimpleDoubleProperty(cena);
        this.kelner = new SimpleStringProperty(kelner);
        this.marker = new SimpleStringProperty(marker);
        this.kolicina = new SimpleDoubleProperty(kolicina);
        this.total = new SimpleDoubleProperty(total);
        this.time = new SimpleStringProperty(time);
        this.punkt = new SimpleStringProperty(punkt);
        this.merka = new SimpleStringProperty(merka);
        this.mkProduct = new SimpleBooleanProperty(mkProduct);
        this.kategorija = new SimpleStringProperty(kategorija);
        this.barcode = new SimpleStringProperty(barcode);
        this.tarifaNabavna = new SimpleStringProperty(tarifaNabavna);
        this.popust = new SimpleIntegerProperty(popust);
        this.tarifaProdazna = new SimpleStringProperty(tarifaProdazna);
        this.dateVnes = new SimpleStringProperty(dateVnes);
    }

    /**
     * A new article with the same values, so a copy can be changed (split bill) without changing
     * the line it came from.
     */
    public Artikli copy() {
        // The getters pass plain values, so the new article gets its own property objects. Setting
        // kolicina on the copy leaves the source line, and anything bound to it, unchanged.
        Artikli a = new Artikli(getId(), getSector(), getMasaId(), getCode(), getRedenBr(),
                getName(), getCena(), getKelner(), getMarker(), getKolicina(), getTotal(), getTime(),
                getPunkt(), getMerka(), isMkProduct(), getKategorija(), getBarcode(), getTarifaNabavna(),
                getPopust(), getTarifaProdazna(), getDateVnes());
        // The constructor does not take these three, so without these calls the copy would have
        // smetkaBr 0, nabCena 0 and surovina false.
        a.setSmetkaBr(getSmetkaBr());
        a.setNabCena(getNabCena());
        a.setSurovina(isSurovina());
        return a;
    }

    /**
     * The purchase price as the article card carries it: the newest purchase price (with DDV) of
     * CENOVNIK.
     */
    public double getNabCenaInKartica() {
        // Returns the stored nabCena as it is and looks nothing up, so the value is whatever was
        // put in through setNabCena.
        return getNabCena();
    }

    /**
     * Maps a tarifa code to its DDV percent, as Kartica does: 0801 is 18, 0701 is 5, 0601 is 10
     * and any other code (or none) 0.
     */
    public int getTarifaPercent(String tarifa) {
        // A null tarifa is handled before the switch, because switching on a null String throws
        // NullPointerException.
        if (tarifa == null) return 0;
        // The match is exact: "0801" gives 18, while "801" or "0801 " falls to the default and
        // gives 0.
        switch (tarifa) {
            case "0801": return 18;
            case "0701": return 5;
            case "0601": return 10;
            default: return 0;
        }
    }

    /**
     * The DDV percent of the sale tarifa, for the article list's tax column.
     */
    public ReadOnlyIntegerWrapper tarifaPercentageProperty() {
        // A new wrapper is built on each call from the current sale tarifa. It is not bound to
        // tarifaProdazna, so a holder of this wrapper does not see a later setTarifaProdazna.
        return new ReadOnlyIntegerWrapper(getTarifaPercent(getTarifaProdazna()));
    }

    /**
     * From here on every value has the same three accessors. The getter reads the property, the
     * setter writes it and fires its listeners, and the xProperty method hands out the property
     * itself for binding.
     */
    public int getId() {
        return id.get();
    }

    public SimpleIntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.id.set(id);
    }

    public String getSector() {
        return sector.get();
    }

    public SimpleStringProperty sectorProperty() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector.set(sector);
    }

    public int getMasaId() {
        return masaId.get();
    }

    public SimpleIntegerProperty masaIdProperty() {
        return masaId;
    }

    public void setMasaId(int masaId) {
        this.masaId.set(masaId);
    }

    public String getCode() {
        return code.get();
    }

    public SimpleStringProperty codeProperty() {
        return code;
    }

    public void setCode(String code) {
        this.code.set(code);
    }

    public int getRedenBr() {
        return redenBr.get();
    }

    public SimpleIntegerProperty redenBrProperty() {
        return redenBr;
    }

    public void setRedenBr(int redenBr) {
        this.redenBr.set(redenBr);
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

    public double getCena() {
        return cena.get();
    }

    public SimpleDoubleProperty cenaProperty() {
        return cena;
    }

    public void setCena(double cena) {
        this.cena.set(cena);
    }

    public String getKelner() {
        return kelner.get();
    }

    public SimpleStringProperty kelnerProperty() {
        return kelner;
    }

    public void setKelner(String kelner) {
        this.kelner.set(kelner);
    }

    public String getMarker() {
        return marker.get();
    }

    public SimpleStringProperty markerProperty() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker.set(marker);
    }

    public double getKolicina() {
        return kolicina.get();
    }

    public SimpleDoubleProperty kolicinaProperty() {
        return kolicina;
    }

    /**
     * Changing kolicina from 2 to 3 at cena 50 leaves total at 100 until total is set to 150.
     */
    public void setKolicina(double kolicina) {
        this.kolicina.set(kolicina);
    }

    public double getTotal() {
        return total.get();
    }

    public SimpleDoubleProperty totalProperty() {
        return total;
    }

    public void setTotal(double total) {
        this.total.set(total);
    }

    public String getTime() {
        return time.get();
    }

    public SimpleStringProperty timeProperty() {
        return time;
    }

    public void setTime(String time) {
        this.time.set(time);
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

    public String getMerka() {
        return merka.get();
    }

    public SimpleStringProperty merkaProperty() {
        return merka;
    }

    public void setMerka(String merka) {
        this.merka.set(merka);
    }

    public boolean isMkProduct() {
        return mkProduct.get();
    }

    public SimpleBooleanProperty mkProductProperty() {
        return mkProduct;
    }

    public void setMkProduct(boolean mkProduct) {
        this.mkProduct.set(mkProduct);
    }

    public String getKategorija() {
        return kategorija.get();
    }

    public SimpleStringProperty kategorijaProperty() {
        return kategorija;
    }

    public void setKategorija(String kategorija) {
        this.kategorija.set(kategorija);
    }

    public String getBarcode() {
        return barcode.get();
    }

    public SimpleStringProperty barcodeProperty() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode.set(barcode);
    }

    public String getTarifaNabavna() {
        return tarifaNabavna.get();
    }

    public SimpleStringProperty tarifaNabavnaProperty() {
        return tarifaNabavna;
    }

    public void setTarifaNabavna(String tarifaNabavna) {
        this.tarifaNabavna.set(tarifaNabavna);
    }

    public int getPopust() {
        return popust.get();
    }

    public SimpleIntegerProperty popustProperty() {
        return popust;
    }

    /**
     * popust is a whole number, and nothing in this class applies it to cena or total.
     */
    public void setPopust(int popust) {
        this.popust.set(popust);
    }

    public String getTarifaProdazna() {
        return tarifaProdazna.get();
    }

    public SimpleStringProperty tarifaProdaznaProperty() {
        return tarifaProdazna;
    }

    public void setTarifaProdazna(String tarifaProdazna) {
        this.tarifaProdazna.set(tarifaProdazna);
    }

    public String getDateVnes() {
        return dateVnes.get();
    }

    public SimpleStringProperty dateVnesProperty() {
        return dateVnes;
    }

    public void setDateVnes(String dateVnes) {
        this.dateVnes.set(dateVnes);
    }

    /**
     * smetkaBr starts at 0 for every new article, so 0 here can also mean that it was never set.
     */
    public int getSmetkaBr() {
        return smetkaBr.get();
    }

    public SimpleIntegerProperty smetkaBrProperty() {
        return smetkaBr;
    }

    public void setSmetkaBr(int smetkaBr) {
        this.smetkaBr.set(smetkaBr);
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

    public boolean isSurovina() {
        return surovina.get();
    }

    public SimpleBooleanProperty surovinaProperty() {
        return surovina;
    }

    public void setSurovina(boolean surovina) {
        this.surovina.set(surovina);
    }

    /** Shown in lists, combo boxes and autocompletion: the code and the name. */
    @Override
    public String toString() {
        // Joins the two with one space: code "101" and name "Kafe" give "101 Kafe", and a null
        // name gives "101 null".
        return getCode() + " " + getName();
    }
}
