/*
 * Row of a date, four tax amounts and a text total, each held in a JavaFX property with get, set
 * and property accessors, plus a separate plain totalValue double. The tax setters round the
 * incoming value to two decimals before storing it.
 */
package sample.Objects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class KDFI {
    private final SimpleStringProperty date = new SimpleStringProperty();
    private final SimpleDoubleProperty tax0 = new SimpleDoubleProperty();
    private final SimpleDoubleProperty tax5 = new SimpleDoubleProperty();
    private final SimpleDoubleProperty tax10 = new SimpleDoubleProperty();
    private final SimpleDoubleProperty tax18 = new SimpleDoubleProperty();
    /**
     * total is text and is not kept in step with totalValue, so each must be set on its own.
     */
    private final SimpleStringProperty total = new SimpleStringProperty();
    /**
     * Locale.ROOT keeps the decimal separator a dot, which Double.parseDouble in the setters
     * needs. The pattern has no grouping, so the formatted text parses back cleanly.
     */
    private static final DecimalFormat df = new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private double totalValue;

    public KDFI() {
    }
    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double value) {
        this.totalValue = value;
    }
    public String getDate() {
        return date.get();
    }

    public void setDate(String value) {
        date.set(value);
    }

    public SimpleStringProperty dateProperty() {
        return date;
    }

    public double getTax0() {
        return tax0.get();
    }

    public void setTax0(double value) {
        // Rounding happens by formatting and parsing back: 3.14159 becomes 3.14, and 0.5 is
        // formatted as .50, which parses to 0.5.
        tax0.set(Double.parseDouble(df.format(value)));
    }

    public SimpleDoubleProperty tax0Property() {
        return tax0;
    }

    public double getTax5() {
        return tax5.get();
    }

    public void setTax5(double value) {
        tax5.set(Double.parseDouble(df.format(value)));
    }

    public SimpleDoubleProperty tax5Property() {
        return tax5;
    }

    public double getTax10() {
        return tax10.get();
    }

    public void setTax10(double value) {
        tax10.set(Double.parseDouble(df.format(value)));
    }

    public SimpleDoubleProperty tax10Property() {
        return tax10;
    }

    public double getTax18() {
        return tax18.get();
    }

    public void setTax18(double value) {
        tax18.set(Double.parseDouble(df.format(value)));
    }

    public SimpleDoubleProperty tax18Property() {
        return tax18;
    }

    public String getTotal() {
        return total.get();
    }

    public void setTotal(String value) {
        total.set(value);
    }

    public SimpleStringProperty totalProperty() {
        return total;
    }
}
