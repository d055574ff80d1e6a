package sample.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javafx.scene.control.Alert;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import sample.Objects.User;

public class DBConnect {
    public static Connection con;
    public static Connection localConnect;
    private Statement st,embeddedStatement;
    private ResultSet rs,embeddedResultSet;
    public static boolean server;
    
    
    public void deleteFromSmetkaMesara(String name, double kolicina, int redenBr){
        String query = "delete from SMETKA where name = ? and kolicina = ? and redenBr = ?";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, name);
            ps.setDouble(2, kolicina);
            ps.setInt(3, redenBr);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void labelTable(String label, String sector, int id){
        String query = "update SMETKA set client = ? where sector = ? and masaId = ? and storno = false";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,label);
            st.setString(2,sector);
            st.setInt(3,id);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void transferTable(String newSector, int br, String sector, int id, int redenBr, double total){
        String query = "update SMETKA set masaId = ?, sector = ?, redenBr = ?, popust = ?, total = ? where masaId = ? and sector = ? and redenBr = ? and storno != 's'";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setInt(1,br);
            st.setString(2,newSector);
            st.setInt(3,checkMaxBrSmetka(newSector,br));
            st.setInt(4,getPopust(newSector, br));
            st.setDouble(5, total);
            st.setInt(6, id);
            st.setString(7, sector);
            st.setInt(8, redenBr);
            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public int getTotal(String sector, int id) {
        String query = "SELECT cena, kolicina FROM SMETKA WHERE sector = ? AND masaId = ? AND storno = false";
        int total = 0;
        int popust = getPopust(sector, id);
        float coefficient = 1 - (float) popust / 100;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    double cena = rs.getDouble("cena");
                    double kolicina = rs.getDouble("kolicina");
                    total += (int) Math.round(cena * kolicina);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return Math.round((float) total * coefficient);
    }

    public int getTotalNoDiscount(String sector, int id) {
        String query = "SELECT cena, kolicina FROM SMETKA WHERE sector = ? AND masaId = ? AND storno = false";
        int total = 0;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, sector);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    double cena = rs.getDouble("cena");
                    double kolicina = rs.getDouble("kolicina");
                    total += (int) Math.round(cena * kolicina);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return total;
    }

