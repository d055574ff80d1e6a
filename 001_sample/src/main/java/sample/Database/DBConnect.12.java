/*
 * Reads daily and date-range sales, discount and staff summaries from the KARTICA and SMETKA
 * tables, plus the ARTIKLI price list. Every method builds SQL from its arguments and runs it
 * through one of three shared Statement fields, or through a PreparedStatement opened on the same
 * connection. It then maps the rows into Kartica, Artikli or Kelner objects, or into a single
 * total. Nested lookups use st for the outer rows, st2 for the inner rows and st3 for a third
 * level, each with its own ResultSet field, so an inner query never replaces the outer cursor.
 * Integer dates and bill numbers are written straight into the SQL text, while names and codes are
 * bound as parameters.
 */
package sample.Database;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import sample.Main;
import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.Kelner;

/**
 * Callers must have st, st2 and st3 pointing at open statements before calling any method, since
 * every query path dereferences them directly.
 */
public class DBConnect {
    /**
     * st runs plain top-level queries and supplies the connection for parameterised ones. st2 and
     * st3 are used only through getConnection, so each nesting level gets its own
     * PreparedStatement.
     */
    private Statement st,st2,st3;
    /**
     * Shared cursor fields: every call reassigns them, so a ResultSet from one call must not be
     * read after another method has run. Keeping rs for outer loops and rs2/rs3 for nested ones is
     * what lets the outer iteration continue while inner queries run.
     */
    private ResultSet rs,rs2,rs3;

