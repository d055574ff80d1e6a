/*
 * Plain mutable record of one document entry: two dates and a document number as text, plus three
 * amounts. The constructor sets all of them, and each can be replaced through its setter, with no
 * validation or derived values.
 */
package sample.Objects;

public class ET {
    /**
     * Dates are held as strings exactly as given, and nothing here parses or checks their format.
     */
    private String dateVnes;
    private String brojDok;
    private String dateDok;
    private double nabavnaVrednost;
    private double prodaznaVrednost;
    private double dnevniPromet;

    public ET(String dateVnes, String brojDok, String dateDok, double nabavnaVrednost, double prodaznaVrednost, double dnevniPromet) {
        this.dateVnes = dateVnes;
        this.brojDok = brojDok;
        this.dateDok = dateDok;
        this.nabavnaVrednost = nabavnaVrednost;
        this.prodaznaVrednost = prodaznaVrednost;
        this.dnevniPromet = dnevniPromet;
    }

    public String getDateVnes() {
        return dateVnes;
    }

    public String getBrojDok() {
        return brojDok;
    }

    public String getDateDok() {
        return dateDok;
    }

    public double getNabavnaVrednost() {
        return nabavnaVrednost;
    }

    public double getProdaznaVrednost() {
        return prodaznaVrednost;
    }

    /**
     * The accessor pair for dnevniPromet is spelled getDnevenPromet and setDnevenPromet, so code
     * reading or writing this amount must use those names.
     */
    public double getDnevenPromet() {
        return dnevniPromet;
    }

    public void setDateVnes(String dateVnes) {
        this.dateVnes = dateVnes;
    }

    public void setBrojDok(String brojDok) {
        this.brojDok = brojDok;
    }

    public void setDateDok(String dateDok) {
        this.dateDok = dateDok;
    }

    public void setNabavnaVrednost(double nabavnaVrednost) {
        this.nabavnaVrednost = nabavnaVrednost;
    }

    public void setProdaznaVrednost(double prodaznaVrednost) {
        this.prodaznaVrednost = prodaznaVrednost;
    }

    public void setDnevenPromet(double dnevniPromet) {
        this.dnevniPromet = dnevniPromet;
    }
}
