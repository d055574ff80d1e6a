/*
 * Builds a Predicate over Artikli from three settings: a code matched exactly but
 * case-insensitively, a name matched as a case-insensitive substring, and whether surovina items
 * are kept. The setters turn null into an empty string and lower-case their input, and an empty
 * setting matches everything.
 */
package sample.Services;

import java.util.function.Predicate;

import sample.Objects.Artikli;

public class ArtikliFilter {

    private String sifra = "";
    private String name = "";
    private boolean showSurovina = false;

    public void setSifra(String sifra) {
        this.sifra = sifra == null ? "" : sifra.toLowerCase();
    }

    public void setName(String name) {
        this.name = name == null ? "" : name.toLowerCase();
    }

    public void setShowSurovina(boolean showSurovina) {
        this.showSurovina = showSurovina;
    }

    public Predicate<Artikli> toPredicate() {
        // The lambda reads the fields each time it tests, so setter calls made after toPredicate
        // change how an already returned predicate filters.
        return a -> {
            if (!showSurovina && a.isSurovina()) return false;

            boolean matchSifra =
                    sifra.isEmpty() || a.getCode().toLowerCase().equals(sifra);

            boolean matchName =
                    name.isEmpty() || a.getName().toLowerCase().contains(name);

            return matchSifra && matchName;
        };
    }
}
