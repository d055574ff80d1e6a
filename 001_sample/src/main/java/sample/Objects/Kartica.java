/*
 * Holds one priced line of article data as a TreeItem<Faktura>, with every field kept in its own
 * JavaFX property or plain field rather than in the tree item's value. Setters round most amounts
 * to two decimals through the shared static df. The VAT helpers use round2 instead. No tax rate is
 * stored: getTarifaPercent turns the tarifa or tarifa_n code into a percentage each time a
 * tax-exclusive total, VAT amount or purchase price is read, and popust is applied as a percentage
 * coefficient at read time. The sector/masaID label needs setSector and setMasaID before
 * setSectorIdCombined is called.
 */
package sample.Objects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.TreeItem;

import sample.Controller;

/**
 * The constructor passes nothing to TreeItem, so getValue stays null unless setValue is called;
 * callers read the line through the properties and getters below.
 */
public class Kartica extends TreeItem<Faktura> {

    private final SimpleStringProperty rabotnik;

    private final SimpleStringProperty brojDok;

    private final SimpleStringProperty name;

    private final SimpleDoubleProperty kolicina;

    private final SimpleStringProperty edinicaMerka;

    private final SimpleIntegerProperty dateVnes;

    private final SimpleIntegerProperty dateProd;

    private final SimpleDoubleProperty kolicinaProd;

    private final SimpleStringProperty komitent;

    private final SimpleStringProperty orgEdinica;

    private final SimpleIntegerProperty id;

    private final SimpleIntegerProperty redenBroj;

    private final SimpleStringProperty storno;

    private final SimpleIntegerProperty smetkaBr;

    private final SimpleStringProperty tarifa;

    private final SimpleStringProperty sifraArt;

    private final SimpleStringProperty popis;

    private final SimpleDoubleProperty cena;

    private final SimpleDoubleProperty total;

    private final SimpleIntegerProperty popust;

    private final SimpleDoubleProperty saldo;

    private final SimpleBooleanProperty fiscal;

    private boolean mkProduct;

    private boolean marker;

    private final SimpleStringProperty punkt;

    private final SimpleDoubleProperty edCena;

    private final SimpleDoubleProperty totalCena;

    private final SimpleDoubleProperty edCenaDDV;

    private final SimpleDoubleProperty totalCenaDDV;

    private final SimpleDoubleProperty saldoVrednost;

    /**
     * Holds what the constructor or setProdaznaBezDDV stored; getProdaznaBezDDV ignores it and
     * recomputes from cena, popust and tarifa.
     */
    private final SimpleDoubleProperty prodaznaBezDDV;

    /**
     * Read back only through getDDVPaidNormal; getDDVPaid derives its value from total instead.
     */
    private final SimpleDoubleProperty DDVPaid;

    private final SimpleDoubleProperty DDVNabavno;

    private final SimpleStringProperty tarifa_n;

    private boolean paycard;

    private boolean surovina;

    /**
     * Written only by setTotalBezDDV; getTotalBezDDV does not read it and recomputes from total on
     * every call.
     */
    private double totalBezDDV;

    private String tipDokument;

    private String brDokOdDOb;

    /**
     * Starts at 0 for each new line, and realiziranaProperty treats any non-zero value as set; it
     * is separate from id, which getFakturaId and setFakturaId use.
     */
    private SimpleIntegerProperty fakturaBr = new SimpleIntegerProperty(0);

    /**
     * Builds a new wrapper on every call holding a snapshot of getFakturaBr() != 0, so a listener
     * on it never sees later setFakturaBr changes.
     */
    public ReadOnlyBooleanProperty realiziranaProperty() {
        return new ReadOnlyBooleanWrapper(getFakturaBr() != 0);
    }

    public int getFakturaBr() {
        return fakturaBr.get();
    }

    public SimpleIntegerProperty fakturaBrProperty() {
        return fakturaBr;
    }

