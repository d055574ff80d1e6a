/*
 * Turns a list of sold items into a receipt in one of several device formats, writes it to a
 * command file in the working directory and starts an external program to print it; the selector
 * string from Main.con.checkFiscal picks the format. printReceiptArt and printReceiptArtMesara
 * then record each item, with its norm components, as Kartica rows under one bill number, but only
 * when writing and launching did not throw an IOException. Other helpers lay out JavaFX labels and
 * send them to a Printer as invoices or per-point order tickets, record an advance payment, and
 * read a device result file. Item lines share Main.etq, a static prefix that most formats toggle
 * between two values per item, so its value carries over from one call to the next. Each command
 * file has a fixed name and is truncated on every call, and each writer is closed before the
 * program that reads the file is started.
 */
package sample.Interfaces;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import sample.Controller;
import sample.Main;
import sample.Objects.Artikli;
import sample.Objects.Kartica;
import sample.Objects.Normativ;
import sample.Objects.OrgEd;
import sample.SmetkaControl;

/**
 * Holds only static members and no instance state; from outside, its methods are called through
 * the interface name. Its fields are implicitly public, static and final, so each formatter object
 * is created once and shared by every caller.
 */
public interface Receipt {


    /**
     * Parses the text of Main.den.date with the year, month, day pattern. SimpleDateFormat objects
     * keep mutable state, so this shared instance can serve only one thread at a time.
     */
    DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Turns the parsed date back into day.month.year text for the date labels on invoices and
     * order tickets; it has the same one-thread limit as fmt.
     */
    static DateFormat normalFmt = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * The receipt-recording loops round quantities with this df before parsing them back with
     * Double.valueOf. The pattern "#.00" keeps two decimals and always writes '.' as the decimal
     * separator, so the text is "2.50" whatever the default locale. Loops that declare their own
     * df shadow this one inside those loops only.
     */
    static DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * Sends the items of a bill whose Kartica rows already carry a bill number to the device
     * again, in the layout of the selected case, and records nothing. sector and id are read only
     * in cases "5" and "6", where Main.con.getPopust supplies one discount for every line. An
     * IOException is printed and swallowed, so the caller is not told whether the file was
     * written; SQLException from the database calls passes out. Only case "6" waits for the device
     * program; the other cases return while it may still be running.
     */
    static void printFakturaToFiscal(ArrayList<Kartica> list, boolean cardBox, String sector, int id) throws SQLException {
        // nab carries the printed bill's number, from its first line. The archive copies in
        // cases "4" and "5" take their name from it.
        Kartica nab=new Kartica(0,"0","","",0.0,"",0, 0, 0.0,"",
                0,"",0.0,0,"","",0.0, 0.0,"","",0,
                false,0.0,0.0,0.0,0.0,"",0.0
                ,0.0,0.0,"",
                0.0);
        // With an empty list nab keeps the bill number the constructor gave it, and each case
        // still writes its header and closing lines with no item lines between them.
        if (!list.isEmpty()) nab.setSmetkaBr(list.get(0).getSmetkaBr());
        // The selector decides the whole file layout below. Values "1" to "8" each have a case;
        // any other value matches none, so nothing is written or started and the method simply
        // returns.
        String fiscalId=Main.con.checkFiscal();
        // A relative path, so the file lands in the process's working directory. Cases "2", "6"
        // and "7" write through this Path, while cases "1", "4" and "8" open the same name through
        // their own stream or File objects.
        Path path=Paths.get("PF500.in");
        switch (fiscalId){

            // Tab-separated layout: a header line, one line per item, a payment line with the
            // payment code right after "&5", and a closing "%8". The writer encodes with cp1251, a
            // single-byte charset, so Cyrillic characters take one byte each in the file.
            case "1": { //fiskalen

                String newLine4 = System.getProperty("line.separator");

                try {

                    // FileOutputStream truncates an existing PF500.in, so nothing from an earlier
                    // bill survives; the stream stays open for the whole loop and is closed only
                    // after the closing line.
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("PF500.in"),"cp1251"));
                    String line1 = "$01\t1\t\t0\t";
                    out.write(line1);
                    out.write(newLine4);
                    String tarifa = null;
                    String mkProduct="0";

                    // Each Kartica gives one line. mkProduct is set again for every item, so the
                    // flag of one item never carries into the next.
                    for (Kartica art : list) {
                        if (art.isMkProduct()){
                            mkProduct="1";
                        }
                        else{
                            mkProduct="0";
                        }
                        // Main.etq alternates per item: a single space becomes "#", and any other
                        // value becomes a space. Starting from "#", three items get the prefixes "
                        // ", "#" and " ", and Main.etq is left at " " for the next call.
                        switch (Main.etq) {
                            case " ":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = " ";
                                break;
                        }
                        // tarifa is declared before the loop, so a code outside these four keeps
                        // the previous item's digit; if the first item has such a code, the text
                        // "null" is written in its place.
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "1";
                                break;
                            }
                            case "0701": {
                                tarifa = "2";
                                break;
                            }
                            case "0601": {
                                tarifa = "3";
                                break;
                            }
                            case "0501": {
                                tarifa = "4";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // The quantity is Java's default double text rather than a fixed number of
                        // decimals: 2.0 is written as "2.0" and 0.25 as "0.25".
                        String kolicina = String.valueOf(art.getKolicinaProd());
                        String line2 = "";
                        // Both branches emit seven tab characters, so the field count stays the
                        // same: with a discount the two fields after mkProduct hold "2" and the
                        // item's own popust, and without one they are empty. For example price
                        // 60.0, quantity 2.0 and a non-mk item give "60.0\t2.0\t0\t" followed by
                        // "2", a tab, the discount and a tab.
                        if (art.getPopust() > 0) {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+"2"+'\t'+art.getPopust()+'\t';
                        }
                        else {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+'\t'+'\t';

                        }
                        out.write(line2);
                        out.write(newLine4);
                    }
                    // The payment code is "0", or "1" when cardBox is set; it is written directly
                    // after "&5" and followed by two tabs.
                    String paymentMethod = "0";
                    if (cardBox) {
                        paymentMethod = "1";
                    }
                    out.write("&5" + paymentMethod + '\t' + '\t');
                    out.write(newLine4);

                    // replaceAll removes whitespace, and "%8" has none, so exactly "%8" is
                    // written; no line separator follows it, so the file ends on that text.
                    out.write("%8".replaceAll("\\s",""));

                    // Closing flushes the buffered writer, so the whole file is on disk before the
                    // program is launched; launching first could let the program read a partial
                    // file.
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));

