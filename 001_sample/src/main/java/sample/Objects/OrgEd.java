/*
 * Holds a unit's sifra, name, edb, account, address, city, postal, a ddv flag and a selected flag
 * as JavaFX properties, each with a getter, a setter and a property accessor. toString joins sifra
 * and name with a space.
 */
package sample.Objects;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * An organisational unit of the company. Its text is the code, a space and the name: the retail
 * screen takes the unit code from its digits.
 */
public class OrgEd {
    /**
     * sifra is text, so leading zeros such as those in "02" are kept.
     */
    private final SimpleStringProperty sifra;

    private final SimpleStringProperty name;

    private final SimpleStringProperty edb;

    private final SimpleStringProperty account;

    private final SimpleStringProperty address;

    private final SimpleStringProperty city;

    private final SimpleStringProperty postal;

    /**
     * ddv is a plain flag, and nothing in this class uses it to compute any amount.
     */
    private final SimpleBooleanProperty ddv;

    /**
     * selected is a property like the rest, so a control bound to selectedProperty and code
     * calling isSelected see the same value.
     */
    private final SimpleBooleanProperty selected;

    /**
     * Arguments go in the order sifra, name, edb, account, address, city, postal, ddv, selected.
     * This differs from Client, where edb comes first and sifra comes last.
     */
    public OrgEd(String sifra, String name, String edb, String account, String address, String city, String postal, boolean ddv, boolean selected) {
        this.sifra = new SimpleStringProperty(sifra);
        this.name = new SimpleStringProperty(name);
        this.edb = new SimpleStringProperty(edb);
        this.account = new SimpleStringProperty(account);
        this.address = new SimpleStringProperty(address);
        this.city = new SimpleStringProperty(city);
        this.postal = new SimpleStringProperty(postal);
        this.ddv = new SimpleBooleanProperty(ddv);
        this.selected = new SimpleBooleanProperty(selected);
    }

    @Override
    public String toString() {
        // Sifra "02" and name "Market" give "02 Market", and a null sifra or name shows as "null".
        return getSifra() + " " + getName();
    }

    public String getSifra() {
        return sifra.get();
    }

    public SimpleStringProperty sifraProperty() {
        return sifra;
    }

    /**
     * Changing sifra changes the text toString gives from then on, because that text is built on
     * each call.
     */
    public void setSifra(String sifra) {
        this.sifra.set(sifra);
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

    public String getEdb() {
        return edb.get();
    }

    public SimpleStringProperty edbProperty() {
        return edb;
    }

    public void setEdb(String edb) {
        this.edb.set(edb);
    }

    public String getAccount() {
        return account.get();
    }

    public SimpleStringProperty accountProperty() {
        return account;
    }

    public void setAccount(String account) {
        this.account.set(account);
    }

    public String getAddress() {
        return address.get();
    }

    public SimpleStringProperty addressProperty() {
        return address;
    }

    public void setAddress(String address) {
        this.address.set(address);
    }

    public String getCity() {
        return city.get();
    }

    public SimpleStringProperty cityProperty() {
        return city;
    }

    public void setCity(String city) {
        this.city.set(city);
    }

    public String getPostal() {
        return postal.get();
    }

    public SimpleStringProperty postalProperty() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal.set(postal);
    }

    public boolean isDdv() {
        return ddv.get();
    }

    public SimpleBooleanProperty ddvProperty() {
        return ddv;
    }

    public void setDdv(boolean ddv) {
        this.ddv.set(ddv);
    }

    public boolean isSelected() {
        return selected.get();
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    /**
     * setSelected fires the listeners of selectedProperty, so anything bound to it follows the
     * change.
     */
    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
