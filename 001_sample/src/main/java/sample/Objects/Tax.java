/*
 * Holds one tax entry: a plain integer id plus JavaFX properties for its code, date, name, four
 * integer amounts and two strings. Getters unwrap the properties, and property accessors return
 * them for binding. Setters change the value inside the existing property, so anything bound to it
 * sees the update.
 */
package sample.Objects;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Tax {
    /**
     * Kept as a plain int rather than a property, so changes made through setId are not observable
     * by bindings.
     */
    private int id;
    private SimpleStringProperty sifra;
    private SimpleIntegerProperty date;
    private SimpleStringProperty name;
    private SimpleIntegerProperty sojuzendan;
    private SimpleIntegerProperty republidan;
    private SimpleIntegerProperty opstinidan;
    private SimpleIntegerProperty nabdan;
    private SimpleStringProperty hp;
    private SimpleStringProperty osnoven;

    /**
     * Each property is created once here and never replaced, because the setters only call set on
     * it. A null string argument becomes a property holding null.
     */
    public Tax(int id, String sifra, int date, String name, int sojuzendan, int republidan, int opstinidan, int nabdan, String hp, String osnoven) {
        this.id = id;
        this.sifra = new SimpleStringProperty(sifra);
        this.date = new SimpleIntegerProperty(date);
        this.name = new SimpleStringProperty(name);
        this.sojuzendan = new SimpleIntegerProperty(sojuzendan);
        this.republidan = new SimpleIntegerProperty(republidan);
        this.opstinidan = new SimpleIntegerProperty(opstinidan);
        this.nabdan = new SimpleIntegerProperty(nabdan);
        this.hp = new SimpleStringProperty(hp);
        this.osnoven = new SimpleStringProperty(osnoven);
    }

    /**
     * Builds the display text from sifra and sojuzendan only; for sifra "A" and 18 the result is
     * "A - 18%". A null sifra prints as "null - 18%" through string concatenation. JavaFX list and
     * combo controls that have no custom cell factory or converter show this text.
     */
    @Override
    public String toString() {
        return sifra.get()+" - " +sojuzendan.get()+"%";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra.get();
    }

    public SimpleStringProperty sifraProperty() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra.set(sifra);
    }

    public int getDate() {
        return date.get();
    }

    public SimpleIntegerProperty dateProperty() {
        return date;
    }

    public void setDate(int date) {
        this.date.set(date);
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

    /**
     * This is the value toString prints with the percent sign. The other three integer amounts do
     * not appear in that text.
     */
    public int getSojuzendan() {
        return sojuzendan.get();
    }

    public SimpleIntegerProperty sojuzendanProperty() {
        return sojuzendan;
    }

    public void setSojuzendan(int sojuzendan) {
        this.sojuzendan.set(sojuzendan);
    }

    public int getRepublidan() {
        return republidan.get();
    }

    public SimpleIntegerProperty republidanProperty() {
        return republidan;
    }

    public void setRepublidan(int republidan) {
        this.republidan.set(republidan);
    }

    public int getOpstinidan() {
        return opstinidan.get();
    }

    public SimpleIntegerProperty opstinidanProperty() {
        return opstinidan;
    }

    public void setOpstinidan(int opstinidan) {
        this.opstinidan.set(opstinidan);
    }

    public int getNabdan() {
        return nabdan.get();
    }

    public SimpleIntegerProperty nabdanProperty() {
        return nabdan;
    }

    public void setNabdan(int nabdan) {
        this.nabdan.set(nabdan);
    }

    public String getHp() {
        return hp.get();
    }

    public SimpleStringProperty hpProperty() {
        return hp;
    }

    public void setHp(String hp) {
        this.hp.set(hp);
    }

    public String getOsnoven() {
        return osnoven.get();
    }

    public SimpleStringProperty osnovenProperty() {
        return osnoven;
    }

    public void setOsnoven(String osnoven) {
        this.osnoven.set(osnoven);
    }
}
