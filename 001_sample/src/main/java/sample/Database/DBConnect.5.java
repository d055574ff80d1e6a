/*
 * Reads and updates KARTICA rows and FAKTURA_NEW headers over a shared JDBC connection, and turns
 * result rows into Kartica, Faktura and IspratnicaView objects. KARTICA rows with tipDokument '23'
 * and fakturaBr 0 are the unattached groups listed by getIspratniciByDate and
 * getIspratniciFiltered. flagFaktura attaches a group to a faktura number.
 * removeIspratnicaFromFaktura, cancelFaktura and deleteKarticaFromFaktura detach, mark or delete
 * rows. After each change the FAKTURA_NEW total is rebuilt as the sum of KARTICA.total for that
 * number, either inline or through recalcFakturaTotal. Several methods use the st and rs fields,
 * so st must be assigned first and those calls must not run interleaved.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import sample.Main;
import sample.Objects.Faktura;
import sample.Objects.IspratnicaView;
import sample.Objects.Kartica;

public class DBConnect {

    /**
     * Static, so every DBConnect instance works on the same connection; it must be open before any
     * method here runs.
     */
    public static Connection con;

    /**
     * Used by flagFaktura, getFakturi, getFakturaByBroj, cancelFaktura and
     * removeIspratnicaFromFaktura; it must be assigned before any of them is called.
     */
    private Statement st;
    /**
     * Holds the latest result set from getFakturnaSmetka, getFakturi or getFakturaByBroj, so it is
     * overwritten by whichever of them ran last.
     */
    private ResultSet rs;

    /**
     * Sets fakturaBr to broj and isFiscal to true on every KARTICA row sharing the Kartica's
     * smetkaBr and dateProd, then refreshes that faktura's total. The values are put straight into
     * the SQL text, so dateProd must match the integer form stored in the table.
     */
    public void flagFaktura(int broj, Kartica kart) throws SQLException {


        String query = "update KARTICA set fakturabr = "+broj+", isFiscal = true where " +
                "smetkaBr = "+kart.getSmetkaBr()+" and dateProd = "+kart.getDateProd();
        // The subquery matches KARTICA.fakturaBr against FAKTURA_NEW.fakturaId, so broj must be a
        // fakturaId. COALESCE gives 0 instead of NULL when no row points at it. For example,
        // attached rows totalling 120.0 and 80.0 give 200.0.
        String updateTotal = "UPDATE FAKTURA_NEW f SET total = (" +
                "SELECT COALESCE(SUM(total), 0) " +
                "FROM kartica k WHERE k.fakturaBr = f.fakturaId) " +
                "WHERE f.fakturaId = " +broj;
        // The rows are tagged before the sum runs, so the newly attached rows are counted in the
        // total.
        st.execute(query);
        st.execute(updateTotal);
    }
    /**
     * Collects every KARTICA row attached to some faktura, leaving out zero totals and rows with
     * surovina true. On an SQL error it prints the trace and returns whatever was grouped so far.
     */
    public Map<Integer, List<Kartica>> getAllFakturaDetails() {

        Map<Integer, List<Kartica>> map = new HashMap<>();

        String query = "SELECT * FROM KARTICA WHERE total != 0 AND fakturaBr !=0 AND (surovina = false OR surovina IS NULL)";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                // Placeholder values; only the fields set below come from the row, and everything
                // else keeps these defaults.
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0,
                        0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
                kartica.setDateProd(rs.getInt("dateProd"));
                kartica.setTarifa(rs.getString("tarifa"));
                kartica.setTotal(rs.getDouble("total"));
                kartica.setPopust(rs.getInt("popust"));
                kartica.setCenaRegularProdazna(rs.getDouble("cena"));

                // Runs after the row's price, quantity, tarifa and popust are filled in, not on
                // the placeholder values.
                kartica.setTotalBezDDV();

                kartica.setFakturaBr(rs.getInt("fakturaBr"));
                kartica.setSmetkaBr(rs.getInt("smetkaBr"));
                kartica.setTipDokument(rs.getString("tipDokument"));
                // The row key id_new is stored in the Kartica's fakturaId field;
                // deleteKarticaFromFaktura reads it back from there.
                kartica.setFakturaId(rs.getInt("id_new"));

                int fakturaId = rs.getInt("fakturaBr");

                // The list for each faktura number is created on its first row. Rows with
                // fakturaBr 5, 7, 5 give {5=[first, third], 7=[second]}, and each list keeps the
                // result order.
                map.computeIfAbsent(fakturaId, x -> new ArrayList<>())
                        .add(kartica);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return map;
    }
/**
 * Returns the rows shown for one faktura, with the same filters as getAllFakturaDetails. SQL
 * errors are rethrown as RuntimeException.
 */
