/*
 * Shows one sector as a dark panel of ten table buttons, set two per row in five rows, with a
 * delivery checkbox underneath. The constructor builds the layout and gives each button a
 * SmetkaButtonHandler that carries the sector name and table number. It then calls renderBtns. For
 * every table, renderBtns reads the total, discount and client from Main.con, and paints the
 * button green when the total is nonzero or white otherwise. The checkbox starts from the stored
 * delivery flag and writes a change back only after the user confirms it in a dialog. Every query
 * is keyed by sectorName, so that field has to be set before renderBtns runs.
 */
package sample;

import java.sql.SQLException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import sample.CustomElements.ArtikliCache;

/**
 * One panel per sector. The total fields and popust hold values from the last renderBtns call, so
 * they are only meaningful after the constructor has finished.
 */
class SectorPanel extends VBox {
    VBox mainBox = new VBox();
    /**
     * This is the key passed to every Main.con call and to every SmetkaButtonHandler, and it is
     * also the text shown in sectorSign.
     */
    String sectorName;
    /**
     * The text built here from "mainlabel.table" is replaced in renderBtns by text built from
     * "btn.table". This first label is visible only until the constructor reaches renderBtns.
     */
    Button btn1 = new Button(Main.resources.getString("mainlabel.table") + " 1");
    Button btn2 = new Button(Main.resources.getString("mainlabel.table") + " 2");
    Button btn3 = new Button(Main.resources.getString("mainlabel.table") + " 3");
    Button btn4 = new Button(Main.resources.getString("mainlabel.table") + " 4");
    Button btn5 = new Button(Main.resources.getString("mainlabel.table") + " 5");
    Button btn6 = new Button(Main.resources.getString("mainlabel.table") + " 6");
    Button btn7 = new Button(Main.resources.getString("mainlabel.table") + " 7");
    Button btn8 = new Button(Main.resources.getString("mainlabel.table") + " 8");
    Button btn9 = new Button(Main.resources.getString("mainlabel.table") + " 9");
    Button btn10 = new Button(Main.resources.getString("mainlabel.table") + " 10");
    Label title = new Label(Main.resources.getString("mainlabel.sector"));
    Label sectorSign = new Label();
    /**
     * Each field holds the undiscounted total last read for its table number; 0 means renderBtns
     * treated that table as free.
     */
    float total1, total2, total3, total4, total5, total6, total7, total8, total9, total10;
    /**
     * Shared by all ten tables and overwritten each time a busy table is read, so after renderBtns
     * it holds the discount of the highest-numbered busy table.
     */
    private int popust;