                    isr.close();
                    // exec starts the program and returns at once without waiting or reading an
                    // exit code, so this case never learns whether the device printed, and a
                    // second call can rewrite the file while the program still runs.
                    Runtime.getRuntime().exec("FISCAL32.exe");




                } catch (IOException e1) {
                    // The stack trace goes to standard error and control falls through to break;
                    // the caller gets no sign of the failure.
                    e1.printStackTrace();
                }
                break;
            }
            // Comma-and-asterisk layout: after the header, each item line holds the prefix, "1",
            // the name, a tab, "@" for mkProduct items, a Cyrillic tarifa letter, the price, "*"
            // and the quantity, plus ",-" and the discount when there is one. For example prefix
            // "#", a non-mk item "Tea" at 0801, price 60.0 and quantity 2 give
            // "#1Tea\tА60.0*2.000".
            case "2": {
                String newLine = System.getProperty("line.separator");

                try {

                    // Files.newOutputStream with no options creates the file or truncates it, the
                    // same effect as the FileOutputStream used in case "1".
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));
                    String line1 = " 01,0000,1";
                    out.write(line1);
                    out.write(newLine);
                    String tarifa = null;


                    for (Kartica art : list) {
                        String mkProduct;
                        if (art.isMkProduct()) {
                            mkProduct = "@";
                        } else {
                            mkProduct = "";
                        }
                        // Here the prefix alternates between "$" and "#": "$" becomes "#", and any
                        // other value, including the " " left by case "1" or the "@" left by case
                        // "3", becomes "$".
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // tarifa lives outside the loop here as well, so an unknown code repeats
                        // the previous item's letter, and "null" appears only when the first item
                        // has one.
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // Three fixed decimals with '.' as separator whatever the locale: 2
                        // becomes "2.000" and 1.25 becomes "1.250". The "0.000" pattern has no
                        // grouping, so the space set as grouping separator never appears.
                        String kolicina = df.format(art.getKolicinaProd());
                        String line2 = "";
                        if (art.getPopust() > 0) {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + kolicina + ",-" + art.getPopust();
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + kolicina;
                        }
                        out.write(line2);
                        out.write(newLine);
                    }
                    // The payment letter is "P", or "D" when cardBox is set; it follows "&5" and a
                    // tab, so a card payment writes "&5\tD".
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }
                    out.write("&5\t" + paymentMethod);
                    out.write(newLine);
                    out.write("%8".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("PF500.in"));

                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");


                } catch (IOException e1) {
                    e1.printStackTrace();
                }


                break;
            }

            // Semicolon layout written to Razvigorec.txt: "#F" opens the file, each item becomes
            // prefix, name, tarifa letter, quantity and whole-number price separated by
            // semicolons, and "#G" closes it. No discount and no payment method appear in this
            // layout.
            case "3": { //razvigorec

                String line1="#F";
                String newLine2 = System.getProperty("line.separator");


                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("Razvigorec.txt"),"Cp1251"));
                    out.write(line1);
                    out.write(newLine2);
                    String tarifa = null;


                    for (Kartica art : list) {
                        // The prefix is set to "@" for every item rather than toggled, so after
                        // this case Main.etq stays "@", and the next toggling case starts from its
                        // default branch.
                        Main.etq = "@";
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        System.out.println(tarifa);
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // As in case "1", the quantity keeps Java's default double text, such as
                        // "1.5".
                        String kolicina = String.valueOf(art.getKolicinaProd());
                        String line2 = "";

                        // The (int) cast drops the fraction before ".00" is appended, so a price
                        // of 99.9 is written as "99.00" and 100.0 as "100.00". A name containing
                        // ';' adds an extra field to the line.
                        line2 = Main.etq + art.getName().trim() + ";" + tarifa + ";" + kolicina + ";" + (int) art.getCena() + ".00";

                        out.write(line2);
                        out.write(newLine2);
                    }
                    // The closing marker has no line separator after it, unlike the item lines.
                    out.write("#G");
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(new FileInputStream("Razvigorec.txt"));

                    isr.close();
                    // The semicolon file is closed above, so it is complete when this program
                    // starts; the method does not wait for it.
                    Runtime.getRuntime().exec("Razvigorec.exe");


                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            }

            // Two-line item layout written to PF500.in: the name ends with a bare '\n', and the
            // next line starts with a tab, the tarifa letter, price, "*" and quantity. newLine3 is
            // the platform separator, so on a system using "\r\n" the file mixes both line
            // endings.
            case "4": { //PF500

                // source is both the file written here and the file copied into the daily folder
                // after the program starts.
                File source=new File("PF500.in");
                String newLine3 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source.toPath()),"Cp1251"));
                    String line1 = " 01,0001,1";
                    out.write(line1);
                    out.write(newLine3);
                    String line2="";
                    for (Kartica art : list) {
                        // Declared inside the loop, tarifa starts as null for every item, so a
                        // code outside the four writes "null" rather than the previous item's
                        // letter.
                        String tarifa = null;
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // mkProduct items get the Cyrillic letters А, Б, В, Г, while other items
                        // get the Latin letters A, B, C, D; the pairs look alike but are different
                        // characters and encode to different cp1251 bytes.
                        if (art.isMkProduct()) {
                            switch (art.getTarifa()) {
                                case "0801": {
                                    tarifa = "А";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "Б";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "В";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "Г";
                                    break;
                                }
                            }
                        }
                        else{
                            switch (art.getTarifa()) {
                                case "0801": {
                                    tarifa = "A";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "B";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "C";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "D";
                                    break;
                                }
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        // Price and quantity are Java's default double text, so 60.0 and 2.0
                        // become "60.0*2.0" in the line.
                        String cena = String.valueOf(art.getCena());
                        String kolicina = String.valueOf(art.getKolicinaProd());


                        // The discount is the item's own popust, appended after ",-" only when it
                        // is above zero; zero or a negative value writes no discount.
                        if (art.getPopust() > 0) {
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina + ",-" + art.getPopust();
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina ;
                        }
                        out.write(line2);
                        out.write(newLine3);
                    }
                    // Cash writes "P" and card "C" in this case, unlike the "D" for card used by
                    // cases "2" and "7".
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "C";
                    }
                    out.write("&5" + '\t'+paymentMethod );
                    out.write(newLine3);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source.toPath()));

                    isr.close();
                    // The program is started without waiting and the copy below runs at once; what
                    // gets copied is the command file this method wrote, not any device output.
                    Runtime.getRuntime().exec("DAVID32.exe");
                    // The folder is named after the text of Main.den.date, relative to the working
                    // directory; createDirectories does nothing when the folder exists and throws
                    // an IOException if the name is taken by a plain file.
                    Files.createDirectories(Paths.get(String.valueOf(Main.den.date)));
                    // The copy's name is "00", the bill number and ".in" joined as text, so bill
                    // 57 gives "0057.in" and bill 123 gives "00123.in"; the zeros do not pad to a
                    // fixed width.
                    File dest = new File(Main.den.date+"/00"+nab.getSmetkaBr()+".in");
                    // An IOException from the folder or copy step lands in the same catch as a
                    // write failure and is printed the same way.
                    SmetkaControl.copyFileUsingStream(source,dest);


                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            }

            // Same two-line item shape as case "4", but written to TEMP.txt and started through
            // DAVID32-Novo.exe. The discount on every line is one value from Main.con.getPopust
            // for the given sector and id, not the item's own popust, and every item uses the
            // Cyrillic tarifa letters.
            case "5": {

                File source5=new File("TEMP.txt");
                String newLine5 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source5.toPath()),"Cp1251"));
                    // The header is written exactly as this literal, inner spaces included.
                    String line1 = " 01,0   ,1";
                    out.write(line1);
                    out.write(newLine5);
                    String line2="";
                    String tarifa=null;
                    // Read once before the loop, so every line of the bill carries the same
                    // discount; a value of 0 or below leaves the discount off every line.
                    int popust=Main.con.getPopust(sector,id);
                    for (Kartica art : list) {


                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        // The '\n' appended to the name splits each item over two lines, the
                        // second starting with the tab in line2; trim runs before the '\n' is
                        // added, so the break stays.
                        String name = art.getName().trim()+'\n';

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        String kolicina = String.valueOf(art.getKolicinaProd());

                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina ;
                        }

                        out.write(line2);
                        out.write(newLine5);
                    }
                    float percentage=(float) 1-((float)popust/100);
                    String paymentMethod = "P";
                    if (cardBox) {
                        // Cash writes "P" and card "C", as in case "4".
                        paymentMethod = "C";
                    }
                    out.write("&5" + '\t'+paymentMethod);
                    out.write(newLine5);
                    out.write("%8".replaceAll("\\s",""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source5.toPath()));

                    isr.close();
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");
                    // The archive step matches case "4": the folder named after Main.den.date gets
                    // a copy named "00" plus the bill number plus ".in", here copied from
                    // TEMP.txt.
                    Files.createDirectories(Paths.get(String.valueOf(Main.den.date)));
                    File dest = new File(Main.den.date+"/00"+nab.getSmetkaBr()+".in");
                    SmetkaControl.copyFileUsingStream(source5,dest);


                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            }
            // One-line-at-a-time layout: the file is rewritten with a single line before each run
            // of the program, and every run is awaited, so the program reads each item line, then
            // the payment line, then the closing line as separate files. cardBox is not read in
            // this case.
            case "6": { //David32.exe
                String line1="";
                String line2="";
                try {
                    // This first writer is closed right after the header. The writer opened for
                    // the first item truncates the file again, so the header does not stay on
                    // disk.
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    line1 = " 01,0001,1";
                    out.write(line1);
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();

                    String tarifa=null;
                    // As in case "5", one discount from Main.con.getPopust covers every item line.
                    int popust=Main.con.getPopust(sector,id);
                    for (Kartica art : list) {

                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("0.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        // Price uses two fixed decimals and quantity three, so 60 and 2 become
                        // "60.00*2.000"; both use '.' as separator.
                        String cena = dft.format(art.getCena());
                        String kolicina = df.format(art.getKolicinaProd());
                        // A fresh writer truncates the file for each item, so each run of the
                        // program reads exactly one item line with no line separator after it.
                        out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina + ",-" + popust;
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina;
                        }

                        // The item line is written and the writer is closed, so the data is on
                        // disk when DAVID32.exe reads the file.
                        out.write(line2);
                        out.close();
                        isr = new InputStreamReader(Files.newInputStream(path));

                        isr.close();
                        Process p = Runtime.getRuntime().exec("DAVID32.exe");
                        // waitFor blocks until the program exits, so the next rewrite of the file
                        // cannot happen while the program is still reading it; the exit code is
                        // not checked.
                        p.waitFor();
                    }
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    // "&"+5 concatenates to "&5"; no payment letter follows, so cash and card
                    // bills write the same line.
                    out.write("&"+5);
                    out.close();
                    Process p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                    // The payment writer is closed before this one receives "%8" and is closed
                    // too.
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupt during waitFor is rethrown unchecked, so it leaves the method
                    // instead of being printed like an IOException, and the caller sees a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
                break;
            }

            // Writes the same lines as case "2": the same header, "@" for mkProduct items,
            // Cyrillic tarifa letters, three-decimal quantity and the "P" or "D" payment letter.
            case "7": {

                String line1="";
                String newLine7 = System.getProperty("line.separator");


                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));
                    line1 = " 01,0000,1";
                    out.write(line1);
                    out.write(newLine7);
                    String tarifa = null;
                    String mkProduct="";

                    for (Kartica art : list) {
                        if(art.isMkProduct()){
                            mkProduct="@";
                        }
                        else{
                            mkProduct="";
                        }
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicinaProd());
                        String line2 = "";
                        if (art.getPopust() > 0) {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct+tarifa + art.getCena() + "*" + kolicina + ",-" + art.getPopust();
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct+tarifa + art.getCena() + "*" + kolicina;
                        }
                        out.write(line2);
                        out.write(newLine7);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }
                    out.write("&5" + '\t' + paymentMethod);
                    out.write(newLine7);
                    out.write("%8".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");


                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                break;

            }

            // Like case "4" without the break after the name: the name is cut to 35 characters,
            // every item uses the Cyrillic tarifa letters, and the payment letter is fixed.
            case "8": {

                File source8=new File("PF500.in");
                String newLine8 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source8.toPath()),"Cp1251"));
                    String line1 = " 01,0001,1";
                    out.write(line1);
                    out.write(newLine8);
                    String line2="";
                    for (Kartica art : list) {

                        String tarifa = null;
                        // The same "$" and "#" toggle written with equals: "$" becomes "#",
                        // anything else becomes "$".
                        if (Main.etq.equals(String.valueOf('$'))) {
                            Main.etq = String.valueOf('#');
                        } else {
                            Main.etq = String.valueOf('$');
                        }
                        switch (art.getTarifa()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        // trim runs before the length check, so a 40-character name keeps its
                        // first 35 characters and surrounding spaces do not count toward the
                        // limit.
                        if (name.length() > 35) {
                            name = name.substring(0, 35);
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        String kolicina = String.valueOf(art.getKolicinaProd());


                        if (art.getPopust() > 0) {
                            line2 = Main.etq + "1" + name  + '\t' +tarifa + cena + "*" + kolicina + ",-" + art.getPopust();
                        }
                        else{
                            line2 = Main.etq + "1" + name  + '\t' +tarifa + cena + "*" + kolicina ;
                        }
                        out.write(line2);
                        out.write(newLine8);
                    }
                    // cardBox is not consulted here, so a card payment is also written with "P".
                    String paymentMethod = "P";

                    out.write("&5"  +'\t'+ paymentMethod);
                    out.write(newLine8);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source8.toPath()));

                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");






                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;

            }

        }


    }

    /**
     * Sends the items of a bill to the device in the configured format and then records each item
     * as Kartica rows under the next bill number. printed starts as true and is set to false when
     * writing the file or starting the device program fails; then no rows are recorded and the
     * method returns false.
     */
    static boolean printReceiptArt(ArrayList<Artikli> list, boolean cardBox,double total,int popust) throws SQLException {
        // One Kartica object is filled and inserted for every sold item; each insert reads the
        // object as it is at that moment, so the fields set in the loop below are set again for
        // each item, and fields the loop never sets keep the constructor's values.
        Kartica final_product=new Kartica(0,"0","","",0.0,"",0, 0, 0.0,"",
                0,"",0.0,0,"","",0.0, 0.0,"","",0,
                false,0.0,0.0,0.0,0.0,"",0.0
                ,0.0,0.0,"",
                0.0);
        // Read before printing, so every row inserted by this call, raw-material, semi-finished
        // and final-product alike, carries the same bill number br.
        int br=Main.con.checkMaxBr(Main.den.date);
        // Starts true and is cleared only by an IOException in a case; an InterruptedException
        // leaves the method instead, so no rows are recorded then either.
        boolean printed=true;
        String fiscalId=Main.con.checkFiscal();
        Path path=Paths.get("PF500.in");
        // A selector with no case writes nothing and leaves printed true, so the items are still
        // recorded, with Fiscal set to true on their final rows.
        switch (fiscalId){

            case "1": { //fiskalen

                String newLine4 = System.getProperty("line.separator");

                try {

                    // Same tab layout as in printFakturaToFiscal, but the quantity uses the local
                    // "0.000" format and the discount on every line is the popust parameter, not a
                    // per-item value.
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"cp1251"));
                    String line1 = "$01\t1\t\t0\t";
                    out.write(line1);
                    out.write(newLine4);
                    String tarifa = null;

                    for (Artikli art : list) {
                        String mkProduct;
                        if (art.isMkProduct()){
                            mkProduct="1";
                        }
                        else{
                            mkProduct="0";
                        }
                        // The prefix alternates between " " and "#" as in case "1" of
                        // printFakturaToFiscal, and the value reached here is what the next call
                        // starts from.
                        switch (Main.etq) {
                            case " ":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = " ";
                                break;
                        }
                        // tarifa is declared before the loop, so an unknown code repeats the
                        // previous item's digit, and "null" is written if the first item has one.
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "1";
                                break;
                            }
                            case "0701": {
                                tarifa = "2";
                                break;
                            }
                            case "0601": {
                                tarifa = "3";
                                break;
                            }
                            case "0501": {
                                tarifa = "4";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // For example 1.5 is written as "1.500" and 2 as "2.000".
                        String kolicina = df.format(art.getKolicina());
                        String line2;
                        // With popust above zero every line gets "2" and the discount; at zero or
                        // below every line keeps the two empty fields, with the same tab count
                        // either way.
                        if (popust > 0) {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+"2"+'\t'+popust+'\t';
                        }
                        else {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+'\t'+'\t';

                        }
                        out.write(line2);
                        out.write(newLine4);
                    }
                    String paymentMethod = "0";
                    if (cardBox) {
                        paymentMethod = "1";
                    }
                    out.write("&5" + paymentMethod + '\t' + '\t');
                    out.write(newLine4);

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    // Launched without waiting, so printed stays true once the file is written and
                    // the program starts, whether or not the device then prints.
                    Runtime.getRuntime().exec("FISCAL32.exe");




                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Clearing printed skips the recording block, so a bill whose file could not
                    // be written leaves no Kartica rows.
                    printed=false;
                }
                break;
            }
            case "2": {

                String newLine = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    String line1 =" 01,0000,1";
                    out.write(line1);
                    out.write(newLine);
                    String tarifa=null;


                    for (Artikli art : list) {
                        String mkProduct;
                        if (art.isMkProduct()){
                            mkProduct="@";
                        }
                        else{
                            mkProduct="";
                        }
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicina());
                        String line2;
                        if (popust > 0) {
                            // Unlike printFakturaToFiscal, this case passes the name through
                            // Controller.convertLatinToCyrillic without upper-casing it, and the
                            // discount comes from the popust parameter.
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name)+'\t'+mkProduct+tarifa+art.getCena()+"*"+kolicina+",-"+popust;
                        }
                        else {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name)+'\t'+mkProduct+tarifa+art.getCena()+"*"+kolicina;

                        }
                        out.write(line2);
                        out.write(newLine);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }

                    // The payment line appends total+1 after the letter. For total 250.0 the
                    // line is "&5\tP251.0", which is Java's default double text. Selector "2"
                    // writes "D" instead of "P" for a card.
                    out.write("&5"  +'\t'+ paymentMethod+(total+1));
                    out.write(newLine);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");


                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                }




                break;
            }

            case "3": { //razvigorec

                String line1="#F";
                String newLine2 = System.getProperty("line.separator");


                try {
                    // Razvigorec.txt is opened through a Path here, which truncates it just as the
                    // FileOutputStream does in printFakturaToFiscal.
                    Path path1=Paths.get("Razvigorec.txt");
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path1),"Cp1251"));
                    out.write(line1);
                    out.write(newLine2);
                    String tarifa = null;
                    for (Artikli art : list) {
                        Main.etq = "@";
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // The quantity uses three decimals here, so 1.5 becomes "1.500" on the
                        // semicolon line.
                        String kolicina = df.format(art.getKolicina());
                        // The price is still cut to a whole number before ".00" is added, so 45.7
                        // is written as "45.00".
                        String line2 = Main.etq+art.getName().trim()+";"+tarifa+";"+kolicina+";"+(int)art.getCena()+".00";

                        out.write(line2);
                        out.write(newLine2);
                    }
                    out.write("#G");
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path1));

                    isr.close();
                    // This case waits for the program to exit before recording; the exit code is
                    // not used, so printed stays true whatever the program returns.
                    Process p=Runtime.getRuntime().exec("Razvigorec.exe");
                    p.waitFor();


                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }

            case "4": { //PF500
                File source=new File("PF500.in");
                String newLine3 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source.toPath()),"Cp1251"));
                    String line1 = " 01,0001,1";
                    out.write(line1);
                    out.write(newLine3);
                    String line2="";
                    for (Artikli art : list) {
                        String tarifa=null;
                        // In this case the prefix alternates between "!" and "$": "!" becomes "$",
                        // and any other value becomes "!". If Main.etq is "#" on entry, the first
                        // item gets "!".
                        if (Main.etq.equals("!")) {
                            Main.etq = "$";
                        } else {
                            Main.etq = "!";
                        }
                        if (art.isMkProduct()) {
                            switch (art.getTarifaProdazna()) {
                                case "0801": {
                                    tarifa = "А";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "Б";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "В";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "Г";
                                    break;
                                }
                            }
                        } else {
                            switch (art.getTarifaProdazna()) {
                                case "0801": {
                                    tarifa = "A";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "B";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "C";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "D";
                                    break;
                                }
                            }
                        }

                        String name = art.getName().trim();
                        // Trimmed names are cut to 35 characters here, a step case "4" of
                        // printFakturaToFiscal does not take.
                        if (name.length() > 35) {
                            name = name.substring(0, 35);
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        // Price keeps Java's default text while quantity uses three decimals, so
                        // 60.0 and 2 give "60.0*2.000".
                        String kolicina = df.format(art.getKolicina());


                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina ;
                        }
                        out.write(line2);
                        out.write(newLine3);
                    }
                    // The cash line appends total+1 after the letter, so total 99.5 writes
                    // "&5\tP100.5"; the card line carries only "C" and no amount.
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "C";
                        out.write("&5" + '\t'+paymentMethod );
                    }
                    else{
                        out.write("&5" + '\t'+paymentMethod +(total+1)); }

                    out.write(newLine3);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source.toPath()));

                    isr.close();
                    // Started without waiting, so printed reflects only the write and the launch;
                    // this method makes no archive copy of the command file in any case.
                    Runtime.getRuntime().exec("DAVID32.exe");

                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                }
                break;
            }

            // Same TEMP.txt layout as case "5" of printFakturaToFiscal, except that the popust
            // parameter is the discount on every line and quantities use three decimals.
            case "5": {

                File source5=new File("TEMP.txt");
                String newLine5 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source5.toPath()),"Cp1251"));
                    String line1 = " 01,0   ,1";
                    out.write(line1);
                    out.write(newLine5);
                    String line2="";
                    String tarifa=null;
                    for (Artikli art : list) {


                        // Prefix toggle between "$" and "#"; a value left by another toggle, such
                        // as "!", counts as other and becomes "$".
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        // tarifa is shared across the loop here, so an unknown code repeats the
                        // previous item's letter.
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        // The bare '\n' after the trimmed name puts the price part on a second
                        // line that begins with the tab in line2.
                        String name = art.getName().trim()+'\n';

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        String kolicina = df.format(art.getKolicina());

                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina ;
                        }

                        out.write(line2);
                        out.write(newLine5);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "C";
                    }
                    out.write("&5" + '\t'+paymentMethod);
                    out.write(newLine5);
                    out.write("%8".replaceAll("\\s",""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source5.toPath()));

                    isr.close();
                    Runtime.getRuntime().exec("DAVID32-Novo.exe");

                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                }
                break;
            }
            // Same one-line-at-a-time sequence as case "6" of printFakturaToFiscal, with the
            // popust parameter as the discount of every item line.
            case "6": { //David32.exe
                String line1="";
                String line2="";
                try {
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    line1 = " 01,0001,1";
                    out.write(line1);
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();


                    String tarifa=null;

                    for (Artikli art : list) {

                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("0.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = dft.format(art.getCena());
                        String kolicina = df.format(art.getKolicina());
                        out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina + ",-" + popust;
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina;
                        }

                        out.write(line2);
                        out.close();
                        isr = new InputStreamReader(Files.newInputStream(path));

                        isr.close();
                        Process p = Runtime.getRuntime().exec("DAVID32.exe");
                        // Each item waits for the program to finish before the next one truncates
                        // the file; an IOException anywhere in the sequence clears printed even
                        // when earlier items were already sent.
                        p.waitFor();
                    }
                    // After the last item the payment line "&5" goes out alone with no letter or
                    // amount, so card and cash bills look the same in this case.
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    out.write("&"+5);
                    out.close();
                    Process p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }

            // Same layout as case "2" here, except that names are not passed through
            // convertLatinToCyrillic and the payment line carries no amount.
            case "7": {

                String line1="";
                String newLine7 = System.getProperty("line.separator");


                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));
                    line1 = " 01,0000,1";
                    out.write(line1);
                    out.write(newLine7);
                    String tarifa = null;
                    String mkProduct="";

                    for (Artikli art : list) {
                        if(art.isMkProduct()){
                            mkProduct="@";
                        }
                        else{
                            mkProduct="";
                        }
                        // Same "$" and "#" toggle as case "2".
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicina());
                        String line2 = "";
                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + kolicina + ",-" + popust;
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct + tarifa + art.getCena() + "*" + kolicina;
                        }
                        out.write(line2);
                        out.write(newLine7);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }
                    out.write("&5" + '\t' + paymentMethod);
                    out.write(newLine7);
                    out.write("%8".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");


                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                }

                break;

            }

            // Names are cut to 35 characters and the payment letter is always "P", followed by
            // total+1 in default double text.
            case "8": {

                File source8=new File("PF500.in");
                String newLine8 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source8.toPath()),"Cp1251"));
                    String line1 = " 01,0001,1";
                    out.write(line1);
                    out.write(newLine8);
                    String line2="";
                    for (Artikli art : list) {

                        String tarifa = null;
                        if (Main.etq.equals(String.valueOf('$'))) {
                            Main.etq = String.valueOf('#');
                        } else {
                            Main.etq = String.valueOf('$');
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        // After this cut the item line never carries more than 35 name characters.
                        if (name.length() > 35) {
                            name = name.substring(0, 35);
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("0.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        String kolicina = df.format(art.getKolicina());


                        if (popust > 0) {
                            line2 = Main.etq + "1" + name  + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name  + '\t' +tarifa + cena + "*" + kolicina ;
                        }
                        out.write(line2);
                        out.write(newLine8);
                    }
                    String paymentMethod = "P";

                    // For total 80.5 this writes "&5\tP81.5"; cardBox is not read in this case.
                    out.write("&5"  +'\t'+ paymentMethod+(total+1));
                    out.write(newLine8);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source8.toPath()));

                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe");






                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                }
                break;

            }

        }
        // Recording runs after the device step and only when printed is still true; each sold item
        // yields its norm rows, if any, followed by one final-product row.
        if(printed){
            for(Artikli a:list){
                boolean check=false;
                boolean checkLagerNuller=false;
                // check, from Main.con.checkNorm on the item code, decides both whether component
                // rows are written and what the final row stores as kolicina.
                check= Main.con.checkNorm(a.getCode(),"");
                // checkLagerNuller becomes true when the stock record for the exact code has a
                // saldo above zero; zero or a negative saldo leaves it false.
                if(Main.con.getLagerByExactSifra(a.getCode()).getSaldo()>0){
                    checkLagerNuller=true;
                }
                if(check) {
                    Kartica semi_finished = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                            0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0,
                            false, 0.0, 0.0, 0.0, 0.0, "", 0.0
                            , 0.0, 0.0, "",
                            0.0);
                    // ls holds the item's norm entries; each entry n gives one semi-finished row,
                    // preceded by rows for n's own norm entries.
                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        // secondCheck is queried with the sold item's code and "", the same
                        // arguments as check, once per component.
                        boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                        if (secondCheck) {
                            Kartica raw_material = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                                    0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                                    "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0
                                    , 0.0, 0.0, "", 0.0);

                            // n's own norm entries are read by its component code; when that list
                            // is empty, no raw-material row is written for n and only its
                            // semi-finished row follows.
                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                raw_material.setSifraArt(secondN.getSifraSur());
                                // The quantity is secondN's sub-norm times the outer component's
                                // norm times the sold quantity. For example 0.5, 0.2 and 3 give
                                // 0.30. df.format followed by Double.valueOf rounds to
                                // two decimals.
                                raw_material.setKolicinaProd(Double.valueOf(df.format(secondN.getKolicina() * n.getKolicina() * a.getKolicina())));

                                raw_material.setName(secondN.getName());
                                raw_material.setEdinicaMerka(Main.con.getMerka(raw_material.getSifraArt()));
                                raw_material.setDateProd(Main.den.date);
                                raw_material.setSmetkaBr(br);
                                raw_material.setBrojDok("/");
                                // Component rows use document type "09", Fiscal false and Surovina
                                // true, and carry the bill number, date, time, worker, discount
                                // and card flag of the sale.
                                raw_material.setTipDokument("09");
                                // With Main.isDDV set the row takes the item's sale tarifa;
                                // otherwise every row of the bill is stored with "0501".
                                if (Main.isDDV) {
                                    raw_material.setTarifa(a.getTarifaProdazna());
                                } else raw_material.setTarifa("0501");
                                raw_material.setMkProduct(a.isMkProduct());
                                raw_material.setTime(a.getTime());
                                raw_material.setPopust(popust);
                                raw_material.setRabotnik(Main.user.name);
                                raw_material.setFiscal(false);
                                raw_material.setPaycard(cardBox);
                                raw_material.setStorno("");
                                raw_material.setSurovina(true);

                                // The same raw_material object is inserted once per nested entry,
                                // with its fields overwritten before each insert.
                                Main.con.insertKartica(raw_material, "");
                            }
                        }
                            // The semi-finished quantity is the component norm times the sold
                            // quantity, rounded by df: 0.2 times 3 is 0.6, formatted as ".60" and
                            // parsed back as 0.6.
                            semi_finished.setSifraArt(n.getSifraSur());

                            semi_finished.setKolicinaProd(Double.valueOf(df.format(n.getKolicina() * a.getKolicina())));

                            semi_finished.setName(n.getName());
                            // getMerka is queried per row with the row's own code, so each
                            // component carries its own unit.
                            semi_finished.setEdinicaMerka(Main.con.getMerka(semi_finished.getSifraArt()));
                            semi_finished.setDateProd(Main.den.date);
                            semi_finished.setSmetkaBr(br);
                            semi_finished.setBrojDok("/");
                            semi_finished.setTipDokument("09");
                            if (Main.isDDV) {
                                semi_finished.setTarifa(a.getTarifaProdazna());
                            } else semi_finished.setTarifa("0501");
                            semi_finished.setMkProduct(a.isMkProduct());
                            semi_finished.setTime(a.getTime());
                            semi_finished.setPopust(popust);
                            semi_finished.setRabotnik(Main.user.name);
                            semi_finished.setFiscal(false);
                            semi_finished.setPaycard(cardBox);
                            semi_finished.setStorno("");
                            semi_finished.setSurovina(true);

                            Main.con.insertKartica(semi_finished, "");
                    }
                    }
                // The final-product row uses document type "20" and Fiscal true, unlike the "09"
                // component rows.
                final_product.setTipDokument("20");
                final_product.setSifraArt(a.getCode());
                final_product.setName(a.getName());
                final_product.setEdinicaMerka(Main.con.getMerka(final_product.getSifraArt()));
                // The sold quantity is rounded to two decimals through df, so 2.456 becomes 2.46;
                // 0.5 is formatted as ".50" and read back as 0.5.
                final_product.setKolicinaProd(Double.valueOf(df.format(a.getKolicina())));

                final_product.setDateProd(Main.den.date);
                // total and the regular price come from the Artikli item, while kolicina below is
                // chosen from the stock and norm checks.
                final_product.setTotal(a.getTotal());
                final_product.setSmetkaBr(br);
                final_product.setBrojDok("/");
                if(Main.isDDV) {final_product.setTarifa(a.getTarifaProdazna()); } else final_product.setTarifa("0501");
                final_product.setMkProduct(a.isMkProduct());
                final_product.setTime(a.getTime());
                final_product.setPopust(popust);
                final_product.setCenaRegularProdazna(a.getCena());
                final_product.setRabotnik(Main.user.name);
                final_product.setFiscal(true);
                final_product.setPunkt(a.getPunkt());
                // kolicina is the sold quantity only when the item has a norm and its saldo is not
                // above zero; in the other three combinations it is 0.0. For example a norm item
                // sold 3 times with saldo 0 stores 3.0, while the same item with saldo 5 stores
                // 0.0.
                if(!checkLagerNuller) {
                    if (check) {
                        final_product.setKolicina(a.getKolicina());
                    } else final_product.setKolicina(0.0);
                }
                else final_product.setKolicina(0.0);

                final_product.setPaycard(cardBox);
                final_product.setEdCenaDDV(a.getCena());
                final_product.setStorno("");
                // Sector and table id come from the item; printReceiptArtMesara does not set these
                // two.
                final_product.setSector(a.getSector());
                final_product.setMasaID(a.getMasaId());
                Main.con.insertKartica(final_product,"");
            }

        }

        // true means the device step threw no IOException, not that the device confirmed the
        // receipt.
        return printed;
    }



    /**
     * Prints and records a bill like printReceiptArt, with these differences: the amount appended
     * to the payment line comes from Main.con.getTotalRetail as an int, every device run is
     * awaited, selector "8" has no case and so prints nothing while the items are still recorded,
     * case "4" also reads PF500.out, and the final rows leave sector and table id at the
     * constructor's values. It returns whether the device step finished without an IOException; an
     * InterruptedException, or a NumberFormatException while reading PF500.out, leaves the method
     * before recording.
     */
    static boolean printReceiptArtMesara(ArrayList<Artikli> list, boolean cardBox,int popust) throws SQLException {
        Kartica final_product=new Kartica(0,"0","","",0.0,"",0, 0, 0.0,"",
                0,"",0.0,0,"","",0.0, 0.0,"","",0,
                false,0.0,0.0,0.0,0.0,"",0.0
                ,0.0,0.0,"",
                0.0);
        int br=Main.con.checkMaxBr(Main.den.date);
        // An int, so total+1 below is whole-number text: 480 gives "481" where a double would give
        // "481.0".
        int total=Main.con.getTotalRetail();
        boolean printed=true;
        String fiscalId=Main.con.checkFiscal();
        Path path=Paths.get("PF500.in");
        switch (fiscalId){

            case "1": { //fiskalen

                String newLine4 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"cp1251"));
                    String line1 = "$01\t1\t\t0\t";
                    out.write(line1);
                    out.write(newLine4);
                    String tarifa = null;

                    for (Artikli art : list) {
                        String mkProduct;
                        if (art.isMkProduct()){
                            mkProduct="1";
                        }
                        else{
                            mkProduct="0";
                        }
                        // Same " " and "#" toggle as case "1" of the other two methods.
                        switch (Main.etq) {
                            case " ":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = " ";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "1";
                                break;
                            }
                            case "0701": {
                                tarifa = "2";
                                break;
                            }
                            case "0601": {
                                tarifa = "3";
                                break;
                            }
                            case "0501": {
                                tarifa = "4";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // In this case the quantity is Java's default double text, such as "0.75",
                        // rather than three decimals.
                        String kolicina = String.valueOf(art.getKolicina());
                        String line2;
                        if (popust > 0) {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+"2"+'\t'+popust+'\t';
                        }
                        else {
                            line2 = Main.etq + "1" + Controller.convertLatinToCyrillic(name.toUpperCase()) + '\t' +tarifa + '\t'+art.getCena()+'\t'+ kolicina+'\t'+mkProduct+'\t'+'\t'+'\t';

                        }
                        out.write(line2);
                        out.write(newLine4);
                    }
                    String paymentMethod = "0";
                    if (cardBox) {
                        paymentMethod = "1";
                    }
                    out.write("&5" + paymentMethod + '\t' + '\t');
                    out.write(newLine4);

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    // waitFor makes the method block until the program exits; the exit code it
                    // returns is discarded.
                    Runtime.getRuntime().exec("FISCAL32.exe").waitFor();




                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case "2": {

                String newLine = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    String line1 =" 01,0000,1";
                    out.write(line1);
                    out.write(newLine);
                    String tarifa=null;


                    for (Artikli art : list) {
                        String mkProduct;
                        if (art.isMkProduct()){
                            mkProduct="@";
                        }
                        else{
                            mkProduct="";
                        }
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicina());
                        String line2;
                        if (popust > 0) {
                            // Names go out as they are, without convertLatinToCyrillic, unlike
                            // case "2" of printReceiptArt.
                            line2 = Main.etq + "1" + name+'\t'+mkProduct+tarifa+art.getCena()+"*"+kolicina+",-"+popust;
                        }
                        else {
                            line2 = Main.etq + "1" + name+'\t'+mkProduct+tarifa+art.getCena()+"*"+kolicina;

                        }
                        out.write(line2);
                        out.write(newLine);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }

                    // With total 480 from getTotalRetail, the cash line is "&5\tP481" and the card
                    // line "&5\tD481".
                    out.write("&5"  +'\t'+ paymentMethod+(total+1));
                    out.write(newLine);
                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe").waitFor();


                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }




                break;
            }

            case "3": { //razvigorec

                String line1="#F";
                String newLine2 = System.getProperty("line.separator");


                try {
                    Path path1=Paths.get("Razvigorec.txt");
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path1),"Cp1251"));
                    out.write(line1);
                    out.write(newLine2);
                    String tarifa = null;
                    for (Artikli art : list) {
                        Main.etq = "@";
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        // Quantity is default double text here, so 1.5 becomes "1.5" in the
                        // semicolon line.
                        String kolicina = String.valueOf(art.getKolicina());
                        String line2 = Main.etq+art.getName().trim()+";"+tarifa+";"+kolicina+";"+(int)art.getCena()+".00";

                        out.write(line2);
                        out.write(newLine2);
                    }
                    out.write("#G");
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path1));

                    isr.close();
                    Runtime.getRuntime().exec("Razvigorec.exe").waitFor();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }

            case "4": { //PF500
                File source=new File("PF500.in");
                String newLine3 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source.toPath()),"Cp1251"));
                    String line1 = " 01,0001,1";
                    out.write(line1);
                    out.write(newLine3);
                    String line2 = "";
                    for (Artikli art : list) {
                        String tarifa = null;
                        // Here "$" becomes "!" and any other value becomes "$", the reverse test
                        // of case "4" in printReceiptArt, so after "#" the first item gets "$"
                        // here but "!" there.
                        if (Main.etq.equals(String.valueOf('$'))) {
                            Main.etq = String.valueOf('!');
                        } else {
                            Main.etq = String.valueOf('$');
                        }
                        if (art.isMkProduct()) {
                            switch (art.getTarifaProdazna()) {
                                case "0801": {
                                    tarifa = "А";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "Б";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "В";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "Г";
                                    break;
                                }
                            }
                        } else {
                            switch (art.getTarifaProdazna()) {
                                case "0801": {
                                    tarifa = "A";
                                    break;
                                }
                                case "0701": {
                                    tarifa = "B";
                                    break;
                                }
                                case "0601": {
                                    tarifa = "C";
                                    break;
                                }
                                case "0501": {
                                    tarifa = "D";
                                    break;
                                }
                            }
                        }

                        String name = art.getName().trim();
                        if (name.length() > 35) {
                            name = name.substring(0, 35);
                        }
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        // Price and quantity are default double text, so 60.0 and 0.75 give
                        // "60.0*0.75".
                        String kolicina = String.valueOf(art.getKolicina());


                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\n' + '\t' +tarifa + cena + "*" + kolicina ;
                        }
                        out.write(line2);
                        out.write(newLine3);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "C";
                    }
                    // Here the amount is appended for card and cash alike, so a card bill with
                    // total 480 writes "&5\tC481".
                    out.write("&5"  +'\t'+ paymentMethod+(total+1));
                    out.write(newLine3);
                    out.write("%8".replaceAll("\\s",""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source.toPath()));
                    isr.close();
                    Runtime.getRuntime().exec("DAVID32.exe").waitFor();

                    // Broevi od izlez vo fajl
                    BufferedReader in = new BufferedReader(new FileReader("PF500.out"));
                    String line;
                    // PF500.out is read line by line after the program exits, and for lines
                    // starting with 'D' the rest is parsed as an int. A rest that is not an
                    // integer, including an empty one, throws NumberFormatException, which neither
                    // catch handles; a file that does not exist throws an IOException that clears
                    // printed.
                    while ((line = in.readLine()) != null) {
                        if (line.length() > 0 && line.charAt(0) == 'D') {
                            String brojBroevi = line.substring(1);
                            int z = Integer.parseInt(brojBroevi);
                        }
                    }
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }

            case "5": {

                File source5=new File("TEMP.txt");
                String newLine5 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(source5.toPath()),"Cp1251"));
                    String line1 = " 01,0   ,1";
                    out.write(line1);
                    out.write(newLine5);
                    String line2="";
                    String tarifa=null;
                    for (Artikli art : list) {


                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim()+'\n';

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("#.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = String.valueOf(art.getCena());
                        String kolicina = String.valueOf(art.getKolicina());

                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina + ",-" + popust;
                        }
                        else{
                            line2 = Main.etq + "1" + name + '\t' +tarifa + cena + "*" + kolicina ;
                        }

                        out.write(line2);
                        out.write(newLine5);
                    }
                    float percentage=(float) 1-((float)popust/100);
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "C";
                    }
                    out.write("&5" + '\t'+paymentMethod);
                    out.write(newLine5);
                    out.write("%8".replaceAll("\\s",""));
                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(source5.toPath()));
                    isr.close();
                    // Awaited like the other cases of this method; TEMP.txt is not copied anywhere
                    // afterwards.
                    Runtime.getRuntime().exec("DAVID32-Novo.exe").waitFor();

                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case "6": { //David32.exe
                String line1="";
                String line2="";
                try {
                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    line1 = " 01,0001,1";
                    out.write(line1);
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                    isr.close();

                    String tarifa=null;

                    for (Artikli art : list) {

                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }
                        String name = art.getName().trim();
                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        DecimalFormat dft = new DecimalFormat("0.00");
                        DecimalFormatSymbols symbolsD = new DecimalFormatSymbols();
                        symbolsD.setDecimalSeparator('.');
                        symbolsD.setGroupingSeparator(' ');
                        dft.setDecimalFormatSymbols(symbolsD);
                        String cena = dft.format(art.getCena());
                        String kolicina = df.format(art.getKolicina());
                        // Each item again rewrites PF500.in with one line and is awaited, as in
                        // case "6" of the other two methods.
                        out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina + ",-" + popust;
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + tarifa + cena + "*" + kolicina;
                        }

                        out.write(line2);
                        out.close();
                        isr = new InputStreamReader(Files.newInputStream(path));
                        isr.close();
                        Process p = Runtime.getRuntime().exec("DAVID32.exe");
                        p.waitFor();
                    }
                    // The payment line is "&5" with no letter, so cardBox has no effect in this
                    // case.
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));
                    out.write("&"+5);
                    out.close();
                    Process p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                    out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"Cp1251"));

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    p = Runtime.getRuntime().exec("DAVID32.exe");
                    p.waitFor();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                break;
            }

            // Same as case "7" of printReceiptArt, except that the program is awaited.
            case "7": {

                String line1="";
                String newLine7 = System.getProperty("line.separator");


                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path), "Cp1251"));
                    line1 = " 01,0000,1";
                    out.write(line1);
                    out.write(newLine7);
                    String tarifa = null;
                    String mkProduct="";

                    for (Artikli art : list) {
                        if(art.isMkProduct()){
                            mkProduct="@";
                        }
                        else{
                            mkProduct="";
                        }
                        switch (Main.etq) {
                            case "$":
                                Main.etq = "#";
                                break;
                            default:
                                Main.etq = "$";
                                break;
                        }
                        switch (art.getTarifaProdazna()) {
                            case "0801": {
                                tarifa = "А";
                                break;
                            }
                            case "0701": {
                                tarifa = "Б";
                                break;
                            }
                            case "0601": {
                                tarifa = "В";
                                break;
                            }
                            case "0501": {
                                tarifa = "Г";
                                break;
                            }
                        }

                        String name = art.getName().trim();

                        DecimalFormat df = new DecimalFormat("0.000");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(' ');
                        df.setDecimalFormatSymbols(symbols);
                        String kolicina = df.format(art.getKolicina());
                        String line2 = "";
                        if (popust > 0) {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct+tarifa + art.getCena() + "*" + kolicina + ",-" + popust;
                        } else {
                            line2 = Main.etq + "1" + name + '\t' + mkProduct+tarifa + art.getCena() + "*" + kolicina;
                        }
                        out.write(line2);
                        out.write(newLine7);
                    }
                    String paymentMethod = "P";
                    if (cardBox) {
                        paymentMethod = "D";
                    }
                    out.write("&5" + '\t' + paymentMethod);
                    out.write(newLine7);
                    out.write("%8".replaceAll("\\s", ""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));
                    isr.close();
                    Runtime.getRuntime().exec("FISCAL32.exe").waitFor();


                } catch (IOException e1) {
                    e1.printStackTrace();
                    printed=false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                break;

            }




        }
        // The recording block follows printReceiptArt's, writing component rows and one final row
        // per item under br.
        if(printed){
            for(Artikli a:list){
                boolean check=false;
                boolean checkLagerNuller=false;
                check= Main.con.checkNorm(a.getCode(),"");
                if(Main.con.getLagerByExactSifra(a.getCode()).getSaldo()>0){
                    checkLagerNuller=true;
                }
                if(check) {
                    Kartica semi_finished = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                            0, "", 0.0, 0, "", "", 0.0, 0.0, "", "", 0,
                            false, 0.0, 0.0, 0.0, 0.0, "", 0.0
                            , 0.0, 0.0, "",
                            0.0);
                    ArrayList<Normativ> ls = Main.con.getNorm(a.getCode());
                    for (Normativ n : ls) {
                        // secondCheck repeats check's query for every component, as in
                        // printReceiptArt.
                        boolean secondCheck = Main.con.checkNorm(a.getCode(), "");
                        if (secondCheck) {
                            Kartica raw_material = new Kartica(0, "0", "", "", 0.0, "", 0, 0, 0.0, "",
                                    0, "", 0.0, 0, "", "", 0.0, 0.0, "",
                                    "", 0, false, 0.0, 0.0, 0.0, 0.0, "", 0.0
                                    , 0.0, 0.0, "", 0.0);

                            ArrayList<Normativ> secondLs = Main.con.getNorm(n.getSifraSur());
                            for (Normativ secondN : secondLs) {
                                raw_material.setSifraArt(secondN.getSifraSur());
                                // Raw-material quantity is the product of both norms and the sold
                                // quantity rounded through df, so 0.5, 0.4 and 2 give 0.4.
                                raw_material.setKolicinaProd(Double.valueOf(df.format(secondN.getKolicina() * n.getKolicina() * a.getKolicina())));

                                raw_material.setName(secondN.getName());
                                raw_material.setEdinicaMerka(Main.con.getMerka(raw_material.getSifraArt()));
                                raw_material.setDateProd(Main.den.date);
                                raw_material.setSmetkaBr(br);
                                raw_material.setBrojDok("/");
                                raw_material.setTipDokument("09");
                                if (Main.isDDV) {
                                    raw_material.setTarifa(a.getTarifaProdazna());
                                } else raw_material.setTarifa("0501");
                                raw_material.setMkProduct(a.isMkProduct());
                                raw_material.setTime(a.getTime());
                                raw_material.setPopust(popust);
                                raw_material.setRabotnik(Main.user.name);
                                raw_material.setFiscal(false);
                                raw_material.setPaycard(cardBox);
                                raw_material.setStorno("");
                                raw_material.setSurovina(true);

                                Main.con.insertKartica(raw_material, "");
                            }
                        }
                        semi_finished.setSifraArt(n.getSifraSur());

                        // For example a component norm of 0.25 and 2 items sold gives 0.5, stored
                        // as 0.5 after the ".50" round trip through df.
                        semi_finished.setKolicinaProd(Double.valueOf(df.format(n.getKolicina() * a.getKolicina())));

                        semi_finished.setName(n.getName());
                        semi_finished.setEdinicaMerka(Main.con.getMerka(semi_finished.getSifraArt()));
                        semi_finished.setDateProd(Main.den.date);
                        semi_finished.setSmetkaBr(br);
                        semi_finished.setBrojDok("/");
                        semi_finished.setTipDokument("09");
                        if (Main.isDDV) {
                            semi_finished.setTarifa(a.getTarifaProdazna());
                        } else semi_finished.setTarifa("0501");
                        semi_finished.setMkProduct(a.isMkProduct());
                        semi_finished.setTime(a.getTime());
                        semi_finished.setPopust(popust);
                        semi_finished.setRabotnik(Main.user.name);
                        semi_finished.setFiscal(false);
                        semi_finished.setPaycard(cardBox);
                        semi_finished.setStorno("");
                        semi_finished.setSurovina(true);

                        Main.con.insertKartica(semi_finished, "");
                    }
                }
                final_product.setTipDokument("20");
                final_product.setSifraArt(a.getCode());
                final_product.setName(a.getName());
                final_product.setEdinicaMerka(Main.con.getMerka(final_product.getSifraArt()));
                // Quantity rounds through df as in printReceiptArt, so a sold quantity of 0.333 is
                // stored as 0.33.
                final_product.setKolicinaProd(Double.valueOf(df.format(a.getKolicina())));

                final_product.setDateProd(Main.den.date);
                final_product.setTotal(a.getTotal());
                final_product.setSmetkaBr(br);
                final_product.setBrojDok("/");
                if(Main.isDDV) {final_product.setTarifa(a.getTarifaProdazna()); } else final_product.setTarifa("0501");
                final_product.setMkProduct(a.isMkProduct());
                final_product.setTime(a.getTime());
                final_product.setPopust(popust);
                final_product.setCenaRegularProdazna(a.getCena());
                final_product.setRabotnik(Main.user.name);
                final_product.setFiscal(true);
                final_product.setPunkt(a.getPunkt());
                // Same rule as printReceiptArt: the sold quantity is stored only for a norm item
                // whose saldo is not above zero.
                if(!checkLagerNuller) {
                    if (check) {
                        final_product.setKolicina(a.getKolicina());
                    } else final_product.setKolicina(0.0);
                }
                else final_product.setKolicina(0.0);

                final_product.setPaycard(cardBox);
                final_product.setEdCenaDDV(a.getCena());
                final_product.setStorno("");
                // Sector and MasaID are not set here, so the reused final_product keeps the
                // constructor's values for them on every row.
                Main.con.insertKartica(final_product,"");
            }

        }

        // Returns false only when a case caught an IOException.
        return printed;
    }

    /**
     * Lays out a document for Kartica rows as a column of JavaFX labels: details of the OrgEd from
     * Main.con.getFirstOE, the message as title, date and time, one block per item, then net, tax
     * and total, and a signature line. The net adds each line's discounted amount divided by a
     * divisor chosen by tarifa, the total adds the rows' stored totals, and the tax label is their
     * difference. The node is laid out at the printable width of an A0 portrait layout and sent to
     * the default printer; the job is ended only when printPage succeeds. ParseException comes
     * from reading Main.den.date.
     */
    static void printIspratnica(ArrayList<Kartica> artikliList, String message) throws ParseException {
        // tax holds the divisor for the current item; it starts at 0.00 and the loop sets it from
        // each item's tarifa.
        double tax=0.00;
        double subtotal = 0.0;
        double total;
        double popust;
        // The default printer serves both for the page layout and for the job, so both refer to
        // the same device.
        Printer printer = Printer.getDefaultPrinter();
        PrinterJob job = PrinterJob.createPrinterJob(printer);

        // Left and right margins of 20 points and none at top and bottom; the content width below
        // is taken from this layout's printable width.
        PageLayout pageLayout = printer.createPageLayout(
                Paper.A0,
                PageOrientation.PORTRAIT,
                20.0, 20.0, 0.0, 0.0
        );
        double printableWidth = pageLayout.getPrintableWidth();
        // Six points are held back from the printable width, so a printable width of 500 gives
        // content 494 wide.
        double safeWidth = printableWidth - 6;
        VBox outline = new VBox();
        VBox artikliBox = new VBox();
        outline.setAlignment(Pos.TOP_LEFT);
        outline.setFillWidth(true);
        outline.setMaxWidth(safeWidth);
        outline.setPrefWidth(safeWidth);
        artikliBox.setAlignment(Pos.TOP_LEFT);
        artikliBox.setFillWidth(true);
        artikliBox.setMaxWidth(safeWidth);
        artikliBox.setPrefWidth(safeWidth);
        VBox userBox = new VBox();
        VBox paymentInfo = new VBox();
        paymentInfo.setAlignment(Pos.TOP_LEFT);
        paymentInfo.setMaxWidth(safeWidth);

        OrgEd oe = Main.con.getFirstOE();

        // Captions come from Main.resources by key, so their wording follows the loaded resource
        // bundle, and each value is appended after a space.
        Label companyName = new Label(Main.resources.getString("invoice.companyName") + " " + oe.getName());
        companyName.setStyle("-fx-font-size: 6px");
        companyName.setWrapText(true);
        Label address = new Label(Main.resources.getString("invoice.companyAddress") + " " + oe.getAddress());
        address.setStyle("-fx-font-size: 6px");
        address.setWrapText(true);
        Label danBroj = new Label(Main.resources.getString("invoice.taxNo") + " " + oe.getEdb());
        danBroj.setStyle("-fx-font-size: 6px");
        danBroj.setWrapText(true);
        Label tSka = new Label(Main.resources.getString("invoice.acc") + " " + oe.getAccount());
        tSka.setStyle("-fx-font-size: 6px");
        tSka.setWrapText(true);
        Label title = new Label(message);
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");
        title.setWrapText(true);
        // The date shown is Main.den.date parsed with fmt and reformatted with normalFmt; text
        // that fmt cannot parse throws ParseException before anything prints.
        Date date = fmt.parse(String.valueOf(Main.den.date));
        String convertedDate = normalFmt.format(date);
        Label dateLabel = new Label(Main.resources.getString("invoice.date") + " " + convertedDate);
        // The time is the clock time at the moment of printing, not a time stored with the rows.
        Label timeLabel = new Label(Main.resources.getString("invoice.time") + " " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");
        Label Potpis = new Label(Main.resources.getString("invoice.signature"));
        Label PotpisLine = new Label("___________");
        VBox titleBox = new VBox();
        titleBox.setAlignment(Pos.TOP_LEFT);
        titleBox.getChildren().addAll(title, dateLabel, timeLabel);
        outline.getChildren().add(companyName);
        outline.getChildren().add(address);
        outline.getChildren().add(danBroj);
        outline.getChildren().add(tSka);
        outline.getChildren().add(new Label());
        outline.getChildren().add(titleBox);

        int index = 0;
        total = 0;
        popust = 0.0;

        for (Kartica a : artikliList) {
            // divisor that strips the VAT included in the price
            switch (a.getTarifa()) {
                // The same tarifa codes as the device layouts map here to the divisors 1.0, 1.1,
                // 1.05 and 1.18; a code outside them keeps the previous item's divisor.
                case "0501":
                    tax = 1.0;
                    break;
                case "0601":
                    tax = 1.1;
                    break;
                case "0701":
                    tax = 1.05;
                    break;
                case "0801":
                    tax = 1.18;
                    break;
            }
            // The quantity shown is KolicinaProd in default double text, for example "2.0 x "
            // followed by the name.
            Label artikliName = new Label(a.getKolicinaProd() + " x " + a.getName());
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal = new Label();

            artikliName.setWrapText(true);
            // Names wrap at two fifths of the default layout's paper width, which need not match
            // the A0 layout used for printing; a paper 595 points wide gives 238.
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth() / 2.5);
            artikliCena.setText(a.getCena() + Main.currency);
            artikliPopust.setText(a.getPopust() + "%");
            // artTotal is price times quantity before discount; its discounted value feeds both
            // the net and the line label.
            double artTotal = a.getCena() * a.getKolicinaProd();

            // The net is accumulated after the item's own discount. For example price 118 with
            // quantity 2 at 0801 and 10% adds 212.4 / 1.18 = 180.
            subtotal = subtotal + (artTotal - (artTotal * a.getPopust() / 100)) / tax;

            // The label rounds the discounted amount to a whole number, so 212.4 is shown as 212
            // and 212.5 as 213.
            artikliTotal.setText(Math.round(artTotal - (artTotal * a.getPopust() / 100)) + Main.currency);

            artikliName.setStyle("-fx-font-size: 8px; -fx-font-weight: bold");
            artikliCena.setStyle("-fx-font-size: 7px");
            artikliPopust.setStyle("-fx-font-size: 7px");
            artikliTotal.setStyle("-fx-font-size: 7px");

            HBox infoBox = new HBox();
            HBox extraBox = new HBox();
            extraBox.setAlignment(Pos.TOP_LEFT);
            extraBox.setSpacing(5);
            HBox.setHgrow(extraBox, Priority.ALWAYS);
            infoBox.setMaxWidth(safeWidth);
            infoBox.setAlignment(Pos.TOP_LEFT);
            infoBox.setSpacing(15);
            infoBox.setPadding(new Insets(0, 0, 2, 0));
            // Discount and line total sit in a box that grows to the right of the price, five
            // points apart.
            extraBox.getChildren().addAll(artikliPopust, artikliTotal);
            infoBox.getChildren().addAll(artikliCena, extraBox);

            artikliBox.getChildren().addAll(artikliName, infoBox);
            artikliBox.setPadding(new Insets(1, 3, 1, 3));
            index++;
            index++;
            // The printed total adds each row's stored getTotal, not the amounts computed above,
            // so the tax label is the stored totals minus the computed net: a stored total of
            // 212.4 and a net of 180 give tax "32.40".
            total += a.getTotal();
            // Only the last item's discount is kept here; the subtotal already holds each item's
            // own discount. With an empty list, popust is 0 and all amounts are 0.
            popust = a.getPopust();
        }

        // For example a discounted net of 180 is shown by df as "180.00" in the default
        // locale, and a value below 1 is shown without its leading zero, such as ".50".
        double subtotalAfterPopust = subtotal;
        Label subtotalLbl = new Label(Main.resources.getString("invoice.subtotal")+" " + df.format(subtotalAfterPopust) + " " + Main.currency);
        Label taxLbl = new Label(Main.resources.getString("invoice.tax") + " " + df.format((total - subtotalAfterPopust)) + " " + Main.currency);
        // The total is rounded to a whole number, so 212.4 shows as 212, while net and tax keep
        // two decimals.
        Label totalLbl = new Label(Main.resources.getString("invoice.total")+ " " + Math.round(total) + " " + Main.currency);

        subtotalLbl.setStyle("-fx-font-size: 8px");
        taxLbl.setStyle("-fx-font-size: 8px");
        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 9px");

        // --- Składanie całości ---
        outline.getChildren().addAll(
                new Label("-------------------------"),
                artikliBox,
                new Label("-------------------------")
        );
        paymentInfo.getChildren().add(subtotalLbl);
        paymentInfo.getChildren().add(taxLbl);
        paymentInfo.getChildren().add(totalLbl);
        outline.getChildren().add(paymentInfo);
        // userBox is added with no children.
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);

        // The layout is set on the job before the node is measured, so the printed page uses the
        // same A0 margins as the width calculation.
        job.getJobSettings().setPageLayout(pageLayout);
        // resize, applyCss and layout run before the height is read, so the measured bounds come
        // from a layout pass at the content width.
        outline.resize(safeWidth, -1);
        outline.applyCss();
        outline.layout();

        double printableHeight = pageLayout.getPrintableHeight();
        // The measured height is only written to standard output next to the printable height;
        // nothing here splits content across pages.
        double totalHeight = outline.getBoundsInParent().getHeight();
        System.out.println("Printable: " + printableHeight);
        System.out.println("Total: " + totalHeight);

        // Every child of the item column, name labels and price rows alike, is a Region, so all
        // are fixed to the content width; this replaces the wrap width set on the name labels
        // earlier.
        for (Node n : artikliBox.getChildren()){
            if (n instanceof Region){
                Region r = (Region) n;
                r.setMaxWidth(safeWidth);
                r.setPrefWidth(safeWidth);
                r.setMinWidth(safeWidth);
            }
        }

        // printPage returns false when printing fails; endJob runs only on success.
        boolean success = job.printPage(outline);
        if (success) {
            job.endJob();
        }
    }



    /**
     * Prints an invoice for Artikli with fixed Cyrillic captions. The discount is always 0, and
     * the total label shows the sum of the line totals.
     */
    static void printFakturaArt(ArrayList<Artikli> artikliList,String message) throws ParseException {
        // total is a float, so each line amount is narrowed on addition and the total label shows
        // float text, for example 120.0 plus 45.5 prints "165.5".
        float total=0;
        int popust=0;
        Printer printer=Printer.getDefaultPrinter();
        VBox outline= new VBox();
        // A grid rather than stacked boxes: name, price, discount and line total take columns 0 to
        // 3, in the row given by each item's RedenBr.
        GridPane artikliBox= new GridPane();
        VBox userBox= new VBox();
        artikliBox.setAlignment(Pos.CENTER_LEFT);
        artikliBox.setHgap(10);
        outline.setAlignment(Pos.TOP_LEFT);
        OrgEd oe=Main.con.getFirstOE();
        Label companyName=new Label("Фирма: "+oe.getName());
        companyName.setStyle("-fx-font-size: 6px");
        Label address=new Label("Адреса: "+oe.getAddress());
        address.setStyle("-fx-font-size: 6px");
        Label danBroj=new Label("ДАН. БРОЈ: "+oe.getEdb());
        danBroj.setStyle("-fx-font-size: 6px");
        Label title=new Label("Фактура - ("+message+")");
        title.setStyle("-fx-font-weight: bold; -fx-font-size: 11px");
        // Same date conversion as printIspratnica; an unparsable Main.den.date throws
        // ParseException before anything prints.
        Date date= fmt.parse(String.valueOf(Main.den.date));

        String convertedDate = normalFmt.format(date);
        Label dateLabel=new Label("Датум: "+convertedDate);
        Label timeLabel=new Label("Час: " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
        dateLabel.setStyle("-fx-font-size: 7px");
        timeLabel.setStyle("-fx-font-size: 7px");
        Label Potpis=new Label("Потпис:");
        Label PotpisLine=new Label("___________");
        outline.getChildren().add(companyName);
        outline.getChildren().add(address);
        outline.getChildren().add(danBroj);
        outline.getChildren().add(new Label("-----------"));
        outline.getChildren().add((title));
        outline.getChildren().add(dateLabel);
        outline.getChildren().add(timeLabel);
        for(Artikli a:artikliList) {
            Label artikliName = new Label();
            Label artikliCena = new Label();
            Label artikliPopust = new Label();
            Label artikliTotal2 = new Label();

            artikliName.setText(a.getKolicina() + " "+"x "+a.getName());
            // Names are limited to half the default paper width, for example 297.5 points on a
            // 595-point page; wrapping is off, so a longer name is shortened with an ellipsis.
            artikliName.setMaxWidth(printer.getDefaultPageLayout().getPaper().getWidth()/2.0);
            artikliCena.setText(String.valueOf(a.getCena()));
            artikliPopust.setText(popust+ "%");
            double artTotal=a.getCena()*a.getKolicina();
            // With the discount at 0, the label shows price times quantity as double text followed
            // by the currency, so 60.0 and 2 give "120.0" and the currency.
            artikliTotal2.setText(String.valueOf(artTotal-(artTotal*popust/100) + Main.currency));
            total += artTotal-(artTotal*popust/100);

            artikliName.setStyle("-fx-font-size: 8px");
            artikliCena.setStyle("-fx-font-size: 8px");
            artikliPopust.setStyle("-fx-font-size: 8px");
            artikliTotal2.setStyle("-fx-font-size: 8px");
            // Rows are placed by RedenBr, so two items with the same number share a row and their
            // labels overlap.
            artikliBox.add(artikliName,0,a.getRedenBr());
            artikliBox.add(artikliCena,1,a.getRedenBr());
            artikliBox.add(artikliPopust,2,a.getRedenBr());
            artikliBox.add(artikliTotal2,3,a.getRedenBr());
            // Border and padding are set again on every pass with the same result; an empty list
            // leaves the grid unstyled.
            artikliBox.setStyle("-fx-border-color: #000000; -fx-border-radius: 5px");
            artikliBox.setPadding(new Insets(2,3,2,3));
        }
        Label totalLbl = new Label("Вкупно: "+total + Main.currency);
        totalLbl.setStyle("-fx-font-weight: bold; -fx-font-size: 10px");
        outline.getChildren().add(artikliBox);
        outline.getChildren().add(totalLbl);
        outline.getChildren().add(userBox);
        outline.getChildren().add(Potpis);
        outline.getChildren().add(PotpisLine);

        PrinterJob job = PrinterJob.createPrinterJob(printer);
        // The margins are shares of the default layout's printable area, so a printable width of
        // 500 gives 50 points on each side.
        double marginLeftRight = printer.getDefaultPageLayout().getPrintableWidth() * 0.1; // 10% од ширината
        double marginTopBottom = printer.getDefaultPageLayout().getPrintableHeight() * 0.05; // 5% од висината
        // Margins measured on the default paper are applied to an A0 page, so they keep the same
        // size in points on the larger sheet.
        PageLayout pageLayout = printer.createPageLayout(Paper.A0, PageOrientation.PORTRAIT,marginLeftRight,marginLeftRight,marginTopBottom,marginTopBottom);
        job.getJobSettings().setPageLayout(pageLayout);
        // The job is ended only when printPage succeeds.
        boolean success=job.printPage(outline);
        if(success){
            job.endJob();
        }



    }

    /**
     * Sends a single advance line to the device and records it as a Kartica row of document type
     * "50" under the current bill number. Only selector "1" writes and starts anything; the other
     * selectors leave the device alone, yet the row is inserted for every selector, and an
     * IOException in case "1" does not stop the insert either. storno changes the header's last
     * field and stores "s" in the row. sum is used as its absolute value throughout.
     */
    static void printAdvanceReceipt(String sum, boolean cardBox, boolean storno) throws SQLException {
        int br=Main.con.checkMaxBr(Main.den.date);
        String fiscalId=Main.con.checkFiscal();
        Path path=Paths.get("PF500.in");
        // The sign is dropped and the number rewritten as double text, so "-150" becomes "150.0";
        // text that is not a number throws NumberFormatException before anything is written or
        // recorded.
        sum=String.valueOf(Math.abs(Double.parseDouble(sum)));
        switch (fiscalId){

            case "1": { //fiskalen

                String newLine4 = System.getProperty("line.separator");

                try {

                    Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(path),"cp1251"));
                    String line1="";
                    // The header's last field is "0" without storno and "1" with it; the console
                    // line only reports which was chosen.
                    if(!storno) {
                        line1 = "$01\t1\t\t0\t";
                        System.out.println("Fiskalna");
                    }
                    else{
                        line1 = "$01\t1\t\t1\t";
                        System.out.println("Storna");
                    }



                    out.write(line1);
                    out.write(newLine4);
                    String name="Аванс";

                    DecimalFormat df = new DecimalFormat("0.000");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(' ');
                    df.setDecimalFormatSymbols(symbols);
                    // The item line holds the fixed name upper-cased, then "4", sum, "1" and "0"
                    // in the positions case "1" of the other methods uses for tarifa, price,
                    // quantity and mkProduct, with the two discount fields empty. Main.etq is
                    // written as it stands and not toggled here.
                    String line2 = Main.etq + "1" + name.toUpperCase() + '\t' +"4" + '\t'+sum+'\t'+ "1"+'\t'+"0"+'\t'+'\t'+'\t';
                    out.write(line2);
                    out.write(newLine4);

                    String paymentMethod = "0";
                    if (cardBox) {
                        paymentMethod = "1";
                    }
                    out.write("&5" + paymentMethod + '\t' + '\t');
                    out.write(newLine4);

                    out.write("%8".replaceAll("\\s",""));

                    out.flush();
                    out.close();
                    InputStreamReader isr = new InputStreamReader(Files.newInputStream(path));

                    isr.close();
                    // Started without waiting, so the row below is inserted whether or not the
                    // device printed.
                    Runtime.getRuntime().exec("FISCAL32.exe");




                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            }

            // Selectors "2" to "8" have cases that only break, so no device file is written for
            // them while the row below is still recorded.
            case "2": {
                String newLine = System.getProperty("line.separator");
                break;
            }


            case "3": { //razvigorec
                break;
            }

            case "4": { //PF500
                break;
            }

            case "5": {
                break;
            }
            case "6": { //David32.exe
                break;
            }

            case "7": {
                break;

            }

            case "8": {
                break;

            }

        }
        // The advance row is built and inserted after the switch, whatever happened inside it.
        Kartica nab=new Kartica(0,"0","","",0.0,"",0, 0, 0.0,"",
                0,"",0.0,0,"","",0.0, 0.0,"","",0,
                false,0.0,0.0,0.0,0.0,"",0.0
                ,0.0,0.0,"",
                0.0);

        // Hours and minutes only, taken when the row is built.
        DateFormat format = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String time = format.format(cal.getTime());

        // Document type "50" with quantity 1 and the positive sum as total, regular price and
        // price with tax; tarifa is fixed at "0801" and Fiscal at true.
        nab.setTipDokument("50");
        nab.setName("Аванс");
        nab.setKolicinaProd(1.0);
        nab.setDateProd(Main.den.date);
        nab.setTotal(Math.abs(Double.parseDouble(sum)));
        nab.setSmetkaBr(br);
        nab.setBrojDok("/");
        nab.setTarifa("0801");
        nab.setMkProduct(false);
        nab.setTime(time);
        nab.setCenaRegularProdazna(Math.abs(Double.parseDouble(sum)));
        nab.setRabotnik(Main.user.name);
        nab.setPaycard(cardBox);
        nab.setEdCenaDDV(Math.abs(Double.parseDouble(sum)));
        nab.setFiscal(true);
        // A storno row is marked with "s", and any other row gets "", as the rows written
        // elsewhere in this file do.
        if(storno) nab.setStorno("s");
        else nab.setStorno("");
        Main.con.insertKartica(nab,"");
    }

    /**
     * Runs the program at exePath, waits for it, and reads the file at outPath in cp1251 to decide
     * success. A non-zero exit code, an absent output file, no matching line or any exception
     * gives false. Lines are trimmed and upper-cased, then checked in file order: the first line
     * that starts with "OK" or contains "RBR=" or "SUCCESS" returns true, and the first that
     * contains "ERR", "PAPER" or "BLOCKED" returns false, so whichever comes first decides. For
     * example "ok rbr=12" returns true, while "paper out" followed by "OK" returns false.
     */
    static boolean checkFiscalPrint(String exePath, String outPath) {
        try {
            Process process = Runtime.getRuntime().exec(exePath);
            int exitCode = process.waitFor();  // Wait for process to finish

            if (exitCode != 0) {
                System.err.println("Fiscal process returned code: " + exitCode);
                return false;
            }

            // Now read and parse result file
            File outFile = new File(outPath);
            if (!outFile.exists()) {
                System.err.println("No output file found: " + outPath);
                return false;
            }

            List<String> lines = Files.readAllLines(outFile.toPath(), Charset.forName("Cp1251"));
            for (String line : lines) {
                String l = line.trim().toUpperCase();

                if (l.startsWith("OK") || l.contains("RBR=") || l.contains("SUCCESS")) {
                    return true; // success
                } else if (l.contains("ERR") || l.contains("ERROR") || l.contains("PAPER") || l.contains("BLOCKED")) {
                    System.err.println("Fiscal driver error: " + line);
                    return false;
                }
            }

            // If file exists but has no clear success/failure
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints one order ticket for each preparation point, covering only items that have no marker
     * yet. Afterwards every item code of that point is marked with the ticket's number, including
     * items that already had a marker.
     */
    static void printMarker(ArrayList<Artikli> list,String sector,int id,String komentar) throws SQLException, ParseException {

        // Collects the distinct points of items without a marker; the set drops duplicates, so two
        // unmarked items of point "2" give one ticket, and items with a null or empty point give
        // none.
        Set<String> existingPunkts = new HashSet<>();
        for(Artikli a:list){
            if((a.getMarker()==null || a.getMarker().isEmpty()) && a.getPunkt()!=null && !a.getPunkt().isEmpty()){
                existingPunkts.add(a.getPunkt());
            }
        }
        // A HashSet has no fixed order, so with several points the tickets may come out in any
        // order.
        for(String punkt:existingPunkts) {
            // Read once per point before its items are marked, so the number on the ticket and the
            // number stored by markerSmetka below are the same for that point.
            int markerIndex = Main.con.checkMaxMarker(Main.den.date);
            DateFormat format = new SimpleDateFormat("HH:mm");
            Calendar cal = Calendar.getInstance();
            String time = format.format(cal.getTime());

            // The point text is parsed as an int to choose its printer; a point that is not a
            // number throws NumberFormatException, ending the method after any tickets already
            // printed.
            Printer printer = Main.con.getPunktPrinter(Integer.parseInt(punkt));

            PrinterJob job = PrinterJob.createPrinterJob(printer);

            // Same A0 portrait layout with 20-point side margins as printIspratnica.
            PageLayout pageLayout = printer.createPageLayout(
                    Paper.A0,
                    PageOrientation.PORTRAIT,
                    20.0, 20.0, 0.0, 0.0
            );
            double printableWidth = pageLayout.getPrintableWidth();
            double safeWidth = printableWidth - 6;
            VBox outline = new VBox();
            VBox artikliBox = new VBox();
            outline.setFillWidth(true);
            artikliBox.setFillWidth(true);
            outline.setMaxWidth(safeWidth);
            outline.setPrefWidth(safeWidth);
            artikliBox.setAlignment(Pos.CENTER_LEFT);
            outline.setAlignment(Pos.TOP_LEFT);


            // The ticket number is markerIndex, the value read for this point.
            Label title = new Label("Нарачка бр. " + markerIndex);
            title.setStyle("-fx-font-weight: bold");
            // sector and id are shown joined by "/", so sector "A" and table 4 give "A/4".
            Label sectorMasa=new Label("Сектор/Маса - "+sector+"/"+id);
            sectorMasa.setStyle("-fx-font-size: 9px; -fx-font-weight: bold");

            Date date = fmt.parse(String.valueOf(Main.den.date));
            String convertedDate = normalFmt.format(date);
            Label dateLabel = new Label("Датум: " + convertedDate);
            dateLabel.setStyle("-fx-font-size: 8px");
            Label timeLabel = new Label("Час: " + time);
            timeLabel.setStyle("-fx-font-size: 8px");
            Label worker = new Label("Работник: " + Main.user.name);
            worker.setStyle("-fx-font-size: 8px");
            Label separator = new Label("=============");
            Label addressLabel = new Label("Адреса: ");
            addressLabel.setStyle("-fx-font-size: 8px");
            Label dost = new Label();
            // The comment wraps at 100 pixels and is printed at the bottom of each ticket in this
            // call, the same text for every point.
            Label komentarLbl = new Label(komentar);
            komentarLbl.setMaxWidth(100);
            komentarLbl.setWrapText(true);
            komentarLbl.setStyle("-fx-font-size: 8px; -fx-font-weight: bold");

            // dost is an empty label placed first, ahead of the title.
            outline.getChildren().add(dost);
            outline.getChildren().add(title);
            outline.getChildren().add(sectorMasa);
            outline.getChildren().add(dateLabel);
            outline.getChildren().add(timeLabel);
            outline.getChildren().add(worker);
            outline.getChildren().add(separator);

            for (Artikli a : list) {
                // punkt is compared with every item's point, so an item with a null punkt
                // simply does not match, as it was skipped when the points were
                // collected.
                if (punkt.equals(a.getPunkt())) {
                    String marker = a.getMarker();
                    if ((marker == null || marker.isEmpty())) {
                        // The quantity appears in default double text and the name passes through
                        // TextFormatter.formatText, for example "2.0 x " followed by the formatted
                        // name.
                        Label artikl = new Label(a.getKolicina() + " x " + TextFormatter.formatText(a.getName()));
                        artikl.setWrapText(true);
                        Label cena = new Label();

                        artikl.setStyle("-fx-font-size: 11px; -fx-font-weight: bold");
                        // The price line is price times quantity in double text, such as "240.0"
                        // for 120.0 and 2.
                        cena.setText(String.valueOf(a.getCena() * a.getKolicina()));
                        cena.setStyle("-fx-font-size: 9px; -fx-font-weight: underline;");

                        artikliBox.getChildren().add(artikl);
                        // getIsMarkerCeni is queried for each item shown, and the price line
                        // appears only when it returns true.
                        if (Main.con.getIsMarkerCeni()) artikliBox.getChildren().add(cena);


                    }
                    // Padding is set for every item of the point, marked or not, with the same
                    // value each time.
                    artikliBox.setPadding(new Insets(1, 2, 1, 2));
                }
            }
            // This loop runs once per point and marks only the items of that point with its
            // number.
            for (Artikli a:list){
                if (punkt.equals(a.getPunkt())) Main.con.markerSmetka(a.getCode(),sector,id,Main.den.date,markerIndex);
            }

            // The marking above happens before printPage, so items stay marked even when this
            // ticket fails to print, and a later call leaves them out.
            outline.getChildren().add(artikliBox);
            outline.getChildren().add(new Label("---------------------"));
            outline.getChildren().add(komentarLbl);
            // CSS and layout are requested before printing so the children are sized when
            // printPage renders the node.
            outline.applyCss();
            outline.layout();


            job.getJobSettings().setPageLayout(pageLayout);
            // endJob runs only when printPage succeeds.
            boolean success = job.printPage(outline);
            if (success) {
                job.endJob();
            }
        }
    }

    /**
     * Builds a modal, undecorated dialog owned by the given stage, with an indeterminate progress
     * indicator above a fixed wait message, and returns it without showing it. APPLICATION_MODAL
     * blocks input to every other window of the application while it is shown, so the caller must
     * show it and also close it.
     */
    static Stage createProgressDialog(Stage stage){
        Stage dialog = new Stage();
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.initOwner(stage);

        VBox box = new VBox(10);
        box.setPadding(new Insets(20));
        box.setAlignment(Pos.CENTER);

        ProgressIndicator pi = new ProgressIndicator();
        Label lbl = new Label("Ве молиме почекајте...");

        box.getChildren().addAll(pi, lbl);
        Scene scene = new Scene(box);
        dialog.setScene(scene);
        return dialog;
    }
}