public ArrayList<Kartica> getFakturnaSmetka(int fakturaBr) {

    ArrayList<Kartica> list = new ArrayList<>();

    String query =
            "SELECT * FROM KARTICA k " +
                    "WHERE k.fakturaBr = ? " +
                    "AND k.total != 0 " +
                    "AND (k.surovina = false OR k.surovina IS NULL) " +

                    "AND (" +
                    "     k.sifraArt = 'ZBIRNA' " +
                    "     OR NOT EXISTS (" +
                    "         SELECT 1 FROM KARTICA z " +
                    "         WHERE z.fakturaBr = k.fakturaBr " +
                    "         AND z.sifraArt = 'ZBIRNA'" +
                    "     )" +
                    ")";


    try (PreparedStatement ps = con.prepareStatement(query)) {

        ps.setInt(1, fakturaBr);

        // Assigns the rs field rather than a local variable.
        rs = ps.executeQuery();

        while (rs.next()) {

            Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0,
                    0.0, "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

            kartica.setSifraArt(rs.getString("sifraArt"));
            kartica.setName(rs.getString("name"));
            kartica.setKolicinaProd(rs.getDouble("kolicinaProd"));
            kartica.setDateProd(rs.getInt("dateProd"));
            kartica.setTarifa(rs.getString("tarifa"));
            kartica.setTotal(rs.getDouble("total"));
            kartica.setPopust(rs.getInt("popust"));
            kartica.setCenaRegularProdazna(rs.getDouble("cena"));

            kartica.setTotalBezDDV();

            kartica.setFakturaBr(rs.getInt("fakturaBr"));
            kartica.setSmetkaBr(rs.getInt("smetkaBr"));
            kartica.setTipDokument(rs.getString("tipDokument"));
            kartica.setFakturaId(rs.getInt("id_new"));

            list.add(kartica);
        }

    } catch (SQLException e) {
        throw new RuntimeException(e);
    }

    return list;
}

    /**
     * Lists every FAKTURA_NEW header in ascending fakturaBr order through the st field. On an
     * error it returns the headers read so far.
     */
    public ArrayList<Faktura> getFakturi() {
        ArrayList<Faktura> list = new ArrayList<>();

        String query = "select * from FAKTURA_NEW order by fakturaBr asc";

        try {
            rs = st.executeQuery(query);

            while (rs.next()) {

                Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0,
                        "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(0),
                        new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""),
                        new SimpleIntegerProperty(), new SimpleIntegerProperty());

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));
                faktura.setFakturaBr(rs.getInt("fakturaBr"));
                // The popust column is stored as the general discount.
                faktura.setGeneralPopust(rs.getInt("popust"));
                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                faktura.setDospevanje(rs.getInt("dospevanje"));
                faktura.setFakturaId(rs.getInt("fakturaId"));

                list.add(faktura);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns one entry per smetkaBr, dateProd and komitent on the given date, with the summed
     * total, highest smetkaBr first. It includes only unattached, non-storno rows of type '23'.
     */
    public ArrayList<IspratnicaView> getIspratniciByDate(int date) {

        ArrayList<IspratnicaView> list = new ArrayList<>();

        String query =
                "SELECT smetkaBr, dateProd, komitent, SUM(total) as total " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = '23' " +
                        "AND (fakturaBr = 0 OR fakturaBr is null) " +
                        "AND dateProd = ? " +
                        "AND (storno = '' or storno is null) "+
                        "GROUP BY smetkaBr, dateProd, komitent " +
                        "ORDER BY smetkaBr DESC";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setInt(1, date);

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                IspratnicaView iv = new IspratnicaView();

                iv.setSmetkaBr(rs.getInt("smetkaBr"));
                iv.setDate(rs.getInt("dateProd"));
                iv.setKomitent(rs.getString("komitent"));
                iv.setTotal(rs.getDouble("total"));

                list.add(iv);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return list;
    }

    /**
     * Groups the same way over an inclusive BETWEEN date range, ordered by newest date and then
     * highest smetkaBr. A storno value made only of spaces counts as empty here. Errors print a
     * trace and return the partial list.
     */
    public ArrayList<IspratnicaView> getIspratniciFiltered(int fromDate, int toDate, String komitent) {
        ArrayList<IspratnicaView> list = new ArrayList<>();


        StringBuilder query = new StringBuilder(
                "SELECT smetkaBr, dateProd, komitent, SUM(total) as total " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = '23' " +
                        "AND dateProd BETWEEN ? AND ? " +
                        "AND (storno IS NULL OR TRIM(storno) = '') " +
                        "AND fakturaBr = 0 "
        );


        // The clause and its parameter are added under the same test, so the placeholder count
        // always matches the bound values. A null or blank komitent means no client filter.
        if (komitent != null && !komitent.trim().isEmpty()) {
            query.append("AND TRIM(komitent) = TRIM(?) "); // без LOWER
        }

        query.append("GROUP BY smetkaBr, dateProd, komitent " +
                "ORDER BY dateProd DESC, smetkaBr DESC");

        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            // Counts placeholders in order, so an optional parameter lands after the two dates.
            int paramIndex = 1;


            ps.setInt(paramIndex++, fromDate);
            ps.setInt(paramIndex++, toDate);


            if (komitent != null && !komitent.trim().isEmpty()) {

                // Both sides are trimmed, so padding on either side does not matter; case must
                // still match exactly.
                ps.setString(paramIndex++, komitent.trim());
            }

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                IspratnicaView iv = new IspratnicaView();
                iv.setSmetkaBr(rs.getInt("smetkaBr"));
                iv.setDate(rs.getInt("dateProd"));
                iv.setKomitent(rs.getString("komitent"));
                iv.setTotal(rs.getDouble("total"));
                list.add(iv);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads every type '23' row of one smetkaBr on one date, whatever its fakturaBr or storno
     * value, and builds each Kartica directly from its columns.
     */
    public ArrayList<Kartica> getIspratnicaItems(int smetkaBr, int date) {

        ArrayList<Kartica> list = new ArrayList<>();

        String query =
                "SELECT * FROM KARTICA " +
                        "WHERE smetkaBr = ? AND dateProd = ? AND tipDokument = '23'";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setInt(1, smetkaBr);
            ps.setInt(2, date);

            ResultSet rs = ps.executeQuery();
            new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0, false,
                    0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);

            while (rs.next()) {

                // Arguments are positional and must follow the constructor's order. The literal
                // 0.0 slots are not read from the table.
                Kartica k1 = new Kartica(
                        rs.getInt("id"),
                        rs.getString("brojDok"),
                        rs.getString("komitent"),
                        rs.getString("name"),
                        rs.getDouble("kolicina"),
                        rs.getString("edinicaMerka"),
                        rs.getInt("dateVnes"),
                        rs.getInt("dateProd"),
                        rs.getDouble("kolicinaProd"),
                        rs.getString("orgEdinica"),
                        rs.getInt("redenBroj"),
                        rs.getString("storno"),
                        rs.getDouble("cena"),
                        rs.getInt("smetkaBr"),
                        rs.getString("tarifa"),
                        rs.getString("sifraArt"),
                        rs.getDouble("total"),
                        0.0,
                        rs.getString("popis"),
                        rs.getString("rabotnik"),
                        rs.getInt("popust"),
                        rs.getBoolean("isFiscal"),
                        0.0, 0.0, 0.0, 0.0,
                        rs.getString("punkt"),
                        0.0, 0.0, 0.0,
                        rs.getString("tarifa_N"),
                        0.0
                );

                list.add(k1);
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return list;
    }

    /**
     * Returns the header with this fakturaBr. If there is none, the placeholder object with zero
     * values comes back. If there are several, the last row read wins. fakturaId is not read here,
     * so it keeps its placeholder 0.
     */
    public Faktura getFakturaByBroj(int fakturaBr) {

        Faktura faktura = new Faktura(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "", "",
                0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0, new SimpleIntegerProperty(0),
                new SimpleIntegerProperty(0), new SimpleStringProperty(""), new SimpleStringProperty(""),
                new SimpleIntegerProperty(0), new SimpleIntegerProperty(0));
        String query = "select * from FAKTURA_NEW where fakturaBr = " + fakturaBr;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));
                faktura.setFakturaBr(rs.getInt("fakturaBr"));
                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                faktura.setDospevanje(rs.getInt("dospevanje"));
                faktura.setGeneralPopust(rs.getInt("popust"));
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
        return faktura;
    }

    /**
     * Matches on fakturaId, so fkt must carry a real fakturaId, such as one loaded by getFakturi;
     * status is bound as a parameter.
     */
    public void updateFakturaStatus(Faktura fkt) throws SQLException {
        String query = "update FAKTURA_NEW set status = ? where fakturaId = " + fkt.getFakturaId();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, fkt.getStatus());
            ps.executeUpdate();
        }
    }

    /**
     * First deletes the ZBIRNA rows whose smetkaBr is the negated absolute fakturaId; fakturaId 42
     * targets smetkaBr -42. This delete has already run by the time the dialog is answered,
     * including when the user chooses CANCEL.
     */
    public void cancelFaktura(int fakturaId) throws SQLException {

        st.execute("DELETE FROM KARTICA WHERE TRIM(sifraArt) = 'ZBIRNA'" +
                " AND smetkaBr = " + (-Math.abs(fakturaId)));

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Внимание!",
                ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
        alert.setTitle("Сторнирање инспратници!");
        alert.setContentText("Дали сакате да ги сторнирате испратниците\n" +
                "од кои се состои оваа фактура?\n\n" +
                "(Целосно да се тргне содржината од прометот)\n\n" +
                "ВНИМАНИЕ!!! Оваа функција ги брише испратниците на соодветниот датум на кои се издадени.\n" +
                "Доколку не сте сигурни како да ја користите оваа функција, контактирајте ги програмерите");

        alert.showAndWait();

        // YES marks the faktura's type '23' rows as storno, records the current user, and adds
        // kolicinaProd back to kolicina for surovina rows. NO skips that and goes on to detach
        // them.
        if (alert.getResult() == ButtonType.YES) {

            try (PreparedStatement ps = con.prepareStatement("UPDATE KARTICA SET storno = 's', kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, rabotnik = ?, isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument = '23'")) {
                ps.setString(1, Main.user.name);
                ps.execute();
            }
        } else if (alert.getResult() == ButtonType.CANCEL) {
            return;
        }

        // Must come after the YES update, because that update finds its rows by fakturaBr, which
        // this statement resets to 0.
        st.execute("UPDATE KARTICA SET fakturaBr = 0 , isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument = '23'");
        // Rows of other types stay attached to the faktura but are marked storno, with surovina
        // quantities restored.
        try (PreparedStatement ps = con.prepareStatement("UPDATE KARTICA SET storno = 's', kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, rabotnik = ?, isFiscal = false WHERE fakturaBr = " + fakturaId + " AND tipDokument != '23'")) {
            ps.setString(1, Main.user.name);
            ps.execute();
        }

        st.execute("UPDATE FAKTURA_NEW SET status = 'Откажана' WHERE fakturaId = " + fakturaId);

        // The recomputed total still counts the non-'23' rows left attached, since only their
        // storno changed.
        recalcFakturaTotal(fakturaId);
    }



    /**
     * Detaches one group, identified by date and smetkaBr, from the faktura, adds kolicinaProd
     * back to kolicina for surovina rows, then refreshes the total.
     */
    public void removeIspratnicaFromFaktura(int fakturaId, int date, int smetkaBr) throws SQLException {

        System.out.println(smetkaBr);
        st.execute("UPDATE KARTICA SET kolicina = CASE WHEN surovina = true THEN kolicina + kolicinaProd ELSE kolicina END, fakturaBr = 0, isFiscal = false WHERE fakturaBr = " + fakturaId +
                " AND dateProd = " + date +
                " AND smetkaBr = " + smetkaBr
        );

        recalcFakturaTotal(fakturaId);
    }

    /**
     * SUM always returns one row. When nothing is attached it is NULL, and getDouble turns that
     * into 0, so the header total becomes 0.0.
     */
    public void recalcFakturaTotal(int fakturaId) throws SQLException {

        String sumQuery = "SELECT SUM(total) as total FROM KARTICA WHERE fakturaBr = ?";

        PreparedStatement ps = con.prepareStatement(sumQuery);
        ps.setInt(1, fakturaId);

        ResultSet rs = ps.executeQuery();

        double total = 0;

        if (rs.next()) {
            total = rs.getDouble("total");
        }

        String update = "UPDATE FAKTURA_NEW SET total = ? WHERE fakturaId = ?";
        PreparedStatement ps2 = con.prepareStatement(update);
        ps2.setDouble(1, total);
        ps2.setInt(2, fakturaId);

        ps2.executeUpdate();
    }

    /**
     * Deletes a single row by its id_new key, but never a type '23' row. If nothing was deleted,
     * the total is left untouched.
     */
    public void deleteKarticaFromFaktura(Kartica kartica) throws SQLException {

        String delete = "DELETE FROM kartica WHERE id_new = ? AND tipDokument != '23'";

        try (PreparedStatement ps = con.prepareStatement(delete)) {
            ps.setInt(1, kartica.getFakturaId());
            int affected = ps.executeUpdate();

            if (affected == 0) return;
        }

        // Пресметај нов total и update во FAKTURA_NEW
        String updateTotal =
                "UPDATE FAKTURA_NEW f SET total = (" +
                        "   SELECT COALESCE(SUM(total), 0) " +
                        "   FROM kartica k WHERE k.fakturaBr = f.fakturaId) " +
                        "WHERE f.fakturaId = ?";

        // The faktura is chosen by the Kartica's fakturaBr compared with FAKTURA_NEW.fakturaId,
        // the same pairing flagFaktura uses.
        try (PreparedStatement ps2 = con.prepareStatement(updateTotal)) {
            ps2.setInt(1, kartica.getFakturaBr());
            ps2.executeUpdate();
        }
    }


}