    @Override
    public String toString() {
        // Builds a text that names only the sector, so two panels for the same sector print
        // identically.
        return "sectorID=" + sectorName;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }
    /**
     * Handles table numbers 1 to 10 with the same block each time. It queries the client and
     * discount only when the total is nonzero, so a free table costs one database call and a busy
     * table costs three.
     */
    public void renderBtns(){
        String title = Main.resources.getString("btn.table");
        String styleGreen = "-fx-background-color: linear-gradient(from 10% 10% to 100% 85%, #3CB371, #90EE90); -fx-background-radius: 10px; -fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10; -fx-font-size: 13px";
        String styleWhite = "-fx-border-color: #ffffff; -fx-background-radius: 10; -fx-border-radius: 10;-fx-background-color: radial-gradient(center 50% 0%, radius 100%, #EBECEE, #DADBDD); -fx-text-fill: #000000;-fx-font-size: 13px";
        //check if current table(current btn from cycle) is used, if yes set style to green gradient
        //if table is not used set style to white gradient
        total1 = Main.con.getTotal(sectorName, 1);
        // The float is compared exactly with 0, so any nonzero total, even a negative one, takes
        // the busy branch.
        if (total1!=0) {
            popust = Main.con.getPopust(sectorName,1);
            // Dividing by 100f keeps the division in float; with int division, any discount below
            // 100 would become 0. Example: popust 10 gives 1.00 - 0.10 = 0.90.
            float percentage = 1.00f - (popust / 100f);
            String client1 = Main.con.getClient(sectorName ,1);
            //total cost of table (after discount) shown alongside table title
            btn1.setText(title+" 1" + " (" + Math.round(total1*percentage) + ",00)\n " + client1);
            btn1.setStyle(styleGreen);
            btn1.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            // The trailing "\n " keeps a second text line, the same shape as a busy button that
            // has a client line.
            btn1.setText(title+" 1\n ");
            btn1.setStyle(styleWhite);
            btn1.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        // Table 2 and every table up to 10 repeat the table 1 logic: read the total, then, only if
        // it is nonzero, apply the discount and show the client.
        total2 = Main.con.getTotal(sectorName, 2);
        if (total2!=0) {
            popust = Main.con.getPopust(sectorName,2);
            float percentage = 1.00f - (popust / 100f);
            String client2 = Main.con.getClient(sectorName ,2);
            btn2.setText(title+" 2" + " (" + Math.round(total2*percentage) + ",00)\n " + client2);
            btn2.setStyle(styleGreen);
            btn2.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn2.setText(title+" 2\n ");
            btn2.setStyle(styleWhite);
            btn2.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total3 = Main.con.getTotal(sectorName, 3);
        if (total3!=0) {
            popust = Main.con.getPopust(sectorName,3);
            float percentage = 1.00f - (popust / 100f);
            String client3 = Main.con.getClient(sectorName ,3);
            btn3.setText(title+" 3" + " (" + Math.round(total3*percentage) + ",00)\n " + client3);
            btn3.setStyle(styleGreen);
            btn3.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn3.setText(title+" 3\n ");
            btn3.setStyle(styleWhite);
            btn3.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total4 = Main.con.getTotal(sectorName, 4);
        if (total4!=0) {
            popust = Main.con.getPopust(sectorName,4);
            float percentage = 1.00f - (popust / 100f);
            String client4 = Main.con.getClient(sectorName ,4);
            btn4.setText(title+" 4" + " (" + Math.round(total4*percentage) + ",00)\n " + client4);
            btn4.setStyle(styleGreen);
            btn4.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn4.setText(title+" 4\n ");
            btn4.setStyle(styleWhite);
            btn4.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total5 = Main.con.getTotal(sectorName, 5);
        if (total5!=0) {
            popust = Main.con.getPopust(sectorName,5);
            float percentage = 1.00f - (popust / 100f);
            String client5 = Main.con.getClient(sectorName ,5);
            btn5.setText(title+" 5" + " (" + Math.round(total5*percentage) + ",00)\n " + client5);
            btn5.setStyle(styleGreen);
            btn5.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn5.setText(title+" 5\n ");
            btn5.setStyle(styleWhite);
            btn5.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total6 = Main.con.getTotal(sectorName, 6);
        if (total6!=0) {
            popust = Main.con.getPopust(sectorName,6);
            float percentage = 1.00f - (popust / 100f);
            String client6 = Main.con.getClient(sectorName ,6);
            btn6.setText(title+" 6" + " (" + Math.round(total6*percentage) + ",00)\n " + client6);
            btn6.setStyle(styleGreen);
            btn6.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn6.setText(title+" 6\n ");
            btn6.setStyle(styleWhite);
            btn6.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total7 = Main.con.getTotal(sectorName, 7);
        if (total7!=0) {
            popust = Main.con.getPopust(sectorName,7);
            float percentage = 1.00f - (popust / 100f);
            String client7 = Main.con.getClient(sectorName ,7);
            btn7.setText(title+" 7" + " (" + Math.round(total7*percentage) + ",00)\n " + client7);
            btn7.setStyle(styleGreen);
            btn7.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn7.setText(title+" 7\n ");
            btn7.setStyle(styleWhite);
            btn7.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total8 = Main.con.getTotal(sectorName, 8);
        if (total8!=0) {
            popust = Main.con.getPopust(sectorName,8);
            float percentage = 1.00f - (popust / 100f);
            String client8 = Main.con.getClient(sectorName ,8);
            btn8.setText(title+" 8" + " (" + Math.round(total8*percentage) + ",00)\n " + client8);
            btn8.setStyle(styleGreen);
            btn8.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn8.setText(title+" 8\n ");
            btn8.setStyle(styleWhite);
            btn8.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total9 = Main.con.getTotal(sectorName, 9);
        if (total9!=0) {
            popust = Main.con.getPopust(sectorName,9);
            float percentage = 1.00f - (popust / 100f);
            String client9 = Main.con.getClient(sectorName ,9);
            btn9.setText(title+" 9" + " (" + Math.round(total9*percentage) + ",00)\n " + client9);
            btn9.setStyle(styleGreen);
            btn9.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn9.setText(title+" 9\n ");
            btn9.setStyle(styleWhite);
            btn9.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
        total10 = Main.con.getTotal(sectorName, 10);
        if (total10!=0) {
            popust = Main.con.getPopust(sectorName,10);
            float percentage = 1.00f - (popust / 100f);
            String client10 = Main.con.getClient(sectorName ,10);
            btn10.setText(title+" 10" + " (" + Math.round(total10*percentage) + ",00)\n " + client10);
            btn10.setStyle(styleGreen);
            btn10.addEventHandler(MouseEvent.ANY, new CustomGreenMouseHandler());
        } else {
            btn10.setText(title+" 10\n ");
            btn10.setStyle(styleWhite);
            btn10.addEventHandler(MouseEvent.ANY, new CustomWhiteMouseHandler());
        }
    }

    /**
     * Sets the sector name before anything else reads it. renderBtns runs last, once every button
     * exists and has its click handler. Any SQLException it declares passes straight to the
     * caller.
     */
    public SectorPanel(String sectorName) throws SQLException {
        // Runs ArtikliCache.rebuildCache with Main.artikliList every time a sector panel is built.
        ArtikliCache.rebuildCache(Main.artikliList);
        setOpacity(0.82);
        setSectorName(sectorName);

        //Titul
        HBox.setHgrow(this, Priority.ALWAYS);
        // Makes children such as mainBox and dostavaFrame stretch to the panel's width.
        this.fillWidthProperty().set(true);
        this.scaleShapeProperty().set(true);
        this.centerShapeProperty().set(true);
        title.setStyle("-fx-text-fill: #e8e8e8; -fx-font-size: 16px; -fx-font-weight: bold");
        sectorSign.setStyle("-fx-text-fill: #e8e8e8; -fx-font-size: 16px; -fx-font-weight: bold");
        // The sector name goes below the "mainlabel.sector" title as its own bold line.
        sectorSign.setText(sectorName);

        //Main panel
        this.setAlignment(Pos.TOP_CENTER);
        this.setPadding(new Insets(2,2,2,2));
        this.setSpacing(2);
        this.setStyle("-fx-border-color:  #e8e8e8; -fx-background-color:  #292B31");
        this.getChildren().add(title);
        this.getChildren().add(sectorSign);

        //Secondary boxes with buttons
        VBox.setVgrow(mainBox, Priority.ALWAYS);
        mainBox.setPadding(new Insets(5,5,5,5));
        mainBox.setSpacing(3);
        mainBox.fillWidthProperty().set(true);
        mainBox.setAlignment(Pos.CENTER);

        //Add action listeners to buttons
        btn1.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn2.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn3.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn4.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn5.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn6.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn7.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn8.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn9.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        btn10.setTextAlignment(TextAlignment.CENTER); //each button text is centered
        //----------------------------------------------------------------------------------------------------------------------
        btn1.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 1));
        // A floor of 120x32 keeps the two-line text readable. The unlimited maximum lets HBox and
        // VBox growth stretch the button over its row cell.
        btn1.setMinWidth(120);
        btn1.setMinHeight(32);
        btn1.setMaxWidth(Double.MAX_VALUE);
        btn1.setMaxHeight(Double.MAX_VALUE);
        // Keeps keyboard focus traversal from landing on the table buttons.
        btn1.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn2.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 2));
        btn2.setMinWidth(120);
        btn2.setMinHeight(32);
        btn2.setMaxWidth(Double.MAX_VALUE);
        btn2.setMaxHeight(Double.MAX_VALUE);
        btn2.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn3.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 3));
        btn3.setMinWidth(120);
        btn3.setMinHeight(32);
        btn3.setMaxWidth(Double.MAX_VALUE);
        btn3.setMaxHeight(Double.MAX_VALUE);
        btn3.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn4.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 4));
        btn4.setMinWidth(120);
        btn4.setMinHeight(32);
        btn4.setMaxWidth(Double.MAX_VALUE);
        btn4.setMaxHeight(Double.MAX_VALUE);
        btn4.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn5.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 5));
        btn5.setMinWidth(120);
        btn5.setMinHeight(32);
        btn5.setMaxWidth(Double.MAX_VALUE);
        btn5.setMaxHeight(Double.MAX_VALUE);
        btn5.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn6.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 6));
        btn6.setMinWidth(120);
        btn6.setMinHeight(32);
        btn6.setMaxWidth(Double.MAX_VALUE);
        btn6.setMaxHeight(Double.MAX_VALUE);
        btn6.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn7.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 7));
        btn7.setMinWidth(120);
        btn7.setMinHeight(32);
        btn7.setMaxWidth(Double.MAX_VALUE);
        btn7.setMaxHeight(Double.MAX_VALUE);
        btn7.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn8.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 8));
        btn8.setMinWidth(120);
        btn8.setMinHeight(32);
        btn8.setMaxWidth(Double.MAX_VALUE);
        btn8.setMaxHeight(Double.MAX_VALUE);
        btn8.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn9.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 9));
        btn9.setMinWidth(120);
        btn9.setMinHeight(32);
        btn9.setMaxWidth(Double.MAX_VALUE);
        btn9.setMaxHeight(Double.MAX_VALUE);
        btn9.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------
        btn10.addEventHandler(MouseEvent.MOUSE_CLICKED, new SmetkaButtonHandler(sectorName, 10));
        btn10.setMinWidth(120);
        btn10.setMinHeight(32);
        btn10.setMaxWidth(Double.MAX_VALUE);
        btn10.setMaxHeight(Double.MAX_VALUE);
        btn10.setFocusTraversable(false);
        //----------------------------------------------------------------------------------------------------------------------

        //new row of buttons
        HBox box1 = new HBox();
        HBox box2 = new HBox();
        HBox box3 = new HBox();
        HBox box4 = new HBox();
        HBox box5 = new HBox();

        //new panel for checkbox (delivery)
        HBox dostavaFrame = new HBox();
        dostavaFrame.setPadding(new Insets(2,5,2,5));

        //checkbox (delivery)
        CheckBox dostavaBox = new CheckBox("Достава");
        dostavaBox.setSelected(Main.con.checkDostava(sectorName)); //initial state from stored delivery value
        // Selecting or clearing the box changes it right away, and the stored value is updated
        // only if YES is chosen. On NO or CANCEL the box is set back to its previous state.
        final boolean[] reverting = {false};
        dostavaBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (reverting[0]) {
                return;
            }
            // showAndWait blocks until the dialog is closed, so the result is known by the next
            // line. The text warns that changing delivery can change the tax applied to items
            // issued from this sector.
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Менувањето на вредноста за достава може да го смени данокот\n" +
                    "кој ќе соодветствува со артиклите издадени од овој сектор!", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setTitle("Внимание!");
            alert.setHeaderText("Дали сакате да ја смените вредноста за достава на сектор бр " + sectorName + "?");
            alert.showAndWait();
            // Only YES stores newValue. By then the checkbox already shows the new state, so
            // nothing has to be done to the UI.
            if (alert.getResult() == ButtonType.YES) {
                try {
                    Main.con.updateDostava(newValue, sectorName);
                } catch (SQLException e) {
                    // A listener lambda cannot throw a checked exception, so a failed update is
                    // rethrown unchecked. The checkbox keeps the new value even though nothing was
                    // stored.
                    throw new RuntimeException(e);
                }
            } else {
                // The flag is set around setSelected(oldValue) because that call fires this same
                // listener again. The flag must be cleared afterwards, or every later user change
                // would be ignored.
                reverting[0] = true;
                dostavaBox.setSelected(oldValue);
                reverting[0] = false;
            }
        });
        //checkbox panel
        dostavaFrame.getChildren().add(dostavaBox);

        //Panels pack
        VBox.setVgrow(box1, Priority.ALWAYS); // auto resize buttons panel height to available height
        VBox.setVgrow(box2, Priority.ALWAYS); // auto resize buttons panel height to available height
        VBox.setVgrow(box3, Priority.ALWAYS); // auto resize buttons panel height to available height
        VBox.setVgrow(box4, Priority.ALWAYS); // auto resize buttons panel height to available height
        VBox.setVgrow(box5, Priority.ALWAYS); // auto resize buttons panel height to available height

        box1.setSpacing(5);
        box2.setSpacing(5);
        box3.setSpacing(5);
        box4.setSpacing(5);
        box5.setSpacing(5);
        // Row order sets the on-screen order: tables read left to right, then top to bottom.
        box1.getChildren().addAll(btn1, btn2);
        box2.getChildren().addAll(btn3, btn4);
        box3.getChildren().addAll(btn5, btn6);
        box4.getChildren().addAll(btn7, btn8);
        box5.getChildren().addAll(btn9, btn10);

        //Set initial buttons sizes
        HBox.setHgrow(btn1, Priority.ALWAYS);
        HBox.setHgrow(btn2, Priority.ALWAYS);
        HBox.setHgrow(btn3, Priority.ALWAYS);
        HBox.setHgrow(btn4, Priority.ALWAYS);
        HBox.setHgrow(btn5, Priority.ALWAYS);
        HBox.setHgrow(btn6, Priority.ALWAYS);
        HBox.setHgrow(btn7, Priority.ALWAYS);
        HBox.setHgrow(btn8, Priority.ALWAYS);
        HBox.setHgrow(btn9, Priority.ALWAYS);
        HBox.setHgrow(btn10, Priority.ALWAYS);

        //Pack a main box with buttons, main panel and checkbox
        mainBox.getChildren().addAll(box1,box2,box3,box4,box5);
        VBox.setVgrow(box1, Priority.ALWAYS);
        VBox.setVgrow(box2, Priority.ALWAYS);
        VBox.setVgrow(box3, Priority.ALWAYS);
        VBox.setVgrow(box4, Priority.ALWAYS);
        VBox.setVgrow(box5, Priority.ALWAYS);
        VBox.setVgrow(mainBox, Priority.ALWAYS); // auto set main panel height to available height
        // The panel's children end up in this order: title, sectorSign, the button grid, and the
        // delivery row at the bottom.
        this.getChildren().addAll(mainBox, dostavaFrame);
        VBox.setVgrow(mainBox, Priority.ALWAYS);

        // Called last so that sectorName is set and all ten buttons exist. It sets the final text,
        // style and mouse handlers from the stored data.
        renderBtns();
    }
}
