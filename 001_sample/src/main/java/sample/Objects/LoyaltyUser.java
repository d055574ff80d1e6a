/*
 * Holds a loyalty card's id, name, barcode and points as JavaFX properties, plus a plain check
 * flag that is not a property.
 */
package sample.Objects;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * A loyalty card: its holder, barcode and points. check is true once the card was found.
 */
public class LoyaltyUser {
    private final SimpleIntegerProperty id;

    private final SimpleStringProperty name;

    private final SimpleStringProperty barcode;

    private final SimpleDoubleProperty points;

    /**
     * check starts false and is not observable, so no listener or binding sees setCheck. There is
     * no getter, so callers read the field directly.
     */
    public boolean check;

    /**
     * check is not a constructor argument, so each new card has it false until setCheck is called.
     */
    public LoyaltyUser(int id, String name, String barcode, double points) {
        this.id = new SimpleIntegerProperty(id);
        this.name = new SimpleStringProperty(name);
        this.barcode = new SimpleStringProperty(barcode);
        this.points = new SimpleDoubleProperty(points);
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getId() {
        return id.get();
    }

    public SimpleIntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.id.set(id);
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

    public String getBarcode() {
        return barcode.get();
    }

    public SimpleStringProperty barcodeProperty() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode.set(barcode);
    }

    public double getPoints() {
        return points.get();
    }

    public SimpleDoubleProperty pointsProperty() {
        return points;
    }

    /**
     * points is a double, so fractional points are kept. setPoints replaces the value rather than
     * adding to it.
     */
    public void setPoints(double points) {
        this.points.set(points);
    }
}