    public int getTotalRetail() {
        String query = "select * from SMETKA";
        int total = 0;
        try {
            rs = st.executeQuery(query);
            while(rs.next()){
                double popust = rs.getDouble("popust");
                float percentage = 1.0F - (float) popust / 100.0F;
                double cena = rs.getDouble("cena") * rs.getDouble("kolicina") * percentage;
                total = (int)Math.round(total + cena);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return total;
    }

    public String getClient(String sector, int id) {

        String query = "select client from SMETKA where sector = ? and masaId = ? and client is not null and storno = false";

        String client = "";
        try {
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, sector);
            ps.setInt(2, id);
            rs = ps.executeQuery();
            while (rs.next()) {
                client = rs.getString("client");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return client;
    }

    public void setGenrealPopust(int popust) throws SQLException {
        String query = "alter table SMETKA alter column popust DEFAULT " + 10;
        st.execute(query);
    }

    public void createUser(User user){
        String query = "insert into USERDATA(username, password, prioritet) values (?,?,?)";
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,user.name);
            st.setString(2,user.pass);
            st.setInt(3,user.prioritet);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
            Alert al = new Alert(Alert.AlertType.ERROR);
            al.setTitle("Погрешна операција!");
            al.setHeaderText("Изберете друга лозинка!");
            al.showAndWait();
        }

    }

    public boolean checkCredentials(String pass) {
        try {
            String query = "select * from USERDATA where password = ?";
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, pass);
            rs = ps.executeQuery();
            while (rs.next()) {
                if(rs.getString("password").equals(pass)){
                    return  true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    public User getUserdata(String pass){
        User user = new User(0,"",0,null);
        try {
            String query = "select * from USERDATA where password = ?";
            PreparedStatement ps = st.getConnection().prepareStatement(query);
            ps.setString(1, pass);
            rs = ps.executeQuery();
            while (rs.next()) {
                user.setId(rs.getInt("id"));
                user.name = rs.getString("username");
                user.prioritet = rs.getInt("prioritet");
                user.pass = rs.getString("password");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }
    public ArrayList<User> getUserDataList(int prioritet){
        ArrayList<User> list = new ArrayList<>();
        String query = "select * from USERDATA where prioritet <= " + prioritet;
        try {
            rs = st.executeQuery(query);
            while (rs.next()) {
                User user = new User(0,"",0,null);
                user.setId(rs.getInt("id"));
                user.setNaziv(rs.getString("username"));
                user.setPrio(rs.getInt("prioritet"));
                list.add(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateUser(User user){
        System.out.println(user.getId());

        String query = "update USERDATA set username = ?, prioritet = ? where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,user.name);
            st.setInt(2,user.prioritet);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updatePassword(User user, String newPass){
        String query = "update USERDATA set password = ? where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1,newPass);

            st.addBatch();
            st.executeBatch();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteUser(User user){
        String query = "delete from USERDATA where id = " + user.getId();
        try {
            PreparedStatement st = con.prepareStatement(query);
            st.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setFiscal(String id) throws SQLException {
        String query = "update FISCAL set sifra = ? where potvrda is not null";
        try {
            if (!server){
                PreparedStatement embeddedStatement = localConnect.prepareStatement(query);
                embeddedStatement.setString(1,id);
                embeddedStatement.addBatch();
                embeddedStatement.executeBatch();
            }else {
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1,id);
                st.addBatch();
                st.executeBatch();
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    public String checkFiscal() throws SQLException {
        String id = "";
        String query = "select * from FISCAL";

        try {
            if (!server){
                embeddedResultSet = embeddedStatement.executeQuery(query);
                while(embeddedResultSet.next()){
                    id = embeddedResultSet.getString("sifra");
                }
            }else{
                rs = st.executeQuery(query);
                while(rs.next()){
                    id = rs.getString("sifra");
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return id;
    }
    public void importArtikliList(File file) throws SQLException, IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            String everything = sb.toString();
            String[] sections = everything.split(";");
            for (String s : sections) {
                System.out.println(s);
                st.executeUpdate(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void exportArtikli(){
        String query = "select * from ARTIKLI";

        try {
            PrintWriter fw = new PrintWriter("Artikli.txt");
            String create = "CREATE TABLE ARTIKLI(SIFRA Character(6) unique, TARIFA Character(4), NAZIV Character(100), PRODCENA11 double, MERKA Character(10), MKPRODUCT boolean, KATEGORIJA varchar(50), BARCODE varchar(13), PUNKT varchar(1), EDCENA double, TOTALCENA double, EDCENADDV double, TOTALCENADDV double, TARIFA_N varchar(4), SUROVINA boolean default false, NABCENA double);";
            fw.println(create);
            rs = st.executeQuery(query);

            while (rs.next()){

                fw.println("INSERT INTO ARTIKLI VALUES('','','',"
                        + 0 + ","
                        + "'',"
                        + rs.getBoolean("MKPRODUCT") + ","
                        + "'',"
                        + "'" + rs.getString("BARCODE").trim() + "',"
                        +  "'',"
                        + 0 + ","
                        + 0 + ","
                        + 0 + ","
                        + 0 + ","
                        + "'',"
                        + false + ","
                        + 0 + ");");
            }
            fw.close();

        } catch (IOException | SQLException e) {
            e.printStackTrace();
        }
    }

    public void markerSmetka(String sifra, String sector, int id, int date, int markerIndex){
        String query = "UPDATE SMETKA SET marker = ?, markerBr = ? WHERE sifra = ? AND sector = ? AND masaId = ? AND (storno = false OR storno IS NULL) AND date = ? AND (marker IS NULL OR marker = '')";

        try (PreparedStatement st = con.prepareStatement(query)) {
            st.setString(1, "m");
            st.setInt(2, markerIndex);
            st.setString(3, sifra);
            st.setString(4, sector);
            st.setInt(5, id);
            st.setInt(6, date);

            // Execute the update directly
            st.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void sqlCommand(String query){
        PreparedStatement st;
        try {
            st = con.prepareStatement(query);
            st.execute();
            Alert al = new Alert(Alert.AlertType.INFORMATION);
            al.setHeaderText("Честито!");
            al.setContentText("Успешна команда");
            al.showAndWait();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }
    public void garbageCollector(){
        boolean gotSQLExc = false;
        try {
            con.close();
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException se) {
            // Derby reports a successful shutdown with SQL state XJ015
            if (se.getSQLState().equals("XJ015")) {
                gotSQLExc = true;
            }
        }

        if (!gotSQLExc) {
            System.out.println("Database did not shut down normally");
        } else {
            System.out.println("Database shut down normally");
        }
        System.gc();
    }
    public static void importToArtikli(File file){
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            XSSFWorkbook workbook = new XSSFWorkbook(fis);
            XSSFSheet sheetAt = workbook.getSheetAt(0);

            PreparedStatement ps = con.prepareStatement("INSERT INTO ARTIKLI (NAME, PRODCENA11, BARCODE) VALUES (?, ?, ?)");

            // Start from row 2 (skip headers in rows 0 and 1)
            for(int i = 2; i <= sheetAt.getLastRowNum(); i++){
                Row row = sheetAt.getRow(i);
                if (row == null) continue;

                // Get cells - columns are: 0: NAME, 1: PRICE, 3: BARCODE
                Cell nameCell = row.getCell(0);
                Cell priceCell = row.getCell(1);
                Cell barcodeCell = row.getCell(3);

                // Check if cells exist
                if (nameCell != null && priceCell != null && barcodeCell != null) {
                    String name = nameCell.getStringCellValue().trim();
                    double price = priceCell.getNumericCellValue();
                    String barcode = barcodeCell.getStringCellValue().trim();

                    // Add to batch instead of immediate update
                    ps.setString(1, name);
                    ps.setDouble(2, price);
                    ps.setString(3, barcode);
                    ps.addBatch();
                }
            }

            // Execute all insertions at once
            ps.executeBatch();
            ps.close();

            System.out.println("Import complete!");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void checkDuplicateBarcodes() {
        String sql = "SELECT BARCODE, COUNT(*) AS cnt " +
                "FROM ARTIKLI " +
                "WHERE BARCODE IS NOT NULL AND BARCODE <> '' " +
                "GROUP BY BARCODE " +
                "HAVING COUNT(*) > 1";

        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(sql)) {

            while (rs.next()) {
                String barcode = rs.getString("BARCODE");
                int count = rs.getInt("cnt");
                System.out.println("Duplicate barcode: " + barcode + " appears " + count + " times");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void testTimestamp() throws SQLException {
        String query = "select date from CENOVNIK_NEW";
        rs = st.executeQuery(query);
        while(rs.next()){
            System.out.println(rs.getString("date"));
        }
    }
    
}
