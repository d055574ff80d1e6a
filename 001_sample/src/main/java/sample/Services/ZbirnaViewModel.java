/*
 * Holds one summary row as JavaFX properties and derives VAT and gross in the constructor from a
 * net amount and a whole-number rate. Only getters are exposed, so the values stay as constructed.
 */
package sample.Services;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ZbirnaViewModel {
    private final SimpleStringProperty description;
    private final SimpleDoubleProperty neto;
    private final SimpleDoubleProperty vat;
    private final SimpleDoubleProperty bruto;
    private final SimpleIntegerProperty tarifaPercent;

    public ZbirnaViewModel(String description, double neto, int tarifaPercent) {
        this.description = new SimpleStringProperty(description);
        this.neto = new SimpleDoubleProperty(neto);
        this.tarifaPercent = new SimpleIntegerProperty(tarifaPercent);

        // For example, neto 200.0 at a tarifaPercent of 18 gives vat 36.0 and bruto 236.0.
        double vatAmount = neto * tarifaPercent / 100.0;
        this.vat = new SimpleDoubleProperty(vatAmount);
        this.bruto = new SimpleDoubleProperty(neto + vatAmount);
    }

    public String getDescription() { return description.get(); }
    public double getNeto() { return neto.get(); }
    public double getVat() { return vat.get(); }
    public double getBruto() { return bruto.get(); }
    public int getTarifaPercent() { return tarifaPercent.get(); }
}
