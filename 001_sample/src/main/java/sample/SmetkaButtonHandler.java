/*
 * Opens a modal, undecorated payment window for one table when its button is clicked, choosing the
 * keyboard or touch layout from the setting returned by Main.con.getSmetkaUI(). The loaded
 * controller is kept in a static field and given the sector and table id before the window is
 * shown. For sector buttons it also remembers the enclosing SectorPanel, and when the window
 * hides, that panel and the main controller redraw their buttons.
 */
package sample;

import java.io.IOException;
import java.util.Objects;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Class for handling mouse clicks on a button used for payment
 */
public class SmetkaButtonHandler implements EventHandler {

    /**
     * The table number and sector passed in at construction; both go to the window's controller
     * and its title label.
     */
    int  id;
    String sector;
    /**
     * Static, so only the controller of the most recently opened window of each layout is held,
     * and each click replaces it.
     */
    public static SmetkaControl controller;
    public static SmetkaTouchControl touchController;

    public SmetkaButtonHandler(String sector,int id){
        this.id = id;
        this.sector = sector;

    }


    @Override
    public void handle(Event event) {

        try {

            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setResources(Main.resources);
            Stage stage = new Stage();

            Parent root;

            // The setting must be exactly "Keyboard" or "Touch"; any other value loads nothing,
            // and the new stage is never shown.
            if (Main.con.getSmetkaUI().equals("Keyboard")) {
                fxmlLoader.setLocation(getClass().getResource("Res/smetka.fxml"));
                root = fxmlLoader.load();
                controller = fxmlLoader.getController();

                controller.setId(id);
                controller.setSector(sector);
                // The label shows sector and id joined by a slash, for example "5 / 12" for sector
                // "5" and id 12.
                controller.numberId.setText(sector + " / " + id);

                Scene scene = new Scene(root);
                scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());

                    // Screens at least 1600 pixels wide get the "large-screen" style class, so
                    // App.css can enlarge the layout.
                    if(Main.screenWidth >= 1600){
                        root.getStyleClass().add("large-screen");
                    }

                // The window leaves 80 pixels of width and 100 of height free, for example 1840 by
                // 980 on a 1920 by 1080 screen.
                stage.setWidth(Main.screenWidth - 80);
                stage.setHeight(Main.screenHeight - 100);
                stage.centerOnScreen();
                stage.setScene(scene);
                stage.setTitle(Main.resources.getString("smetka.title"));
                // Modality and style must be set before show(), because JavaFX rejects these calls
                // once a stage has been shown.
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.show();

            }else if(Main.con.getSmetkaUI().equals("Touch")){
                fxmlLoader.setLocation(getClass().getResource("Res/smetka-touch.fxml"));
                root = fxmlLoader.load();
                touchController = fxmlLoader.getController();

                touchController.setId(id);
                touchController.setSector(sector);
                touchController.numberId.setText(sector + " / " + id);

                Scene scene = new Scene(root);
                scene.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("Res/App.css")).toExternalForm());

                if(Main.screenWidth >= 1600){
                    root.getStyleClass().add("large-screen");
                }

                stage.setWidth(Main.screenWidth - 80);
                stage.setHeight(Main.screenHeight - 100);
                stage.centerOnScreen();
                stage.setScene(scene);
                stage.setTitle(Main.resources.getString("smetka.title"));
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.show();

            }


            // Remember the sector panel the clicked button belongs to, so it can be re-rendered on close
            if(Integer.parseInt(sector) > 4 && Main.sectorPanel == null && Integer.parseInt(sector) <= Main.sectorCount){
                // Climbs the scene graph from the clicked node to its SectorPanel; if none is
                // found, Main.sectorPanel stays null and only the main buttons are redrawn later.
                Node parent = (Node) event.getSource();
                while(parent != null && !(parent instanceof SectorPanel)){
                    parent = parent.getParent();
                }
                if(parent instanceof SectorPanel){
                    Main.sectorPanel = (SectorPanel) parent;
                }
            }

            // Clearing Main.sectorPanel after the redraw lets the next click in a sector record
            // its own panel, since the check above only records one while the field is null.
            stage.setOnHiding(windowEvent -> {
                if (Main.sectorPanel != null){
                    Main.sectorPanel.renderBtns();
                    Main.sectorPanel = null;
                }
                Main.controller.renderBtns();
            });

        } catch (IOException e) {
            // Only FXML loading errors are caught here; they are printed and no window appears.
            e.printStackTrace();
        }

    }
}
