/*
 * Shows one day's stock movements per product in a table. Each row lists the ordered, exited and
 * entered quantities and the resulting stock. initialize binds the columns, loads the current date
 * and then enables the date picker handler. Every later date change converts the picked day to
 * midnight and reloads. loadHistory formats each StockHistoryInfo into a StockHistoryView row, and
 * printQuantity decides how each number is shown.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.StockHistoryInfo;
import com.telvozo.pos.ticket.StockHistoryView;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class StockHistoryController {

    @FXML
    DatePicker datepicker;
    @FXML
    TableView tableView;
    @FXML
    TableColumn product;
    @FXML
    TableColumn commande;
    @FXML
    TableColumn sortie;
    @FXML
    TableColumn entree;
    @FXML
    TableColumn stock;

    private AppView m_App;

    private DataLogicSales dlSales;

    private Date dateSearch;

    /**
     * True only while initialize runs, so the picker's handler ignores events until the first load
     * is done.
     */
    private boolean firstTime;

    private List<StockHistoryInfo> stockHistory;

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    public void initialize(AppView app, Scene scene) throws BasicException {
        m_App = app;

        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");

        datepicker.setValue(LocalDate.now());
        
        // Each column reads the StockHistoryView property of the same name, so renaming a getter
        // there empties the column.
        product.setCellValueFactory(new PropertyValueFactory<>("product"));
        commande.setCellValueFactory(new PropertyValueFactory<>("commande"));
        sortie.setCellValueFactory(new PropertyValueFactory<>("sortie"));
        entree.setCellValueFactory(new PropertyValueFactory<>("entree"));
        stock.setCellValueFactory(new PropertyValueFactory<>("stock"));
        firstTime = true;
        
        datepicker.getEditor().getProperties().put("vkType", 4);
        datepicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
               if (!firstTime) {
                    dateSearch = getDateRepair(datepicker.getValue());
                    try {
                        loadHistory();
                    } catch (BasicException ex) {
                        Logger.getLogger(StockHistoryController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
       
        // The first load uses the current moment, not midnight. Only dates picked later go through
        // getDateRepair.
        dateSearch = new Date();
        loadHistory();
        firstTime = false;
       
    }

    /**
     * Returns midnight at the start of the given day in the system time zone, the same conversion
     * StockController uses for stock operations.
     */
    public Date getDateRepair(LocalDate localDate) {
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        Date date = Date.from(instant);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.getTime();
    }

    /**
     * Replaces the whole table content with the history for dateSearch. An empty result leaves the
     * table empty.
     */
    private void loadHistory() throws BasicException {
        stockHistory = dlSales.getStockHistory(dateSearch);
        List<StockHistoryView> items = new ArrayList<>();
        for (StockHistoryInfo stock : stockHistory) {
            items.add(new StockHistoryView(stock.getNameProduct(), printQuantity(stock.getQuantityCommande()),printQuantity(stock.getQuantitySortie()), printQuantity(stock.getQuantityEntree()), printQuantity(stock.getStock())));
        }
        ObservableList<StockHistoryView> data
                = FXCollections.observableArrayList(items);
        tableView.setItems(data);
        
    }
    
    /**
     * Reloads with the date last searched, without reading the picker again.
     */
    public void load() throws BasicException{
        loadHistory();
    }

     /**
      * Whole values use the integer format and others the decimal format. For example, 3.0 prints
      * through Formats.INT and 2.5 through Formats.DOUBLE.
      */
     public String printQuantity(double multiply) {
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        } else {
            return Formats.DOUBLE.formatValue(multiply);
        }

    }
}
