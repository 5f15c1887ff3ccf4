/*
 * Drives an address search dialog that suggests places as the user types and returns the one
 * picked. Each text change with at least three characters cancels any pending lookup and schedules
 * a new one a second later on a single-thread scheduler, so a burst of typing sends one request.
 * The lookup runs off the UI thread, and Platform.runLater then fills the list view. Selecting an
 * entry stores its Place in result and closes the stage. Hiding the dialog shuts the scheduler
 * down, and showing it again creates a new one.
 */
package com.telvozo.controllers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import se.walkercrou.places.GoogleServices;
import se.walkercrou.places.Place;
import se.walkercrou.places.Prediction;

public class geoController {

    @FXML
    TextField autoComplete;
    @FXML
    ListView listView;

    @FXML
    GridPane pane_geo;
    private Stage stage;
    /**
     * [0] is the chosen Place, null until one is selected; [1] starts true and stays true.
     */
    private Object[] result;
    private GoogleServices client;
    private Place placeCurrent;
    private ScheduledFuture scheduledFuture;
    private ScheduledExecutorService scheduler;
    private ObservableList<Place> data;
    /**
     * Places from the latest lookup, which are copied into data for the list view.
     */
    private List<Place> items;

    public void init(Stage stage) {
        pane_geo.requestFocus();
        this.stage = stage;

        result = new Object[2];
        result[0] = null;
        result[1] = true;
        items = new ArrayList<>();
        client = new GoogleServices();
        data = FXCollections.observableArrayList();

        // A single thread runs lookups one by one; it is shut down when the dialog is hidden.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        stage.addEventHandler(WindowEvent.WINDOW_HIDDEN, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                scheduler.shutdownNow();
            }
        });
        stage.addEventHandler(WindowEvent.WINDOW_SHOWING, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // Only a shut-down scheduler is replaced, so the first show keeps the one made in
                // init.
                if (scheduler.isShutdown()) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
            }
        });

        listView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Place>() {
            @Override
            public void changed(ObservableValue<? extends Place> observable, Place oldValue, Place newValue) {
                Place place = newValue;
                // Clearing the list can make the selection null, and a null selection is ignored.
                if (place != null) {
                    result[0] = place;
                    result[1] = true;
                    stage.close();
                }
            }
        });

        autoComplete.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                callUpdate();
            }

            private void callUpdate() {
                System.out.println("+++++++++++++++++++++test");
                // Below three characters no lookup runs: pending work is cancelled and all three
                // lists are cleared.
                if (autoComplete.getText().length() >= 3) {
                    if (scheduledFuture != null) {
                        // cancel(true) drops a lookup that has not fired yet and interrupts one
                        // already running. So if "Pari" is typed within a second of "Par", only
                        // "Pari" is searched.
                        scheduledFuture.cancel(true);
                    }
                    final String inputText = autoComplete.getText();
                    if (!inputText.isEmpty()) {
                        scheduledFuture = scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (items.size() > 0) {
                                    items.clear();
                                }
                                // The query is prefixed with "France, ", so typing "Lyon" searches
                                // "France, Lyon".
                                final List<Prediction> predictions = client.getPlacePredictions("France, " + inputText);
                                // List updates must run on the JavaFX thread, hence runLater; a
                                // null prediction list leaves the list view showing its previous
                                // entries.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (predictions != null) {
                                            for (Prediction prediction : predictions) {
                                                items.add(prediction.getPlace());
                                            }
                                            data.setAll(items);
                                            listView.setItems(data);
                                        }
                                    }
                                });
                            }
                        }, 1, TimeUnit.SECONDS);
                    }

                } else {
                    listView.getItems().clear();
                    data.clear();
                    items.clear();
                    if (scheduledFuture != null) {
                        scheduledFuture.cancel(true);
                    }
                }

            }

        });

    }

    public Object[] getResult() {
        return result;
    }

}
