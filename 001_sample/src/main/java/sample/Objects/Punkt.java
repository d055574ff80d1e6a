/*
 * Holds a sale point's id, name and printer name as JavaFX properties, each with a getter, a
 * setter and a property accessor; toString puts the id first.
 */
package sample.Objects;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * A sale point with the name of its printer. Its text begins with the id, as PunktController and
 * the article screens read it.
 */
public class Punkt {
    private final SimpleIntegerProperty id;

    private final SimpleStringProperty name;

    /**
     * printer holds the printer's name as text, and nothing here checks that such a printer
     * exists.
     */
    private final SimpleStringProperty printer;

    public Punkt(int id, String name, String printer) {
        this.id = new SimpleIntegerProperty(id);
        this.name = new SimpleStringProperty(name);
        this.printer = new SimpleStringProperty(printer);
    }

    @Override
    public String toString() {
        // Id 3 and name "Bar" give "3 Bar". The id is the int without padding, so reading it back
        // means parsing the text up to the first space.
        return getId() + " " + getName();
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

    public String getPrinter() {
        return printer.get();
    }

    public SimpleStringProperty printerProperty() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer.set(printer);
    }
}
