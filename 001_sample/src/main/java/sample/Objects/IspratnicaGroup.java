/*
 * Kartica subtype that carries its own fakturaBr, smetkaBr, dateProd and total, which the
 * overridden getters return instead of the superclass values passed through the constructor.
 * getName and getDisplayName build text labels from these numbers.
 */
package sample.Objects;

import javafx.beans.property.SimpleStringProperty;

public class IspratnicaGroup extends Kartica {
    private int fakturaBr;
    private int smetkaBr;
    private int dateProd;
    private double total;
    private SimpleStringProperty name = new SimpleStringProperty();

    public IspratnicaGroup(int fakturaBr, int smetkaBr, int dateProd, double total) {
        super(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
        this.fakturaBr = fakturaBr;
        this.smetkaBr = smetkaBr;
        this.dateProd = dateProd;
        this.total = total;
    }

    @Override
    public String getName() {
        // Computed on each call from the numbers, with dateProd left unformatted. setName only
        // changes the separate name property and does not affect this text.
        return "Испратница бр.: " + smetkaBr + "/ф-ра: " + fakturaBr + " - " + dateProd;
    }

    @Override
    public SimpleStringProperty nameProperty() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name.set(name);
    }

    @Override
    public int getFakturaBr() {
        return fakturaBr;
    }

    @Override
    public void setFakturaBr(int fakturaBr) {
        this.fakturaBr = fakturaBr;
    }

    @Override
    public int getSmetkaBr() {
        return smetkaBr;
    }

    @Override
    public int getDateProd() {
        return dateProd;
    }

    @Override
    public double getTotal() {
        return total;
    }

    public String getDisplayName() {
        return "📦 Испратница " + smetkaBr + " (" + formatDate(dateProd) + ")";
    }


    /**
     * Expects an eight-digit yyyyMMdd number and reorders it to dd.MM.yyyy. A value with fewer
     * than six digits makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatDate(int d) {
        String s = String.valueOf(d);
        return s.substring(6) + "." + s.substring(4, 6) + "." + s.substring(0, 4);
    }
}
