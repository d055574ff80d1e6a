/*
 * Pairs an id and a Roles reference with two groups of user data. naziv and prio are observable
 * JavaFX properties filled by the constructor. name, pass and prioritet are plain public fields
 * that stay null or 0 until set.
 */
package sample.Objects;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class User {
    public String name;
    public String pass;
    public int prioritet;
    public Roles roles;
    public SimpleStringProperty naziv;
    public SimpleIntegerProperty prio;
    public int id;

    /**
     * Leaves name, pass and prioritet at their defaults. The Roles flags are static, so the passed
     * object carries no user-specific permissions.
     */
    public User(int id,String naziv, int prio, Roles roles) {
        this.id = id;
        this.naziv = new SimpleStringProperty(naziv);
        this.prio = new SimpleIntegerProperty(prio);
        this.roles = roles;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Roles getRoles() {
        return roles;
    }

    public void setRoles(Roles roles) {
        this.roles = roles;
    }

    public String getNaziv() {
        return naziv.get();
    }

    public SimpleStringProperty nazivProperty() {
        return naziv;
    }

    public int getPrio() {
        return prio.get();
    }

    public SimpleIntegerProperty prioProperty() {
        return prio;
    }

    public void setNaziv(String naziv) {
        this.naziv.set(naziv);
    }

    public void setPrio(int prio) {
        this.prio.set(prio);
    }


    public String getPass() {
        return pass;
    }

    public int getPrioritet() {
        return prioritet;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPrioritet(int prioritet) {
        this.prioritet = prioritet;
    }
}