    /**
     * Returns every non-fiscal KARTICA row sold on date whose surovina is false or null, storno
     * rows included, one Kartica per row. On an SQLException the stack trace is printed and the
     * rows already added are returned, so the list may be partial.
     */
    public ArrayList<Kartica> sortIspratniciByDate(int date){
        ArrayList<Kartica> list = new ArrayList<>();
        String sort = "select * from KARTICA where dateProd = "+date+" and (surovina = false or surovina is null) and isFiscal = false";
        try {
            rs = st.executeQuery(sort);
            while (rs.next()){
                // The long constructor only seeds placeholder values; only the fields set below
                // carry data from the row, so other getters return these zeros and empty strings.
                Kartica art = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                art.setSifraArt(rs.getString("sifraArt"));
                art.setName(rs.getString("name"));
                art.setKolicinaProd(rs.getDouble("kolicinaProd"));
                art.setTotal(rs.getDouble("total"));
                art.setDateProd(rs.getInt("dateProd"));
                art.setSmetkaBr(rs.getInt("smetkaBr"));
                art.setStorno(rs.getString("storno"));
                art.setPopust(rs.getInt("popust"));
                // The row's cena column is stored as cenaWithPopustProdazna, so readers of this
                // list find the price there.
                art.setCenaWithPopustProdazna(rs.getDouble("cena"));
                art.setFiscal(rs.getBoolean("isFiscal"));
                art.setRabotnik(rs.getString("rabotnik"));
                art.setFakturaBr(rs.getInt("fakturaBr"));
                list.add(art);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads SMETKA instead of KARTICA and keeps only rows flagged storno for the date, in id
     * order, one Artikli per row. Errors are printed and a possibly partial list is returned.
     */
    public ArrayList<Artikli> getStornoRecordsByDate(int date){
        ArrayList<Artikli> list = new ArrayList<>();
        String query = "select * from SMETKA where date = "+date+" and storno = true order by id";
        try {
            Artikli art;
            rs = st.executeQuery(query);
            while (rs.next()){
                art = new Artikli(0, "", 0, "", 0, "", 0.0, "", "", 0.0, 0.0, "", "", "", false, "", "", "", 0,
                        "", "");
                art.setName(rs.getString("name"));
                art.setCena(rs.getDouble("cena"));
                art.setKolicina(rs.getDouble("kolicina"));
                art.setKelner(rs.getString("kelner"));
                art.setTotal(rs.getDouble("total"));
                // The integer date becomes its decimal string, e.g. 12345678 turns into
                // "12345678", before it is stored as dateVnes.
                art.setDateVnes(String.valueOf(rs.getInt("date")));
                art.setTime(rs.getString("time"));
                art.setTarifaProdazna(rs.getString("tarifa"));
                art.setCode(rs.getString("sifra"));
                art.setMkProduct(rs.getBoolean("mkProduct"));
                art.setSector(rs.getString("sector"));
                art.setMasaId(rs.getInt("masaId"));
                art.setRedenBr(rs.getInt("redenBr"));
                art.setMarker(rs.getString("marker"));
                art.setPunkt(rs.getString("punkt"));
                list.add(art);
            }
        }catch (SQLException e){e.printStackTrace();}
        return list;
    }
    /**
     * Sums the day's fiscal, non-card totals for rows that are unmarked, not storno (empty or
     * null) and have surovina false or null. With sumFakturi, sumPaycard and sumPaycardFakturi it
     * splits those rows by isFiscal and paycard, a null paycard counting as non-card; rows whose
     * isFiscal is null fall into none of the four. SQLException goes to the caller.
     */
    public double sumRegular(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
       rs = st.executeQuery(query);
        // SUM over no rows still returns one row holding NULL, which getDouble reads as 0.0. The
        // loop therefore runs exactly once and assigns rather than accumulates, and an empty day
        // yields roundUp of 0.0.
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Same filter as sumRegular for one rabotnik bound as a parameter; try-with-resources closes
     * the PreparedStatement, and with it rs, before returning.
     */
    public double sumRegularByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * Same as sumRegular restricted to bill smetkaBr = broj on that day.
     */
    public double sumRegularByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = true and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Non-fiscal counterpart of sumRegular: isFiscal = false, paycard false or null.
     */
    public double sumFakturi(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumFakturi restricted to one rabotnik, bound as a parameter.
     */
    public double sumFakturiByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumFakturi restricted to one bill number.
     */
    public double sumFakturiByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = false and (paycard = false or paycard is null) and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Card-paid fiscal total: requires paycard = true, so rows with a null paycard never count
     * here.
     */
    public double sumPaycard(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Card-paid non-fiscal total for the day, same exclusions as the other daily sums.
     */
    public double sumPaycardFakturi(int date) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumPaycard restricted to one rabotnik.
     */
    public double sumPaycardByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumPaycardFakturi restricted to one rabotnik.
     */
    public double sumPaycardFakturiByUser(int date, String kelner) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and rabotnik = ? and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                tot = roundUp(rs.getDouble("total"));
            }
        }
        return tot;
    }
    /**
     * sumPaycard restricted to one bill number.
     */
    public double sumPaycardByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = true and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * sumPaycardFakturi restricted to one bill number.
     */
    public double sumPaycardFakturiByNumber(int date, int broj) throws SQLException {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and marker = false and isFiscal = false and paycard = true and (storno = '' or storno is null) and (surovina = false or surovina is null)";
        rs = st.executeQuery(query);
        while (rs.next()){
            tot = roundUp(rs.getDouble("total"));
        }
        return tot;
    }
    /**
     * Totals the day's discount line by line from KARTICA alone, comparing each line's charged
     * total with its own cena column. Unlike the per-user and per-bill variants it ignores
     * isFiscal and paycard and drops rows whose tipDokument is '06'. Rows with a null tipDokument
     * are dropped too, since the <> comparison is unknown for NULL.
     */
    public double sumPopust(int date) throws SQLException {
        double popustTotal = 0.0;
        // Select the sale lines of the day directly from KARTICA.
        String sifraArtQuery = "SELECT sifraArt, total, kolicinaProd, cena FROM KARTICA WHERE dateProd = " + date + " AND (storno = '' OR storno IS NULL) AND (surovina = FALSE OR surovina IS NULL) AND tipDokument <> '06' ORDER BY smetkaBr";
        rs = st.executeQuery(sifraArtQuery);
        while (rs.next()) {
            rs.getString("sifraArt");
            double total = rs.getDouble("total");
            double kolicina = rs.getDouble("kolicinaProd");
            // Zero-quantity lines are skipped because dividing by zero would give an infinite or
            // NaN unit price that would spoil the whole sum.
            if (kolicina == 0) continue;

            // Actual selling price per unit
            double cenaProd = total / kolicina;

            // Regular price from the same KARTICA row
            double cenaRegular = rs.getDouble("cena");

            // Discount for this line
            double discount = (cenaRegular - cenaProd) * kolicina;
            // Per line this equals cena × kolicina − total; e.g. cena 100, kolicina 3, total 270
            // gives unit price 90 and discount (100 − 90) × 3 = 30. A line sold above cena adds a
            // negative amount.
            popustTotal += discount;
        }
        // Math.round returns a long that is widened back to double, so the result is whole, e.g.
        // 29.6 becomes 30.0; the other discount methods use roundUp instead.
        return Math.round(popustTotal);
    }
    /**
     * Splits the integer's digits into 4-2-2 groups joined by dashes plus a midnight time, e.g.
     * 12345678 becomes "1234-56-78 00:00:00". Fewer than eight digits make substring throw
     * StringIndexOutOfBoundsException, and digits past the eighth are ignored.
     */
    private String convertDateToSQL(int intDate) {
        String s = String.valueOf(intDate);
        return s.substring(0,4)+"-"+s.substring(4,6)+"-"+s.substring(6,8)+" 00:00:00";
    }

    /**
     * Computes one rabotnik's discount for the day from the ARTIKLI price list rather than
     * KARTICA's cena. For each sale line it looks up prodcena11 by sifraArt and adds prodcena11 ×
     * kolicinaProd − total. Here there is no isFiscal, tipDokument or zero-quantity filter.
     */
    public double sumPopustByUser(int date, String kelner) throws SQLException {
        double popustTotal = 0.0;
        String sifraArtQuery = "select sifraArt, total, kolicinaProd from KARTICA where dateProd = "+date+" and rabotnik = ? and (storno = '' or storno is null) and (surovina = false or surovina is null) order by smetkaBr";
        try (PreparedStatement ps = st.getConnection().prepareStatement(sifraArtQuery)) {
            ps.setString(1, kelner);
            rs = ps.executeQuery();
            while (rs.next()){
                String sifraArt = rs.getString("sifraArt");
                double cenaPopust = rs.getDouble("total");
                double kolicina = rs.getDouble("kolicinaProd");
                // Run once per sale line, so a day with n lines costs n extra queries.
                String query = "select prodcena11 from ARTIKLI where sifra = ?";
                // The inner statement comes from st2's connection and writes rs2, leaving the
                // outer rs open while it is walked.
                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                    ps2.setString(1, sifraArt);
                    rs2 = ps2.executeQuery();
                    while (rs2.next()){
                        double cenaRegular = rs2.getDouble("prodcena11");
                        // If no ARTIKLI row has this sifra the line adds nothing; if several
                        // match, the line is counted once per match. E.g. prodcena11 50, kolicina
                        // 2, total 90 adds 10.
                        popustTotal += (cenaRegular * kolicina) - cenaPopust;
                    }
                }
            }
        }
        return roundUp(popustTotal);
    }
    /**
     * Per-bill version of sumPopustByUser: the outer query runs on st directly and each line gets
     * the same ARTIKLI lookup through st2's connection.
     */
    public double sumPopustByNumber(int date, int broj) throws SQLException {
        double popustTotal = 0.0;
        String sifraArtQuery = "select sifraArt, total, kolicinaProd from KARTICA where dateProd = "+date+" and smetkaBr = "+broj+" and (storno = '' or storno is null) and (surovina = false or surovina is null) order by smetkaBr";
        rs = st.executeQuery(sifraArtQuery);
        while (rs.next()){
            String sifraArt = rs.getString("sifraArt");
            double cenaPopust = rs.getDouble("total");
            double kolicina = rs.getDouble("kolicinaProd");
            String query = "select prodcena11 from ARTIKLI where sifra = ?";
            try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                ps2.setString(1, sifraArt);
                rs2 = ps2.executeQuery();
                while (rs2.next()){
                    double cenaRegular = rs2.getDouble("prodcena11");
                    popustTotal += (cenaRegular * kolicina) - cenaPopust;
                }
            }
        }
        return roundUp(popustTotal);
    }

    /**
     * Sums fiscal, unmarked, non-storno totals over an inclusive dateProd range for codes
     * containing sifra anywhere, so "12" also matches "112" or "1203". An empty sifra matches
     * every non-null code, and % or _ inside sifra act as wildcards. Unlike the daily sums,
     * surovina rows are not excluded. SQLException is rethrown inside a RuntimeException.
     */
    public double sumFiscalFromTo(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = true and (storno = '' or storno is null) and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                // Also prints the raw, unrounded sum to standard output on every call.
                System.out.println(rs.getDouble("total"));
                // Math.round gives a whole number here, e.g. 1234.5 becomes 1235.0.
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Same inclusive range and fiscal filter, also excluding surovina rows, matched by komitent
     * containing client.
     */
    public double sumFiscalFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = true and (storno = '' or storno is null) and (surovina = false or surovina is null) and komitent like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Sums totalCenaDDV instead of total, filters on dateVnes rather than dateProd, and applies no
     * fiscal, marker or storno condition; sifra is matched as a substring.
     */
    public double sumRashodFromToBySifra(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(totalCenaDDV) as total from KARTICA where dateVnes >= "+startDate+" and dateVnes <= "+toDate+" and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    public double sumRashodFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(totalCenaDDV) as total from KARTICA where dateVnes >= "+startDate+" and dateVnes <= "+toDate+" and lower(komitent) like lower(?) or upper(komitent) like upper(?) and dateProd is null";
        // Both placeholders receive the same %client% pattern, one compared in lower case and one
        // in upper case.
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            ps.setString(2, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }


    /**
     * Non-fiscal counterpart of sumFiscalFromTo that also excludes surovina rows.
     */
    public double sumFakturiFromTo(int startDate, int toDate, String sifra) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = false and (storno is null or storno = '')and (surovina = false or surovina is null) and sifraArt like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+sifra+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Non-fiscal range total by client; here only a null storno counts as not cancelled, so rows
     * whose storno is an empty string are left out.
     */
    public double sumFakturiFromToByClient(int startDate, int toDate, String client) {
        double tot = 0.0;
        String query = "select sum(total) as total from KARTICA where dateProd >= "+startDate+" and dateProd <= "+toDate+" and marker = false and isFiscal = false and storno is null and (surovina = false or surovina is null) and komitent like ?";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, "%"+client+"%");
            rs = ps.executeQuery();
            while (rs.next()){
                tot = Math.round(rs.getDouble("total"));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tot;
    }

    /**
     * Builds one Kartica per distinct rabotnik with any row on dateProd = date, holding that
     * user's summed total. Main.user must be set before calling, since its prioritet picks the
     * filter. Errors are printed and a possibly partial list is returned.
     */
    public ArrayList<Kartica> sumByUser(int date){
        ArrayList<Kartica> list = new ArrayList<>();
        String findDistinctUser = "select distinct rabotnik from KARTICA where dateProd = "+date;
        try {
            rs = st.executeQuery(findDistinctUser);
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0,
                        "", "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setRabotnik(rs.getString("rabotnik"));

                String queryMETA = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null)";
                String queryBETA = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and isFiscal = true and (surovina = false or surovina is null)";

                String userQuery;
                // A prioritet of 8 or more sums all non-storno, non-surovina sales; 7 or less sums
                // only the fiscal ones.
                if (Main.user.prioritet > 7) userQuery = queryMETA;
                else userQuery = queryBETA;

                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(userQuery)) {
                    ps2.setString(1, kartica.getRabotnik());
                    rs2 = ps2.executeQuery();
                    // The aggregate always returns one row, so each user is added exactly once. A
                    // user whose rows are all filtered out still appears, because getInt reads the
                    // NULL sum as 0.
                    while (rs2.next()){
                        kartica.setTotal(rs2.getInt("userTotal"));
                        list.add(kartica);
                    }
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Produces one Kelner per distinct rabotnik with rows where dateProd or dateVnes equals date.
     * Each carries a total, a fiscal total and a non-fiscal total, all counted on dateProd. A user
     * with only dateVnes rows that day is still listed, with all three totals at 0.
     */
    public ArrayList<Kelner> sumByUserByDate(int date){
        ArrayList<Kelner> list = new ArrayList<>();
        String findDistinctUser = "select distinct rabotnik from KARTICA where dateProd = "+date+" or dateVnes = "+date;
        try {
            rs = st.executeQuery(findDistinctUser);
            while (rs.next()){
                Kelner kelner = new Kelner("",0.0,0.0,0.0);
                kelner.setName(rs.getString("rabotnik"));

                String query = "select sum(total) as userTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null)";
                String fiscalQuery = "select sum(total) as fiscalTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null) and isFiscal = true";
                String fakturiQuery = "select sum(total) as fakturiTotal from KARTICA where rabotnik = ? and dateProd = "+date+" and (storno is null or storno = '') and (surovina = false or surovina is null) and isFiscal = false";

                // Three cursors are live here: rs walks users on st, rs2 holds the total from
                // st2's connection, and rs3 is reused for the fiscal and fakturi sums on st3's
                // connection, so those two queries must stay sequential.
                try (PreparedStatement ps2 = st2.getConnection().prepareStatement(query)) {
                    ps2.setString(1, kelner.getName());
                    rs2 = ps2.executeQuery();
                    while (rs2.next()){
                        // Read with getInt, while the fiscal and fakturi totals below use
                        // getDouble.
                        kelner.setTotal(rs2.getInt("userTotal"));

                        try (PreparedStatement ps3 = st3.getConnection().prepareStatement(fiscalQuery)) {
                            ps3.setString(1, kelner.getName());
                            rs3 = ps3.executeQuery();
                            while (rs3.next()){
                                kelner.setTotalFiscal(rs3.getDouble("fiscalTotal"));
                            }
                            // Closed before rs3 is reassigned by the next query; closing ps3 at
                            // the end of the try would also close it.
                            rs3.close();
                        }
                        try (PreparedStatement ps3 = st3.getConnection().prepareStatement(fakturiQuery)) {
                            ps3.setString(1, kelner.getName());
                            rs3 = ps3.executeQuery();
                            while (rs3.next()){
                                kelner.setTotalFakturi(rs3.getDouble("fakturiTotal"));
                            }
                            rs3.close();
                        }

                        list.add(kelner);
                    }
                }
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }

    /**
     * Lists rows entered (dateVnes) on date by one rabotnik. Grouping on all four selected columns
     * merges identical sifraArt/name/time/kolicina rows into one without adding them up.
     * SQLException propagates.
     */
    public ArrayList<Kartica> sumProductionByDateAndKelner(int date, String rabotnik) throws SQLException {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select sifraArt, name, time, kolicina from KARTICA where dateVnes = "+date+" and rabotnik = ? group by sifraArt, name, time, kolicina";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, rabotnik);
            rs = ps.executeQuery();
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setTime(rs.getString("time"));
                kartica.setKolicina(rs.getDouble("kolicina"));
                list.add(kartica);
            }
        }
        return list;
    }
    /**
     * Totals kolicinaProd per article sold by one rabotnik on date, largest first, and stores each
     * total in kolicinaProd. Storno rows are not filtered out here.
     */
    public ArrayList<Kartica> sumSalesByDateAndKelner(int date, String rabotnik) throws SQLException {
        ArrayList<Kartica> list = new ArrayList<>();
        String query = "select distinct sifraArt, name, sum(kolicinaProd) as total from KARTICA where dateProd = "+date+" and rabotnik = ? " +
                "and (surovina = false or surovina is null) group by sifraArt, name order by total desc";
        try (PreparedStatement ps = st.getConnection().prepareStatement(query)) {
            ps.setString(1, rabotnik);
            rs = ps.executeQuery();
            while (rs.next()){
                Kartica kartica = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "", 0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                        "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0, 0.0, 0.0, "", 0.0);
                kartica.setSifraArt(rs.getString("sifraArt"));
                kartica.setName(rs.getString("name"));
                kartica.setKolicinaProd(rs.getDouble("total"));
                list.add(kartica);
            }
        }
        return list;
    }
    /**
     * Lists distinct rabotnik names for the date as Kelner objects with zero totals. A prioritet
     * above 7 lists everyone with rows that day, otherwise only users with at least one fiscal
     * row; Main.user must be set.
     */
    public ArrayList<Kelner> selectKelner(int date){
        ArrayList<Kelner> list = new ArrayList<>();
        String findDistinctUserMETA = "select distinct rabotnik from KARTICA where dateProd = "+date;
        String findDistinctUserBETA = "select distinct rabotnik from KARTICA where dateProd = "+date+" and isFiscal = true";
        try {
            if (Main.user.prioritet > 7) rs = st.executeQuery(findDistinctUserMETA);
            else rs = st.executeQuery(findDistinctUserBETA);

            while (rs.next()){
                Kelner kelner = new Kelner("",0.0,0.0,0.0);
                kelner.setName(rs.getString("rabotnik"));
                list.add(kelner);
            }
        }catch (SQLException throwables){
            throwables.printStackTrace();
        }
        return list;
    }


}