    public void setFakturaBr(int fakturaBr) {
        this.fakturaBr.set(fakturaBr);
    }


    public String getBrDokOdDOb() {
        return brDokOdDOb;
    }

    public void setBrDokOdDOb(String brDokOdDOb) {
        this.brDokOdDOb = brDokOdDOb;
    }

    public String getTipDokument() {
        return tipDokument;
    }

    public void setTipDokument(String tipDokument) {
        this.tipDokument = tipDokument;
    }

    /**
     * Divides the current total by 1 plus the tarifa percentage and keeps two decimals: total 118
     * with tarifa 0801 (18%) gives 118 / 1.18 = 100.00. With a null or unknown tarifa the
     * coefficient is 1 and the total is copied unchanged.
     */
    public void setTotalBezDDV() {
        double tarifa = getTarifaPercent(getTarifa());


        float coefficient = (float) (1 + tarifa / 100);
        this.totalBezDDV = Double.parseDouble(df.format(getTotal() / coefficient));
    }

    private final SimpleStringProperty time = new SimpleStringProperty();

    /**
     * The single shared formatter behind every two-decimal rounding in this class. Its output is
     * parsed back with Double.parseDouble, which only accepts '.' as the decimal point, so it
     * writes '.' under every locale.
     */
    private static final DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private String sector;

    private int masaID;

    /**
     * Public and still null after construction; sectorIdCombinedProperty creates it on first use.
     */
    public SimpleStringProperty sectorIdCombined;


    /**
     * Stores each argument in its own property without rounding, unlike setters such as
     * setKolicina or setSaldo; fakturaBr, time, sector, masaID and the boolean flags keep their
     * defaults.
     */
    public Kartica(int id, String brojDok, String komitent, String name, double kolicina,
                   String edinicaMerka, int dateVnes, int dateProd,
                   double kolicinaProd, String oe, int redenBroj, String storno, double cena,
                   int smetkaBr, String tarifa, String sifraArt, double total, double saldo, String popis,
                   String rabotnik, int popust, boolean fiscal, double edCena, double totalCena, double edCenaDDV, double totalCenaDDV,
                   String punkt, double saldoVrednost, double prodaznaBezDDV, double DDVPaid, String tarifa_n,
                   double DDVNabavno) {
        this.id = new SimpleIntegerProperty(id);

        this.brojDok = new SimpleStringProperty(brojDok);

        this.komitent = new SimpleStringProperty(komitent);

        this.name = new SimpleStringProperty(name);

        this.kolicina = new SimpleDoubleProperty(kolicina);

        this.edinicaMerka = new SimpleStringProperty(edinicaMerka);

        this.dateVnes = new SimpleIntegerProperty(dateVnes);

        this.dateProd = new SimpleIntegerProperty(dateProd);

        this.kolicinaProd = new SimpleDoubleProperty(kolicinaProd);

        this.orgEdinica = new SimpleStringProperty(oe);

        this.redenBroj = new SimpleIntegerProperty(redenBroj);

        this.storno = new SimpleStringProperty(storno);

        this.cena = new SimpleDoubleProperty(cena);

        this.smetkaBr = new SimpleIntegerProperty(smetkaBr);

        this.tarifa = new SimpleStringProperty(tarifa);

        this.sifraArt = new SimpleStringProperty(sifraArt);

        this.total = new SimpleDoubleProperty(total);

        this.saldo = new SimpleDoubleProperty(saldo);

        this.popis = new SimpleStringProperty(popis);

        this.rabotnik = new SimpleStringProperty(rabotnik);

        this.popust = new SimpleIntegerProperty(popust);

        this.fiscal = new SimpleBooleanProperty(fiscal);

        this.edCena = new SimpleDoubleProperty(edCena);

        this.totalCena = new SimpleDoubleProperty(totalCena);

        this.edCenaDDV = new SimpleDoubleProperty(edCenaDDV);

        this.totalCenaDDV = new SimpleDoubleProperty(totalCenaDDV);

        this.punkt = new SimpleStringProperty(punkt);

        this.saldoVrednost = new SimpleDoubleProperty(saldoVrednost);

        this.prodaznaBezDDV = new SimpleDoubleProperty(prodaznaBezDDV);

        this.DDVPaid = new SimpleDoubleProperty(DDVPaid);

        this.DDVNabavno = new SimpleDoubleProperty(DDVNabavno);

        this.tarifa_n = new SimpleStringProperty(tarifa_n);

        // sector is still null here, so this call leaves sectorIdCombined unset; the label appears
        // only after setSector, setMasaID and another setSectorIdCombined call.
        setSectorIdCombined();
    }

