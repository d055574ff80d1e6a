/*
 * Reads and writes the application's database tables (clients, invoices, loyalty users, currency,
 * language, categories, modules, trial flags and card entries) through one shared static JDBC
 * connection. Parameterised statements are prepared on that connection per call, while plain
 * queries run on the instance statements st and embeddedStatement, which must be set before those
 * methods are used. Many queries store their cursor in the shared rs field, so each method has to
 * finish reading before the next one runs. Failures are handled in three ways: most methods print
 * the trace and return a default, some wrap it in RuntimeException, and the number generators
 * throw SQLException.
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
import sample.Objects.Client;
import sample.Objects.Faktura;
import sample.Objects.Kartica;
import sample.Objects.LoyaltyUser;

/**
 * All methods work against the static connection con, so every instance sees the same database
 * session.
 */
public class DBConnect {
    //region CONNECTION
    public static Connection con;

    /**
     * Plain statement reused by the methods that run fixed SQL; running a new query on it closes
     * the cursor of the previous one.
     */
    private Statement st;
    /**
     * Separate statement used only by the module methods, so their queries do not touch the cursor
     * held on st.
     */
    private Statement embeddedStatement;
    /**
     * Shared cursor field; any later query that assigns rs replaces it, so results must be
     * consumed before another method is called.
     */
    private ResultSet rs;
    /**
     * Cursor for selectModule only, paired with embeddedStatement.
     */
    private ResultSet embeddedResultSet;

    public void updateFaktura(Faktura faktura) {
        // The id is concatenated into the WHERE clause while the other five values are bound, so
        // the row is chosen by the current object's fakturaId.
        String update = "update FAKTURA_NEW set dateForm = ?, dospevanje = ?, clientEDB = ?, popust = ?, fakturaBr = ? " +
                "where fakturaId = " + faktura.getFakturaId();
        try (PreparedStatement st = con.prepareStatement(update)) {
            st.setDouble(1, faktura.getDateForm());
            st.setDouble(2, faktura.getDospevanje());
            st.setString(3, faktura.getClientEDB());
            st.setInt(4, faktura.getGeneralPopust());
            st.setInt(5, faktura.getFakturaBr());

            // Adds a single parameter set and runs it as a batch of one, which has the same effect
            // as one executeUpdate.
            st.addBatch();
            st.executeBatch();

        } catch (SQLException e) {
            // Unlike the client methods, a failed invoice update is rethrown unchecked, so callers
            // see it instead of a printed trace.
            throw new RuntimeException(e);
        }
    }
    //endregion

