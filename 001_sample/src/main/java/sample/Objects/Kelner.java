/*
 * Holds a name and three turnover sums as JavaFX properties, each with a getter, a setter and a
 * property accessor; toString returns the name alone.
 */
package sample.Objects;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * One worker's turnover: all sales, the fiscal ones and the invoiced ones. Its text is the name,
 * as combo boxes show it.
 */
public class Kelner {
    private final SimpleStringProperty name;

    /**
     * The three totals are independent values. Nothing here adds them up or checks that total is
     * at least totalFiscal or totalFakturi.
     */
    private final SimpleDoubleProperty total;

    private final SimpleDoubleProperty totalFiscal;

    private final SimpleDoubleProperty totalFakturi;

    public Kelner(String name, double total, double totalFiscal, double totalFakturi) {
        this.name = new SimpleStringProperty(name);
        this.total = new SimpleDoubleProperty(total);
        this.totalFiscal = new SimpleDoubleProperty(totalFiscal);
        this.totalFakturi = new SimpleDoubleProperty(totalFakturi);
    }

    @Override
    public String toString() {
        // Two entries with the same name show the same text, and a null name makes toString return
        // null.
        return getName();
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

    public double getTotal() {
        return total.get();
    }

    public SimpleDoubleProperty totalProperty() {
        return total;
    }

    /**
     * The setters replace a sum rather than add to it, so a caller recording a sale must read the
     * value, add to it and set it.
     */
    public void setTotal(double total) {
        this.total.set(total);
    }

    public double getTotalFiscal() {
        return totalFiscal.get();
    }

    public SimpleDoubleProperty totalFiscalProperty() {
        return totalFiscal;
    }

    public void setTotalFiscal(double totalFiscal) {
        this.totalFiscal.set(totalFiscal);
    }

    public double getTotalFakturi() {
        return totalFakturi.get();
    }

    public SimpleDoubleProperty totalFakturiProperty() {
        return totalFakturi;
    }

    public void setTotalFakturi(double totalFakturi) {
        this.totalFakturi.set(totalFakturi);
    }
}