    public boolean isSurovina() {
        return surovina;
    }

    public void setSurovina(boolean surovina) {
        this.surovina = surovina;
    }

    public double getDDVNabavno() {
        return DDVNabavno.get();
    }

    public SimpleBooleanProperty fiscalProperty() {
        return fiscal;
    }

    public void setDDVNabavno(double DDVNabavno) {
        // Rounds to two decimals by formatting through df and parsing the text back.
        this.DDVNabavno.set(Double.parseDouble(df.format(DDVNabavno)));
    }

    public boolean isPaycard() {
        return paycard;
    }

    public void setPaycard(boolean paycard) {
        this.paycard = paycard;
    }

    public String getTarifa_n() {
        return tarifa_n.get();
    }

    public SimpleStringProperty tarifa_nProperty() {
        return tarifa_n;
    }

    public void setTarifa_n(String tarifa_n) {
        this.tarifa_n.set(tarifa_n);
    }


    /**
     * Divides the discounted unit price by 1 plus the tarifa percentage, unrounded: cena 118,
     * popust 10, tarifa 0801 gives 118 * 0.9 = 106.2, then 106.2 / 1.18 ≈ 90.
     */
    public double getProdaznaBezDDV() {
        double tarifa = getTarifaPercent(getTarifa());
        float coefficient = (float) (1 + tarifa / 100);
        return getCenaDiscounted() / coefficient;

    }

    public void setProdaznaBezDDV(double prodaznaBezDDV) {
        this.prodaznaBezDDV.set(prodaznaBezDDV);
    }

    /**
     * Total minus the recomputed getTotalBezDDV, passed through df again: total 118 at 18% gives
     * 118 − 100.00 = 18.00. The stored DDVPaid field is not read.
     */
    public double getDDVPaid() {

        return Double.parseDouble(df.format(getTotal() - getTotalBezDDV()));

    }

    public double getDDVPaidNormal() {
        return DDVPaid.get();
    }

