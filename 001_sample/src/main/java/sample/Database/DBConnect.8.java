/*
 * Reads stock-card rows from the KARTICA table and invoices from the FAKTURA table and turns them
 * into report objects: daily tax totals (KDFI), a dated document ledger (ET), per-article and
 * per-client stock cards (Kartica) and invoices (Faktura). All methods share the static connection
 * `con`, which must be open before any of them is called. Each method builds its SQL, runs it,
 * maps each row into a model object, and returns what it collected. On SQLException each method
 * prints the stack trace and returns whatever it had built so far. Dates are passed and stored as
 * eight-digit yyyyMMdd integers, so ranges can be compared with plain integer BETWEEN and >= / <=
 * tests.
 */
package sample.Database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

import sample.Main;
import sample.Objects.ET;
import sample.Objects.Faktura;
import sample.Objects.KDFI;
import sample.Objects.Kartica;

/**
 * Each method opens and closes its own PreparedStatement except getFakturaFromDateToDate, which
 * runs on the instance Statement `st`; the `rs` and `rs2` fields keep the last result set between
 * calls.
 */
public class DBConnect {

    /**
     * Shared by every instance and every method; nothing here opens it, so it has to be assigned
     * before the first query runs.
     */
    public static Connection con;
    /**
     * `st` is the only statement used without try-with-resources, by getFakturaFromDateToDate, so
     * it must be a live statement on `con` when that method is called.
     */
    private Statement st, st2;
    private ResultSet rs, rs2;
    /**
     * Rounds to two decimals by formatting and then reparsing with Double.parseDouble; the pattern
     * prints no leading zero, so 0.5 becomes ".50", which still parses back to 0.5.
     */
    static DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Adds up the fiscal, non-cancelled sales of one sale day by tax code, fills one KDFI with the
     * amount per code and a grand total, and returns it even when the query fails.
     */
    public KDFI getKDFI(LocalDate date) {
        //THE QUERY ONLY USES THE SELL DATE
        final String sql = "SELECT tarifa, SUM(total) as maxtotal FROM KARTICA WHERE dateProd = ? AND (storno = '' or storno is null) AND isFiscal = true GROUP BY tarifa";

        // The display date is set before the query runs, so even a failed or empty query returns a
        // KDFI that carries the requested day.
        final KDFI kdfi = new KDFI();
        kdfi.setDate(date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        // BASIC_ISO_DATE gives yyyyMMdd, which parses to the same eight-digit integer the table
        // stores in dateProd.
        final int dateInt = Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));

        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, dateInt);

            try (ResultSet rs = ps.executeQuery()) {
                // Tracks whether any group came back, so an empty day can be told apart from a day
                // whose amounts add up to 0.
                boolean hasData = false;
                double sum = 0.0d;

                while (rs.next()) {
                    hasData = true;

                    String tarifa = rs.getString("tarifa");
                    double grossAmount = rs.getDouble("maxtotal");

                    // Only four tax codes have their own setter; a row with any other code is left
                    // out of the per-code fields but is still added to the sum below.
                    switch (tarifa) {
                        case "0801":
                            kdfi.setTax18(grossAmount);
                            break;
                        case "0601":
                            kdfi.setTax10(grossAmount);
                            break;
                        case "0701":
                            kdfi.setTax5(grossAmount);
                            break;
                        case "0501":
                            kdfi.setTax0(grossAmount);
                            break;
                    }
                    // The total adds up every grouped row, so it can be larger than the four
                    // per-code amounts together when other codes are present.
                    sum += grossAmount;
                }

                // The total is stored as text, which lets the no-data case below replace it with a
                // message instead of a number.
                kdfi.setTotal(String.valueOf(sum));

                // With no matching rows the total becomes the no-turnover text, overriding the
                // "0.0" set just before.
                if (!hasData) {
                    kdfi.setTotal("НЕМА ПРОМЕТ");
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kdfi;
    }


    /**
     * Builds a ledger for an inclusive yyyyMMdd range: one row per document (types 03 and 06) with
     * its purchase and sale value, plus one daily financial report row per sale day holding that
     * day's turnover.
     */
    public ArrayList<ET> getEvidencijaET(int startDate, int endDate) {
        ArrayList<ET> list = new ArrayList<>();

        // The first half of the UNION ALL makes document rows and the second half makes daily
        // summary rows. Both halves output the same eight columns in the same order, with NULL or
        // 0 filling the ones that do not apply to them.
        final String sql =
                "SELECT " +
                        "   CAST(dateVnes AS CHAR(20)) AS dateVnes, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateProd, " +
                        "   brojDok, " +
                        "   CAST(MAX(CASE WHEN dateProd > 0 THEN dateProd ELSE dateVnes END) AS CHAR(20)) AS dateDok, " +
                        "   SUM(ABS(kolicina) * edCenaDDV) AS nabavnaVrednost, " +
                        "   CAST( " +
                        "    FLOOR( " +
                        "        SUM(ABS(kolicina) * cena * (1 - (COALESCE(popust, 0) / 100.0))) " +
                        "        + 0.5 " +
                        "    ) \tAS INTEGER) AS prodaznaVrednost, " +
                        "    CAST(NULL AS DOUBLE) AS dnevniPromet, " +
                        "   1 AS sortOrder " +
                        "FROM KARTICA " +
                        "WHERE (kolicina <> 0 OR kolicinaProd > 0) " +
                        "  AND (dateVnes <> 0 OR dateProd <> 0) " +
                        "  AND (storno = '' OR storno IS NULL) " +
                        "  AND ((dateVnes BETWEEN ? AND ?) OR (dateProd BETWEEN ? AND ?)) " +
                        "  AND (tipDokument = '03' OR tipDokument = '06') " +
                        "GROUP BY dateVnes, dateProd, brojDok " +
                        "UNION ALL " +
                        "SELECT " +
                        "   CAST(NULL AS CHAR(20)) AS dateVnes, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateProd, " +
                        "   'Днев. фин. изв.' AS brojDok, " +
                        "   CAST(dateProd AS CHAR(20)) AS dateDok, " +
                        "   0 AS nabavnaVrednost, " +
                        "   0 AS prodaznaVrednost, " +
                        "   CAST( " +
                        "    FLOOR( " +
                        "        SUM(kolicinaProd * cena * (1 - (COALESCE(popust, 0) / 100.0))) " +
                        "        + 0.5 " +
                        "    ) \tAS INTEGER) AS dnevniPromet, " +
                        "   2 AS sortOrder " +
                        "FROM KARTICA " +
                        "WHERE kolicinaProd > 0 " +
                        "  AND storno != 's' " +
                        "  AND (dateVnes <> 0 OR dateProd <> 0) " +
                        "  AND ((dateVnes BETWEEN ? AND ?) OR (dateProd BETWEEN ? AND ?)) " +
                        "GROUP BY dateProd " +
                        "ORDER BY 4 ASC, 8 ASC, 3";

        try (PreparedStatement ps = con.prepareStatement(sql)) {

            // Eight placeholders, four in each half of the UNION: in each half the first pair
            // bounds dateVnes and the second bounds dateProd, always as start then end.
            ps.setInt(1, startDate);
            ps.setInt(2, endDate);
            ps.setInt(3, startDate);
            ps.setInt(4, endDate);
            ps.setInt(5, startDate);
            ps.setInt(6, endDate);
            ps.setInt(7, startDate);
            ps.setInt(8, endDate);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String dateVnes = rs.getString("dateVnes");
                    String dateProd = rs.getString("dateProd");

                    // Summary rows have a NULL dateVnes, so they fall back to dateProd; document
                    // rows use their entry date when they have one.
                    String date =  (dateVnes != null && !dateVnes.trim().isEmpty())
                            ? dateVnes
                            : dateProd;

                    String formattedDate = "";
                    // Only an eight-character yyyyMMdd value is reformatted to dd.MM.yyyy by
                    // cutting the string at fixed positions; anything else, such as "0", leaves
                    // the date blank.
                    if (date != null && date.trim().length() == 8 && !date.equals("0")) {
                        formattedDate = date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4);
                    }

                    String brojDok = rs.getString("brojDok");
                    double nabavna = rs.getDouble("nabavnaVrednost");
                    double prodazna = rs.getDouble("prodaznaVrednost");
                    // For document rows dnevniPromet is SQL NULL, which getDouble returns as 0.
                    double promet = rs.getDouble("dnevniPromet");

                    // The same formatted date fills both date slots of ET.
                    list.add(new ET(formattedDate, brojDok, formattedDate, nabavna, prodazna, promet));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds one stock-card summary per article whose code starts with `sifra`, totalling
     * purchases, sales and tax over rows whose sale or entry date lies in the inclusive range.
     */
    public ArrayList<Kartica> getKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Unrestricted variant: includes both fiscal and non-fiscal rows. Text columns take MAX
        // because each article collapses to a single group.
        final String queryMETA =        "SELECT sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       MAX(komitent) AS komitent, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "  AND sifraArt LIKE ? " +
                "GROUP BY sifraArt " +
                "ORDER BY LENGTH(sifraArt) DESC, sifraArt ASC";
        // Restricted variant: identical except that it keeps only rows with isFIscal = true.
        final String queryBETA = "SELECT sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       MAX(komitent) AS komitent, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "  AND sifraArt LIKE ? " +
                "AND isFIscal = true " +
                "GROUP BY sifraArt " +
                "ORDER BY LENGTH(sifraArt) DESC, sifraArt ASC";

        try {

            //INITIATE A QUERY THAT WILL SEARCH ACCORDING TO THE USER LEVEL
            String query;
            // Users with prioritet above 7 get the query without the fiscal filter; everyone else
            // sees fiscal rows only. Main.user must be set before the call.
            if (Main.user.prioritet > 7)
                query = queryMETA;
            else
                query = queryBETA;

            try (PreparedStatement ps = con.prepareStatement(query)) {
                // The trailing % makes this a prefix match, so an empty `sifra` matches every
                // article.
                ps.setString(1, sifra + "%");
                // The result set goes into the shared `rs2` field instead of a local variable, so
                // the next query that assigns `rs2` replaces it.
                rs2 = ps.executeQuery();

                while (rs2.next()) {
                    // Every field starts at a neutral default, and only the fields set below get
                    // real values from the row.
                    Kartica nab = new Kartica(
                            0,
                            "0",
                            "",
                            "",
                            0.0,
                            "",
                            0,
                            0,
                            0.0,
                            "",
                            0,
                            "",
                            0.0,
                            0,
                            "",
                            "",
                            0.0,
                            0.0,
                            "",
                            "",
                            0,
                            false,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0
                    );

                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                    // The summed sold quantity is rounded to two decimals through `df` before it
                    // is stored, so the zero test below sees the rounded value.
                    nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                    nab.setCenaRegularProdazna(rs2.getDouble("cena"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setKomitent(rs2.getString("komitent"));

                    // Skip surovina with nonzero prodaja
                    if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                        nab.setDDVPaid(0);
                        continue;
                    }

                    // trim() strips the padding of the stored name.
                    nab.setName(rs2.getString("name").trim());

                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));

                    // Holds the purchase tax as a multiplier; 0 means no purchase tax code is
                    // known, and the net/tax split below is then skipped.
                    double nabavenDanok = 0;
                    if (nab.getTarifa_n() != null) {
                        nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                        // A percentage p becomes the factor 1 + p/100; for example 18 gives 1.18.
                        nabavenDanok = 1 + nabavenDanok / 100.0;
                    }

                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setTotalBezDDV();

                    // Splits the gross purchase total into net and tax: with a factor of 1.18 and
                    // 118.00 gross, the net is 100.00 and the purchase tax is 18.00, the tax
                    // rounded to two decimals through `df`.
                    if (nabavenDanok != 0) {
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        // The net purchase amount is stored unrounded, unlike the tax amount
                        // above.
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }

                    list.add(nab);

                }
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Same stock-card summary as getKarticaFromDateToDate, but filtered by client and grouped per
     * client and article, so one article can appear once for each client that matches.
     */
    public ArrayList<Kartica> getKarticaFromDateToDateByKomitent(int fromDate, int toDate, String komitent) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Unrestricted variant, ordered by article code only. The MAX of dates and popust is
        // selected, but the loop below does not read those columns.
        final String queryMETA =         "SELECT komitent, " +
                "       sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(dateVnes) AS dateVnes, " +
                "       MAX(dateProd) AS dateProd, " +
                "       MAX(popust) AS popust, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND (storno IS NULL OR storno = '') " +
                "AND komitent LIKE ? " +
                "GROUP BY komitent, sifraArt " +
                "ORDER BY sifraArt ASC";

        // Restricted variant used for prioritet 7 and below; it adds the isFiscal = true filter.
        final String queryBETA = "SELECT komitent, " +
                "       sifraArt, " +
                "       MAX(name) AS name, " +
                "       MAX(tarifa) AS tarifa, " +
                "       MAX(tarifa_n) AS tarifa_n, " +
                "       MAX(dateVnes) AS dateVnes, " +
                "       MAX(dateProd) AS dateProd, " +
                "       MAX(popust) AS popust, " +
                "       MAX(cena) AS cena, " +
                "       MAX(popis) AS popis, " +
                "       SUM(totalCena) AS nabavnaBezDDV, " +
                "       SUM(kolicina) AS nabavnaKolicina, " +
                "       SUM(kolicinaProd) AS totalKolicina, " +
                "       SUM(total) AS periodTotal, " +
                "       SUM(totalCenaDDV) AS rashodTotal " +
                "FROM KARTICA " +
                "WHERE ((dateProd >= " + fromDate + " AND dateProd <= " + toDate + ") " +
                "       OR (dateVnes >= " + fromDate + " AND dateVnes <= " + toDate + ")) " +
                "  AND storno IS NULL " +
                "AND komitent LIKE ? " +
                "AND isFiscal = true " +
                "GROUP BY komitent, sifraArt " +
                "ORDER BY sifraArt ASC";

        try {

            //INITIATE A QUERY THAT WILL SEARCH ACCORDING TO THE USER LEVEL
            String query;
            if (Main.user.prioritet > 7)
                query = queryMETA;
            else
                query = queryBETA;

            try (PreparedStatement ps = con.prepareStatement(query)) {
                // Wrapping in % on both sides matches `komitent` anywhere in the client name, and
                // an empty value matches all clients.
                ps.setString(1, "%" + komitent + "%");
                rs2 = ps.executeQuery();

                while (rs2.next()) {

                    Kartica nab = new Kartica(
                            0,
                            "0",
                            "",
                            "",
                            0.0,
                            "",
                            0,
                            0,
                            0.0,
                            "",
                            0,
                            "",
                            0.0,
                            0,
                            "",
                            "",
                            0.0,
                            0.0,
                            "",
                            "",
                            0,
                            false,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0,
                            0.0,
                            0.0,
                            "",
                            0.0
                    );

                    nab.setSifraArt(rs2.getString("sifraArt"));
                    nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                    nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                    nab.setCenaRegularProdazna(rs2.getDouble("cena"));
                    nab.setPopis(rs2.getString("popis"));
                    nab.setKomitent(rs2.getString("komitent"));

                    // Skip surovina with nonzero prodaja
                    if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                        nab.setDDVPaid(0);
                        continue;
                    }

                    nab.setName(rs2.getString("name").trim());

                    nab.setTarifa_n(rs2.getString("tarifa_n"));
                    nab.setTarifa(rs2.getString("tarifa"));

                    double nabavenDanok = 0;
                    if (nab.getTarifa_n() != null) {
                        nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                        nabavenDanok = 1 + nabavenDanok / 100.0;
                    }

                    nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                    nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                    nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                    nab.setTotalBezDDV();

                    // A null tarifa_n leaves the factor at 0, so the net total and purchase tax
                    // keep their constructor defaults.
                    if (nabavenDanok != 0) {
                        nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                        nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                    }

                    list.add(nab);

                }
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Builds per-article stock cards from non-fiscal rows (isFiscal = false) in the date range,
     * and also works out the sales tax and the net sale value from the sale tax code.
     */
    public ArrayList<Kartica> getFakturaKarticaFromDateToDate(int fromDate, int toDate, String sifra) {
        ArrayList<Kartica> list = new ArrayList<>();
        // Grouping also by name, client, tax codes and both dates gives one row per distinct
        // combination, so one article can return several rows, for example one per date. The
        // article filter uses % on both sides, matching `sifra` anywhere in the code.
        String query = "select distinct sifraArt, name, komitent, tarifa, tarifa_n, dateVnes, dateProd, sum(totalCena) as nabavnaBezDDV, sum(kolicina) as nabavnaKolicina, sum(kolicinaProd) as totalKolicina, sum(total) as periodTotal, sum(totalCenaDDV) as rashodTotal from KARTICA where ((dateProd >= " + fromDate + " and dateProd <= " + toDate + ") or (dateVnes >= " + fromDate + " and dateVnes <= " + toDate + ")) and (storno is null or storno = '') and isFiscal = false and sifraArt like ? group by sifraArt, komitent, tarifa, tarifa_n, name, dateVnes, dateProd order by length(sifraArt) desc, sifraArt asc";

        try (PreparedStatement ps = con.prepareStatement(query)) {

            ps.setString(1, "%" + sifra + "%");
            rs2 = ps.executeQuery();

            while (rs2.next()) {

                Kartica nab = new Kartica(
                        0,
                        "0",
                        "",
                        "",
                        0.0,
                        "",
                        0,
                        0,
                        0.0,
                        "",
                        0,
                        "",
                        0.0,
                        0,
                        "",
                        "",
                        0.0,
                        0.0,
                        "",
                        "",
                        0,
                        false,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0
                );
                nab.setSifraArt(rs2.getString("sifraArt"));
                nab.setKolicinaProd(Double.parseDouble(df.format(rs2.getDouble("totalKolicina"))));
                // Unlike the other stock-card methods, this one copies the row's entry and sale
                // dates onto each Kartica.
                nab.setDateVnes(rs2.getInt("dateVnes"));
                nab.setDateProd(rs2.getInt("dateProd"));
                // Raw-material status is looked up only after the sold quantity is set, because
                // the skip test below needs both values.
                nab.setSurovina(isArtiklSurovinaBySifra(nab.getSifraArt()));

                // Skip surovina with nonzero prodaja
                if (nab.isSurovina() && nab.getKolicinaProd() != 0) {
                    nab.setDDVPaid(0);
                    continue;
                }

                nab.setName(rs2.getString("name").trim());

                nab.setTarifa_n(rs2.getString("tarifa_n"));
                nab.setTarifa(rs2.getString("tarifa"));

                // Two separate multipliers: `danok` comes from the sale tax code and
                // `nabavenDanok` from the purchase tax code. Each stays 0 when its code is null.
                double danok = 0, nabavenDanok = 0;
                if (nab.getTarifa() != null) {
                    danok = nab.getTarifaPercent(nab.getTarifa());
                    danok = 1 + danok / 100.0;
                }

                if (nab.getTarifa_n() != null) {
                    nabavenDanok = nab.getTarifaPercent(nab.getTarifa_n());
                    nabavenDanok = 1 + nabavenDanok / 100.0;
                }

                nab.setKolicina(rs2.getDouble("nabavnaKolicina"));
                nab.setTotal(roundUp(rs2.getDouble("periodTotal")));
                nab.setTotalCenaDDV(rs2.getDouble("rashodTotal"));
                // The client is set only for rows that pass the raw-material skip, since it is
                // read after the `continue`.
                nab.setKomitent(rs2.getString("komitent"));

                // Takes the sales tax out of the gross sale total: with total 110 and a 10% code
                // (factor 1.1), the tax is 110 - 100 = 10.00.
                if (danok != 0) {
                    nab.setDDVPaid(Double.parseDouble(df.format(nab.getTotal() - (nab.getTotal() / danok))));
                    // The net sale value subtracts the value reported by getDDVPaidNormal from the
                    // total, so it has to come after setDDVPaid.
                    nab.setProdaznaBezDDV(Double.parseDouble(df.format(nab.getTotal() - nab.getDDVPaidNormal())));
                }

                if (nabavenDanok != 0) {
                    // The purchase side is split the same way as in the other stock-card methods,
                    // using the purchase tax factor.
                    nab.setDDVNabavno(Double.parseDouble(df.format(nab.getTotalCenaDDV() - (nab.getTotalCenaDDV() / nabavenDanok))));
                    nab.setTotalCena(nab.getTotalCenaDDV() / nabavenDanok);
                }

                list.add(nab);
            }

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

    /**
     * Loads every invoice whose dateForm falls in the inclusive yyyyMMdd range and maps each row
     * to a Faktura.
     */
    public ArrayList<Faktura> getFakturaFromDateToDate(int fromDate, int toDate) {
        ArrayList<Faktura> list = new ArrayList<>();
        // The bounds are joined into the SQL as ints, so this query takes no parameters.
        String query = "select * from FAKTURA where ((dateForm >= " + fromDate + " and dateForm <= " + toDate + "))";

        try {

            // Runs on the instance Statement `st` and the shared `rs` field, not on a statement
            // created here.
            rs = st.executeQuery(query);

            while (rs.next()) {

                // Defaults fill every slot, including the JavaFX property arguments; the FAKTURA
                // columns read below then overwrite the fields they set.
                Faktura faktura = new Faktura(
                        0,
                        "0",
                        "",
                        "",
                        0.0,
                        "",
                        0,
                        0,
                        0.0,
                        "",
                        0,
                        "",
                        0.0,
                        0,
                        "",
                        "",
                        0.0,
                        0.0,
                        "",
                        "",
                        0,
                        false,
                        0.0,
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        0.0,
                        0.0,
                        "",
                        0.0,
                        new SimpleIntegerProperty(),
                        new SimpleIntegerProperty(),
                        new SimpleStringProperty(),
                        new SimpleStringProperty(),
                        new SimpleIntegerProperty(),
                        new SimpleIntegerProperty(0)
                );

                faktura.setClientEDB(rs.getString("clientEDB"));
                faktura.setComment(rs.getString("comment"));

                // Both `date` and `dateForm` are read from the row; only dateForm is used by the
                // range filter.
                faktura.setFakturaBr(rs.getInt("fakturaBr"));

                faktura.setTotal(rs.getDouble("total"));
                faktura.setDate(rs.getInt("date"));
                faktura.setDateForm(rs.getInt("dateForm"));
                faktura.setStatus(rs.getString("status"));
                // dospevanje is read as an int, like the other date columns.
                faktura.setDospevanje(rs.getInt("dospevanje"));

                list.add(faktura);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        return list;
    }

}