    //region CLIENT
    public void insertClient(Client client) {
        // Eight placeholders map one-to-one to the setters below; the ddv column takes the boolean
        // isDdvObvrznik.
        String query = "insert into CLIENT(edb, name, address, postal, city, ddv, sifra, account) values(?,?,?,?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, client.getEdb());
            st.setString(2, client.getName());
            st.setString(3, client.getAddress());
            st.setString(4, client.getPostal());
            st.setString(5, client.getCity());
            st.setBoolean(6, client.isDdvObvrznik());
            st.setString(7, client.getSifra());
            st.setString(8, client.getAccount());
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            // Errors are only printed, so a caller cannot tell whether the client was stored.
            e.printStackTrace();
        }
    }

    public Client searchSifraClient(String sifra) {
        // Placeholder returned unchanged when no row matches, so a miss shows up as empty strings
        // and ddv false, not null.
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            // If several rows share the code, each one overwrites the fields and the last row read
            // wins.
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Returns every client ordered by the sifra column; an empty table or a failed query yields an
     * empty list.
     */
    public ArrayList<Client> getClients() {
        ArrayList<Client> list = new ArrayList<>();
        String sort = "select * from CLIENT order by sifra";
        try {
            rs = st.executeQuery(sort);
            while (rs.next()) {
                // A fresh object per row keeps list entries independent of one another.
                Client client = new Client("", "", "", "", "", "", false, "");

                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));

                list.add(client);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateClient(Client oldClient, Client newClient) {
        // The row is found by the old EDB and every column, EDB included, is replaced, so this can
        // change a client's EDB; all rows with that old EDB receive the same values.
        String query = "UPDATE CLIENT SET edb = ?, name = ?, address = ?, postal = ?, city = ?, ddv = ?, sifra = ?,"
                + " account = ? WHERE edb = ?";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, newClient.getEdb());
            st.setString(2, newClient.getName());
            st.setString(3, newClient.getAddress());
            st.setString(4, newClient.getPostal());
            st.setString(5, newClient.getCity());
            st.setBoolean(6, newClient.isDdvObvrznik());
            st.setString(7, newClient.getSifra());
            st.setString(8, newClient.getAccount());
            st.setString(9, oldClient.getEdb());

            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion is keyed by sifra, not EDB, so every client sharing that code is removed.
     */
    public void deleteClient(Client client) {
        String query = "delete from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, client.getSifra());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as the sifra lookups but matched on edb; with no match the empty placeholder is
     * returned.
     */
    public Client getClientByEDB(String edb) {
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where edb = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, edb);
            rs = ps.executeQuery();
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Runs the same query and mapping as searchSifraClient, so both give the same result for the
     * same code.
     */
    public Client getClientBySifra(String sifra) {
        Client client = new Client("", "", "", "", "", "", false, "");
        String sort = "select * from CLIENT where sifra = ?";
        try (PreparedStatement ps = con.prepareStatement(sort)) {
            ps.setString(1, sifra);
            rs = ps.executeQuery();
            while (rs.next()) {
                client.setSifra(rs.getString("sifra"));
                client.setEdb(rs.getString("edb"));
                client.setName(rs.getString("name"));
                client.setAddress(rs.getString("address"));
                client.setPostal(rs.getString("postal"));
                client.setCity(rs.getString("city"));
                client.setDdvObvrznik(rs.getBoolean("ddv"));
                client.setAccount(rs.getString("account"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Builds the next client code from the highest numeric code, keeping its width; exceptions
     * propagate to the caller.
     */
    public String getNextSifra() throws SQLException {
        String maxSifra = null;

        // The subquery finds the largest code compared as an integer and the outer query returns
        // its text, so padding such as "007" is kept; if several codes have that value, for
        // example "7" and "007", the first row returned sets the width.
        String query = "SELECT sifra FROM CLIENT " +
                "WHERE CAST(sifra AS INTEGER) = ( " +
                " SELECT MAX(CAST(sifra AS INTEGER)) FROM CLIENT)";
        rs = st.executeQuery(query);
        if (rs.next()) {
            maxSifra = rs.getString("sifra");
        }

        // An empty table makes MAX null, the equality matches nothing, and numbering starts at
        // "1".
        if (maxSifra == null) {
            return "1";
        }

        int length = maxSifra.length();

        int numericValue = Integer.parseInt(maxSifra);

        int nextNumber = numericValue + 1;

        // keeps the leading zeros of the current highest code
        return String.format("%0" + length + "d", nextNumber);
    }
    //endregion

    //region LOYALTY

    public LoyaltyUser getLoyalUser(String barcode) {
        // Defaults returned when no card matches; check is set true only when a row is found, so
        // callers can test it to tell a hit from a miss.
        LoyaltyUser lUser = new LoyaltyUser(0, "", "", 0.0);
        String query = "select * from LOYALTY where barcode = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, barcode);
            rs = ps.executeQuery();
            while (rs.next()) {
                lUser.setId(rs.getInt("id"));
                lUser.setBarcode(rs.getString("barcode"));
                lUser.setName(rs.getString("name"));
                lUser.setPoints(rs.getInt("points"));
                lUser.setCheck(true);
            }
            return lUser;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the largest id plus one; on an empty table MAX is null, getInt reads it as 0, and
     * the result is 1.
     */
    public int incrementLoyaltyUserId() {
        int id = 0;
        String query = "select max(id) as maxId from LOYALTY";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                id = rs.getInt("maxId");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id + 1;
    }

    /**
     * The id of the passed user is ignored and replaced by max id plus one, and payment always
     * starts as false.
     */
    public void insertLoyaltyUser(LoyaltyUser user) {
        String query = "insert into LOYALTY(id, barcode, name, points, payment) values(?,?,?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            // incrementLoyaltyUserId runs on st while this prepared statement is open; the two
            // statements are separate objects, so its query does not disturb this insert.
            st.setInt(1, incrementLoyaltyUserId());
            st.setString(2, user.getBarcode());
            st.setString(3, user.getName());
            st.setDouble(4, user.getPoints());
            st.setBoolean(5, false);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLoyaltyPoints(LoyaltyUser user, double points) {
        // The new total is computed from the points held in the object, not from the stored value;
        // with user points 10 and points 5.0 the SQL reads "points = 10 + 5.0", storing 15
        // whatever the row held before.
        String query = "update LOYALTY set points =  " + user.getPoints() + " + " + points + " where id = " + user.getId();
        try {
            st.executeUpdate(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by barcode and overwrites name and points; the id is not touched.
     */
    public void updateLoyaltyUser(LoyaltyUser user) {
        String query = "update LOYALTY set name = ?, points = ? where barcode = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, user.getName());
            ps.setDouble(2, user.getPoints());
            ps.setString(3, user.getBarcode());
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region CURRENCY AND LANGUAGE CODES
    public String getCurrency() {
        // Returns "" when no currency is selected; if several rows are selected, the last one read
        // wins.
        String symbol = "";
        String query = "select symbol from CURRENCY where selected = true";
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                symbol = rs.getString("symbol");
            }
            return symbol;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs select first and then deselects every other id; for an id that does not exist the
     * second update clears every row and nothing is left selected.
     */
    public void setCurrency(int id) {
        String querySelect = "update CURRENCY set selected = true where currencyId = " + id;
        String queryDeselect = "update CURRENCY set selected = false where currencyId != " + id;
        try {
            st.executeUpdate(querySelect);
            st.executeUpdate(queryDeselect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no language row is selected; with several selected, the last code read wins.
     */
    public int getSelectedLanguage() throws SQLException {
        int selectedLanguage = 0;
        String query = "select code from JAZIK where selected = true";
        rs = st.executeQuery(query);

        while (rs.next()) {
            selectedLanguage = rs.getInt("code");
        }

        return selectedLanguage;
    }

    /**
     * Same two-step select and deselect as setCurrency, so after it runs at most the given code
     * stays selected.
     */
    public void selectLanguage(int languageCode) {
        String querySelect = "update JAZIK set selected = true where code = " + languageCode;
        String queryDeselect = "update JAZIK set selected = false where code != " + languageCode;
        try {
            st.executeUpdate(querySelect);
            st.executeUpdate(queryDeselect);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region CATEGORY
    public ArrayList<String> getKategorii() {
        ArrayList<String> list = new ArrayList<>();
        String query = "select ime from KATEGORII";
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                String s = rs.getString("ime");
                // Names are trimmed, so padding stored in the column does not reach the list.
                list.add(s.trim());
            }
            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * SQL errors, such as a constraint violation on a duplicate name, reach the caller because
     * this method does not catch them.
     */
    public void insertKategorija(String ime) throws SQLException {
        String query = "insert into KATEGORII(ime) values (?) ";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, ime);
            ps.execute();
        }
    }

    /**
     * Renames every row whose name equals oldName exactly; no match updates nothing and raises no
     * error.
     */
    public void updateKategorija(String name, String oldName) throws SQLException {
        String query = "update KATEGORII set ime = ? where ime = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, name);
            ps.setString(2, oldName);
            ps.executeUpdate();
        }
    }
    //endregion

    //region MODULI
    public void updateModule(int i) {
        // selectModule runs while the SQL string is being built, before the update executes, so
        // the WHERE clause holds the currently stored module id.
        String query = "update MODULE set moduleId = " + i + " where moduleId = " + selectModule();
        try {
            embeddedStatement.executeUpdate(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row and keeps the last moduleId; an empty table or a failure returns 0.
     */
    public int selectModule() {
        int module = 0;
        String query = "select moduleId from MODULE";
        try {
            embeddedResultSet = embeddedStatement.executeQuery(query);
            while (embeddedResultSet.next()) {
                module = embeddedResultSet.getInt("moduleId");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return module;
    }

    public ArrayList<Boolean> selectSubModules() {

        // Each row adds seven flags in column order, so one row gives indices 0 to 6 and every
        // extra row appends seven more.
        ArrayList<Boolean> subModules = new ArrayList<>();

        String query = "select * from SUBMODULES";

        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                subModules.add(rs.getBoolean("submodule1"));
                subModules.add(rs.getBoolean("submodule2"));
                subModules.add(rs.getBoolean("submodule3"));
                subModules.add(rs.getBoolean("submodule4"));
                subModules.add(rs.getBoolean("submodule5"));
                subModules.add(rs.getBoolean("submodule6"));
                subModules.add(rs.getBoolean("submodule7"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subModules;
    }

    public void updateSubModules(ArrayList<Boolean> list) {
        // No WHERE clause, so every SUBMODULES row receives the same seven flags.
        String updateData = "update SUBMODULES set submodule1=?, submodule2=?, submodule3=?, submodule4=?, submodule5=?, submodule6=?, submodule7=?";
        try {
            PreparedStatement st = con.prepareStatement(updateData);
            // The list needs at least seven entries; index 0 maps to submodule1 and index 6 to
            // submodule7, the same order selectSubModules produces.
            st.setBoolean(1, list.get(0));
            st.setBoolean(2, list.get(1));
            st.setBoolean(3, list.get(2));
            st.setBoolean(4, list.get(3));
            st.setBoolean(5, list.get(4));
            st.setBoolean(6, list.get(5));
            st.setBoolean(7, list.get(6));

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region TRIAL

    public void insertTrialDate(int date, boolean check, boolean verified) {
        // Overwrites all TRIAL rows with the given values; despite the method name it adds no row,
        // so on an empty table nothing is stored.
        String query = "update TRIAL set trialEndDate = (" + date + "), pass = " + check + ", verified = " + verified;
        try {
            st.execute(query);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Returns the largest trialEndDate; an empty table gives a null MAX, which getInt reads as 0.
     */
    public int getTrialDate() {
        int date = 0;
        String query = "select max(trialEndDate) as maxDate from TRIAL";
        try {
            rs = st.executeQuery(query);

            while (rs.next()) {
                date = rs.getInt("maxDate");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads only the first TRIAL row; with no rows the result is false.
     */
    public boolean checkTrial() {
        boolean check = false;
        String query = "select pass from TRIAL";
        try {
            rs = st.executeQuery(query);

            if (rs.next())
                check = rs.getBoolean("pass");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Same single-row read as checkTrial for the verified column, and the value is also printed to
     * standard output.
     */
    public boolean checkVerification() {
        boolean check = false;
        String query = "select verified from TRIAL";
        try {
            rs = st.executeQuery(query);

            if (rs.next())
                check = rs.getBoolean("verified");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println("Verification:" + check);
        return check;
    }

    // Dali ima kartici za godina ("00")
    public boolean checkPocetenPopisZaGodina(int godina) {
        // Dates are stored as yyyymmdd integers, so year Y gives the range Y*10000+101 to
        // Y*10000+1231, covering every day of that year.
        int start = godina * 10000 + 101;  // 1 Jan
        int end = godina * 10000 + 1231;   // 31 Dec
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT COUNT(*) FROM KARTICA " +
                        "WHERE tipDokument = '00' AND dateVnes BETWEEN ? AND ?"
        )) {
            ps.setInt(1, start);
            ps.setInt(2, end);
            // This local rs hides the shared field, so this query leaves the shared cursor alone.
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // True when at least one row with document type '00' falls in the range; a failure
                // or no result gives false.
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Nabavna cena
    public Map<String, Double> getAvgPricesForYear(int year) {
        // Maps sifraArt to a weighted average price taken from rows of type 'n' in the given year;
        // articles with no such rows are absent.
        Map<String, Double> map = new HashMap<>();

        int start = year * 10000 + 101;
        int end = year * 10000 + 1231;

        try (PreparedStatement ps = con.prepareStatement(
                "SELECT sifraArt, SUM(totalCena)/SUM(kolicina) AS avgPrice " +
                        "FROM KARTICA " +
                        "WHERE tipDokument = 'n' " +
                        "AND dateVnes BETWEEN ? AND ? " +
                        "GROUP BY sifraArt"
        )) {

            ps.setInt(1, start);
            ps.setInt(2, end);

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                map.put(rs.getString("sifraArt"), rs.getDouble("avgPrice"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return map;
    }

    // Metoda za kalkulacija nabavna vrednost
    public double calculateTotalPurchaseValue(List<Kartica> list, int year) {
        // Runs the average-price query once per call and looks each entry up in the resulting map.
        Map<String, Double> avgMap = getAvgPricesForYear(year);
        return list.stream().mapToDouble(k -> {
            // Each entry contributes average price times its quantity, so with an average of 13.33
            // and quantity 3 it adds about 40; articles with no purchases that year add 0.
            double avg = avgMap.getOrDefault(k.getSifraArt(), 0.0); // ako nema n → 0
            return avg * k.getKolicina();
        }).sum();
    }

    // Sledno broj na dokument

    public int getNextDocNumberForYear(int year) throws SQLException {
        // The lower bound is year*10000, which is below every real day of the year, and the upper
        // bound is year*10000+1231; a row counts if either its entry date or its production date
        // falls in the year.
        String sql = "SELECT brojDok FROM KARTICA WHERE ((dateVnes BETWEEN ? * 10000 AND (? * 10000 + 1231)) " +
                "   OR (dateProd BETWEEN ? * 10000 AND (? * 10000 + 1231)))";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, year); // za god od 1-ni od dateVnes
            ps.setInt(2, year); // za god od poslednit od dateVnes
            ps.setInt(3, year); // za god od 1-ni od dateProd
            ps.setInt(4, year); // za god od poslednit od dateProd

            ResultSet rs = ps.executeQuery();
            int maxNum = 0;
            while(rs.next()) {
                String brojDok = rs.getString("brojDok");
                // Null values are skipped, and whitespace is trimmed before parsing so padded
                // numbers still count.
                if (brojDok != null) {
                    brojDok = brojDok.trim();
                    try {
                        int num = Integer.parseInt(brojDok);
                        if (num > maxNum) maxNum = num;
                    } catch (NumberFormatException ignored) {
                        // non-numeric document numbers are skipped
                    }
                }
            }
            // The largest numeric document number found plus one; a year with no numeric numbers
            // starts at 1.
            return maxNum + 1;
        }
    }

    // Sledno broj na faktura
    public int getNextFakturaNumberForYear(int year) throws SQLException {
        // Same year filter on either date as getNextDocNumberForYear, but the numbers are read
        // from the fakturaBr column of KARTICA.
        String sql = "SELECT fakturaBr FROM KARTICA WHERE ((dateVnes BETWEEN ? * 10000 AND (? * 10000 + 1231)) " +
                "   OR (dateProd BETWEEN ? * 10000 AND (? * 10000 + 1231)))";
        try (PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setInt(1, year); // za god od 1-ni od dateVnes
            ps.setInt(2, year); // za god od poslednit od dateVnes
            ps.setInt(3, year); // za god od 1-ni od dateProd
            ps.setInt(4, year); // za god od poslednit od dateProd

            ResultSet rs = ps.executeQuery();
            int maxNum = 0;
            while(rs.next()) {
                String fakturaBr = rs.getString("fakturaBr");
                if (fakturaBr != null) {
                    fakturaBr = fakturaBr.trim();
                    try {
                        int num = Integer.parseInt(fakturaBr);
                        if (num > maxNum) maxNum = num;
                    } catch (NumberFormatException ignored) {
                        // non-numeric invoice numbers are skipped
                    }
                }
            }
            // Non-numeric and null invoice numbers are ignored, so the result is the largest
            // numeric value plus one, or 1 if there is none.
            return maxNum + 1;
        }
    }
    //endregion
}
