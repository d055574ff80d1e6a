/*
 * Holds a client's edb, name, address, city, postal, account, ddvObvrznik flag and sifra as JavaFX
 * properties, each with a getter, a setter and a property accessor for binding. toString builds
 * the client's text from sifra and name.
 */
package sample.Objects;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * A client (komitent) of invoices and bills. Its text is the code, a space and the name:
 * callers cut the code from it up to the first space.
 */
public class Client {
    private final SimpleStringProperty edb;

    private final SimpleStringProperty name;

    private final SimpleStringProperty address;

    private final SimpleStringProperty city;

    private final SimpleStringProperty postal;

    private final SimpleStringProperty account;

    private final SimpleBooleanProperty ddvObvrznik;

    /**
     * sifra, not edb, is the part of toString that callers read as the code.
     */
    private final SimpleStringProperty sifra;

    /**
     * Arguments go in the order edb, name, address, city, postal, account, ddvObvrznik, sifra,
     * which differs from OrgEd's order. Swapping edb and sifra here still compiles but changes
     * what toString shows.
     */
    public Client(String edb, String name, String address, String city, String postal, String account, boolean ddvObvrznik, String sifra) {
        this.edb = new SimpleStringProperty(edb);
        this.name = new SimpleStringProperty(name);
        this.address = new SimpleStringProperty(address);
        this.city = new SimpleStringProperty(city);
        this.postal = new SimpleStringProperty(postal);
        this.account = new SimpleStringProperty(account);
        this.ddvObvrznik = new SimpleBooleanProperty(ddvObvrznik);
        this.sifra = new SimpleStringProperty(sifra);
    }

    @Override
    public String toString() {
        // Sifra "0042" and name "Kafe Centar" give "0042 Kafe Centar", and cutting at the first
        // space gets "0042" back. This works only while sifra has no space, and a null sifra gives
        // "null Kafe Centar".
        return getSifra() + " " + getName();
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

    public String getName() {
        return name.get();
    }

    public SimpleStringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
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

    public String getAccount() {
        return account.get();
    }

    public SimpleStringProperty accountProperty() {
        return account;
    }

    public void setAccount(String account) {
        this.account.set(account);
    }

    /**
     * ddvObvrznik is a plain flag, and nothing in this class links it to any tarifa.
     */
    public boolean isDdvObvrznik() {
        return ddvObvrznik.get();
    }

    public SimpleBooleanProperty ddvObvrznikProperty() {
        return ddvObvrznik;
    }

    public void setDdvObvrznik(boolean ddvObvrznik) {
        this.ddvObvrznik.set(ddvObvrznik);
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
}