    public void setDDVPaid(double DDVPaid) {
        this.DDVPaid.set(DDVPaid);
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

    public double getSaldoVrednost() {
        return saldoVrednost.get();
    }

    public SimpleDoubleProperty saldoVrednostProperty() {
        return saldoVrednost;
    }

    public void setSaldoVrednost(double saldoVrednost) {

        this.saldoVrednost.set(
                Double.parseDouble(df.format(saldoVrednost)

                ));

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

    public double getEdCena() {
        return edCena.get();
    }

    public void setEdCena(double edCena) {
        this.edCena.set(edCena);
    }

    public double getTotalCena() {
        return totalCena.get();
    }

    public void setTotalCena(double totalCena) {
        this.totalCena.set(Double.parseDouble(df.format(totalCena)));
    }

    public double getEdCenaDDV() {
        return edCenaDDV.get();
    }

    public void setEdCenaDDV(double edCenaDDV) {

        this.edCenaDDV.set(edCenaDDV);
    }

    public double getTotalCenaDDV() {
        return totalCenaDDV.get();
    }

    public void setTotalCenaDDV(double totalCenaDDV) {
        // Rounds to two decimals first and then hands that value to Controller.roundUp; this
        // class's own static roundUp is not used here.
        this.totalCenaDDV.set(Controller.roundUp(Double.parseDouble(df.format(totalCenaDDV))));
    }


    public boolean isFiscal() {
        return fiscal.get();
    }

    public void setFiscal(boolean fiscal) {
        this.fiscal.set(fiscal);
    }

    public int getPopust() {
        return popust.get();
    }

    public void setPopust(int popust) {
        this.popust.set(popust);
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public String getRabotnik() {
        return rabotnik.get();
    }

    public void setRabotnik(String rabotnik) {
        this.rabotnik.set(rabotnik);
    }

    public boolean isMkProduct() {
        return mkProduct;
    }

    public void setMkProduct(boolean mkProduct) {
        this.mkProduct = mkProduct;
    }

    public String getPopis() {
        return popis.get();
    }

    public void setPopis(String popis) {
        this.popis.set(popis);
    }

    public double getSaldo() {
        return saldo.get();
    }

    public void setSaldo(double saldo) {
        this.saldo.set(
                Double.parseDouble(df.format(saldo)

                ));
    }


    public String getSifraArt() {
        return sifraArt.get();
    }

    public double getTotal() {
        return total.get();
    }

    public void setTarifa(String tarifa) {
        this.tarifa.set(tarifa);
    }

    public void setSifraArt(String sifraArt) {
        // Trims surrounding whitespace, so a null code throws NullPointerException; the
        // constructor stores its code untrimmed.
        this.sifraArt.set(sifraArt.trim());
    }

    public void setSmetkaBr(int smetkaBr) {
        this.smetkaBr.set(smetkaBr);
    }

    public int getSmetkaBr() {
        return smetkaBr.get();
    }


    public double getCena() {
        return cena.get();
    }

    //IDEA: cena is regular -> calculate in the moment discount based on the percent
    public double getCenaDiscounted() {

        // Applies popust on every read instead of storing a discounted price: cena 200 with popust
        // 15 gives 200 * 0.85 = 170; popust 0 returns cena unchanged.
        return cena.get() * getPopustCoefficient();
    }

    private double getPopustCoefficient() {
        // Divides by 100.0 so the division is in floating point; integer division would give 0 for
        // any popust below 100.
        return 1.0 - getPopust() / 100.0;
    }

    //TO BE USED FOR THE PRODAZBA
    public void setCenaWithPopustProdazna(double cena) {
        // Stores the discounted price in cena as a whole number via roundUp: 99.90 with popust 10
        // gives about 89.91, whose digits 91 exceed 49, so cena becomes 90.
        float percentage = 1 - ((float) getPopust() / 100);
        double result = roundUp(cena * percentage);
        this.cena.set(result);
    }

    //TO BE USED FOR THE NABAVKA
    public void setCenaWithPopustNabavna(double cena) {

        // Writes to edCenaDDV rather than cena and keeps two decimals: 50 with popust 20 gives
        // 40.00.
        float percentage = 1 - ((float) getPopust() / 100);
        double result = Double.parseDouble(df.format(cena * percentage));
        this.edCenaDDV.set(result);
    }

    /**
     * Truncates to the integer part, then adds 1 when the two-decimal form's fraction digits
     * exceed 49 or the raw fraction is at least 0.5. So 12.49 gives 12 and 12.50 gives 13. 12.499
     * also gives 13, because df first turns it into 12.50. For non-negative amounts this is
     * half-up rounding to a whole number after rounding to two decimals.
     */
    public static int roundUp(double dbl) {// 0,49 tip-> vrati nazad
        int result = (int) dbl;
        String decimal = df.format(dbl);

        // The last two characters are always the fraction digits, because the pattern fixes
        // exactly two decimals.
        int rounded = Integer.parseInt(decimal.substring(decimal.length() - 2));
        int dodatok;
        if (rounded <= 49 && dbl - result < 0.5) {
            dodatok = 0;// vrati samo int
        } else dodatok = 1;//  na int dodadi 1
        return result + dodatok;
    }

    /**
     * Stores cena exactly as given, while setCena rounds to two decimals; setCenaRegular below
     * does the same raw store.
     */
    public void setCenaRegularProdazna(double cena) {
        this.cena.set(cena);
    }

    public String getStorno() {

        return storno.get();
    }

    public void setStorno(String storno) {
        this.storno.set(storno);

    }

    public int getRedenBroj() {
        return redenBroj.get();
    }

    public int getFakturaId() {
        return id.get();
    }

    public SimpleIntegerProperty idProperty() {
        return id;
    }

    public void setFakturaId(int fakturaId) {
        this.id.set(fakturaId);
    }

    public void setRedenBroj(int redenBroj) {
        this.redenBroj.set(redenBroj);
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

    @Override
    public String toString() {
        return getName() + " " + getSifraArt();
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

    public int getDateVnes() {
        return dateVnes.get();
    }

    public int getDateProd() {
        return dateProd.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public void setEdinicaMerka(String edinicaMerka) {
        this.edinicaMerka.set(edinicaMerka);
    }

    public void setDateVnes(int dateVnes) {
        this.dateVnes.set(dateVnes);
    }

    public void setDateProd(int dateProd) {
        this.dateProd.set(dateProd);
    }

    public double getKolicina() {
        return kolicina.get();
    }

    public double getKolicinaProd() {
        return kolicinaProd.get();
    }

    public void setKolicina(double kolicina) {
        this.kolicina.set(Double.parseDouble(df.format(kolicina)));
    }

    public void setKolicinaProd(double kolicinaProd) {
        this.kolicinaProd.set(kolicinaProd);
    }

    public String getKomitent() {
        return komitent.get();
    }

    public void setKomitent(String komitent) {
        this.komitent.set(komitent);
    }

    public void setCenaRegular(double cena) {
        this.cena.set(cena);
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public int getMasaID() {
        return masaID;
    }

    public void setMasaID(int masaID) {
        this.masaID = masaID;
    }

    public String getSectorIdCombined() {
        // Returns null rather than an empty string until the property has been created.
        return sectorIdCombined == null ? null : sectorIdCombined.get();
    }

    public SimpleStringProperty sectorIdCombinedProperty() {
        if (sectorIdCombined == null) {
            sectorIdCombined = new SimpleStringProperty(this, "sectorIdCombined", "");
        }
        return sectorIdCombined;
    }

    public void setSectorIdCombined() {
        // Does nothing while sector is null and leaves any earlier label in place. Otherwise it
        // writes sector, a slash and masaID: sector A with masaID 4 gives A/4, and masaID is 0 if
        // never set.
        if (getSector() != null)
            sectorIdCombinedProperty().set(getSector() + "/" + getMasaID());
    }

    // === VAT helpers ===

    /**
     * Returns the VAT rate as a fraction (e.g. 0.10 for 10%) based on current tarifa code.
     */
    private double getTaxRate() {
        return getTarifaPercent(getTarifa()) / 100.0;
    }

    /**
     * Returns the tax rate as fraction with normal nabavna tariff
     */
    private double getTaxRate_n() {
        return getTarifaPercent(getTarifa_n()) / 100.0;
    }

    /**
     * Converts a base (pre-tax) amount to a gross (VAT included) amount.
     */
    private double addTax(double base) {
        return base * (1.0 + getTaxRate());
    }

    /**
     * Removes tax from a gross amount to compute base (pre-tax).
     */
    private double removeTax(double gross) {
        return gross / (1.0 + getTaxRate());
    }

    /**
     * Removes the tax_n from a gross amount to compute base (pre-tax).
     */
    private double removeTax_n(double gross) {
        return gross / (1.0 + getTaxRate_n());
    }

    /**
     * Extracts the VAT amount contained in a gross amount.
     */
    private double taxAmount(double gross) {
        return gross - removeTax(gross);
    }

    // === Helpers for nabavna prices ===

    /**
     * base math function to round to 2  digits
     */
    private static double round2(double val) {
        // Math.round rounds halves up while df rounds half-even, so exact ties differ: 0.125 gives
        // 0.13 here but .12 through df.
        return Math.round(val * 100.0) / 100.0;
    }

    /**
     * Returns unit purchase price WITHOUT VAT (nabavna cena bez DDV za jedinica),
     * taking into account stored gross edCenaDDV, the tarifa_n tax
     * and current popust. Rounded to 2 decimals.
     */
    public double getNabavnaCenaBezDDV() {
        // Example: edCenaDDV 105, popust 0 and tarifa_n 0701 (5%) give 105 / 1.05 = 100.00. The
        // tax code here is tarifa_n, not tarifa.
        return round2(removeTax_n(getEdCenaDDV() * getPopustCoefficient()));
    }

    /**
     * Returns unit purchase price WITH VAT (nabavna cena so DDV za jedinica),
     * i.e., stored gross edCenaDDV adjusted by current popust. Rounded to 2 decimals.
     */
    public double getNabavnaCenaDDV() {
        return round2(getEdCenaDDV() * getPopustCoefficient());
    }

    /**
     * Returns the unit price minus the unit purchase price without VAT.
     */
    public double getDDVPerUnit() {
        // Example: cena 150 against a getNabavnaCenaBezDDV of 100.00 gives 50.00.
        return round2(getCena() - getNabavnaCenaBezDDV());
    }

    // === VAT/sales calculations ===

    /**
     * Returns total WITHOUT VAT derived from the displayed total (SO DDV).
     */
    public double getTotalBezDDV() {
        // Recomputed from total on every call rather than read from the totalBezDDV field: total
        // 110 with tarifa 0601 (10%) gives 100.00.
        return round2(removeTax(getTotal()));
    }

    /**
     * Returns DDV total derived as total - totalBezDDV.
     */
    public double getDDVTotal() {
        // Subtracts the already rounded tax-exclusive total, so the two parts add back to total to
        // the cent: 110 − 100.00 = 10.00.
        return round2(getTotal() - getTotalBezDDV());
    }

    /**
     * Returns total WITH VAT value which is the stored/displayed total (SO DDV).
     */
    public double getTotalSoDDV() {
        return getTotal();
    }

    /**
     * Sets unit SO DDV price, rounded to 2 decimals.
     * Assumes input is price WITH VAT.
     */
    public void setCena(double cenaSoDDV) {
        this.cena.set(round2(cenaSoDDV));
    }

    /**
     * Sets line total SO DDV. Assumes input is total WITH VAT.
     */
    public void setTotal(double totalSoDDV) {
        // Rounds with round2, which rounds halves up, whereas setSaldo and setKolicina round
        // half-even through df.
        this.total.set(round2(totalSoDDV));
    }

    public int getTarifaPercent(String tarifa) {
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException.
        if (tarifa == null) return 0;
        switch (tarifa) {
            case "0801": {//stawka 1
                return 18;
            }
            case "0701": {//stawka 2
                return 5;
            }
            case "0601": {//stawka 3
                return 10;
            }
            // Any other code, including an empty one, counts as 0%, so every VAT helper then
            // returns the gross amount unchanged as the base.
            default:
                return 0;
        }

    }

    public String getTarifa() {
        return tarifa.get();
    }

    /**
     * Like realiziranaProperty, this and ddvTotalProperty return a new snapshot on each call that
     * does not follow later changes to total or tarifa.
     */
    public ReadOnlyDoubleWrapper totalBezDDVProperty() {
        return new ReadOnlyDoubleWrapper(getTotalBezDDV());
    }

    public ReadOnlyDoubleWrapper ddvTotalProperty() {
        return new ReadOnlyDoubleWrapper(getDDVTotal());
    }
}
