/*
 * Holds one reservation as nine JavaFX properties, so a table column or a binding can observe each
 * field. Every field has a getter, a property accessor that hands out the live property, and a
 * setter that writes through it. Numeric fields start at 0 and text fields at "", so a new
 * instance never returns null before it is filled.
 */
package sample.Objects;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * One table reservation of the online menu, as a row of REZERVACII.
 */
public class Rezervacija {
    /**
     * Starts at 0, so an instance whose id was never set reads as 0.
     */
    private final SimpleIntegerProperty id = new SimpleIntegerProperty(0);

    /**
     * Kept as text while the restaurant reference below is an int, so the two ids are compared and
     * set in different types.
     */
    private final SimpleStringProperty userId = new SimpleStringProperty("");

    private final SimpleIntegerProperty restaurantid = new SimpleIntegerProperty(0);

    private final SimpleStringProperty location = new SimpleStringProperty("");

    private final SimpleIntegerProperty people = new SimpleIntegerProperty(0);

    /**
     * Date and time are plain strings: nothing here parses or checks their format, so any text the
     * caller sets is kept as given.
     */
    private final SimpleStringProperty date = new SimpleStringProperty("");

    private final SimpleStringProperty time = new SimpleStringProperty("");

    /**
     * Free text with no fixed set of values enforced here.
     */
    private final SimpleStringProperty status = new SimpleStringProperty("");

    private final SimpleStringProperty created_at = new SimpleStringProperty("");

    public int getId() {
        return id.get();
    }

    /**
     * Returns the property object itself, not a copy, so a listener added to it sees every later
     * setId call.
     */
    public SimpleIntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.id.set(id);
    }

    public String getUserId() {
        return userId.get();
    }

    public SimpleStringProperty userIdProperty() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId.set(userId);
    }

    public int getRestaurantid() {
        return restaurantid.get();
    }

    public SimpleIntegerProperty restaurantidProperty() {
        return restaurantid;
    }

    public void setRestaurantid(int restaurantid) {
        this.restaurantid.set(restaurantid);
    }

    public String getLocation() {
        return location.get();
    }

    public SimpleStringProperty locationProperty() {
        return location;
    }

    public void setLocation(String location) {
        this.location.set(location);
    }

    public int getPeople() {
        return people.get();
    }

    public SimpleIntegerProperty peopleProperty() {
        return people;
    }

    public void setPeople(int people) {
        this.people.set(people);
    }

    public String getDate() {
        return date.get();
    }

    public SimpleStringProperty dateProperty() {
        return date;
    }

    public void setDate(String date) {
        this.date.set(date);
    }

    public String getTime() {
        return time.get();
    }

    public SimpleStringProperty timeProperty() {
        return time;
    }

    public void setTime(String time) {
        this.time.set(time);
    }

    public String getStatus() {
        return status.get();
    }

    public SimpleStringProperty statusProperty() {
        return status;
    }

    public void setStatus(String status) {
        this.status.set(status);
    }

    public String getCreated_at() {
        return created_at.get();
    }

    public SimpleStringProperty created_atProperty() {
        return created_at;
    }

    /**
     * Goes through the property, so observers of created_atProperty are notified just as for the
     * other setters.
     */
    public void setCreated_at(String created_at) {
        this.created_at.set(created_at);
    }
}
