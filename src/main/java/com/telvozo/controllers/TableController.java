/*
 * Drives a dialog where the user enters a table number and a cover count with an on-screen digit
 * keypad. Each keypad method appends to, or trims, whichever of the two fields was clicked last,
 * which the shared textTable flag tracks. Valider looks the table up by number and accepts it only
 * if it is available, or creates it when no table has that number. It then fills result and closes
 * the stage. The caller must call init before the dialog is used and reads getResult after the
 * dialog closes.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TableInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class TableController {

    private Stage stage;
    @FXML
    TextField num_table;
    @FXML
    TextField num_couvert;
    /**
     * Result handed back to the caller: [0] the chosen TableInfo, [1] the cover count as an
     * Integer, [2] whether the dialog was confirmed. It keeps its defaults of null, 0 and false
     * when the stage closes any other way.
     */
    private Object[] result;
    /**
     * True while keypad input goes to the table field and false while it goes to the cover field;
     * mouse clicks on the two fields set it.
     */
    private boolean textTable;
    private AppView m_App;
    private DataLogicSales dlSales;
    private List<TableInfo> unavailableTables;

    public void init(Stage stage, AppView m_App) {
        this.stage = stage;
        this.m_App = m_App;
        // The data-access bean is fetched by class name from the application view, and every
        // lookup in Valider goes through it.
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        result = new Object[3];
        result[0] = null;
        result[1] = 0;
        result[2] = false;
        try {
            // A BasicException here is only logged, so the dialog still opens.
            unavailableTables = dlSales.getunavailableTables();
        } catch (BasicException ex) {
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Keypad input starts in the table field until the cover field is clicked.
        textTable = true;
        num_table.getProperties().put("vkType", 4);
        num_couvert.getProperties().put("vkType", 4);
        num_table.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textTable = true;
            }
        });
        num_couvert.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textTable = false;
            }
        });

    }

    public void Valider() {
        try {

            // Both fields are required; an empty one shows an error notice and keeps the dialog
            // open.
            if (num_table.getText().isEmpty() || num_couvert.getText().isEmpty()) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de remplir les champs necessaires.", 1500,
                        NPosition.TOP_RIGHT);
            } else {
                TableInfo table = dlSales.getTableByNum(Integer.parseInt(num_table.getText()));
                if (table != null) {
                    // An existing table is accepted only when isAvailable is true. For example, an
                    // available table 5 with 4 typed covers gives result {table 5, 4, true}.
                    if (table.isAvailable()) {
                        result[0] = table;
                        result[1] = Integer.parseInt(num_couvert.getText());
                        result[2] = true;
                        stage.close();
                    } else {
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Cette table est déjà réservée.", 1500,
                                NPosition.TOP_RIGHT);
                    }
                } else {
                    // No table has that number, so a new one is built from the typed number and
                    // cover count and saved. It is used only if addTablle returns a record;
                    // otherwise the dialog stays open without a notice.
                    TableInfo tableDB = new TableInfo(-1, Integer.parseInt(num_table.getText()), "table", Integer.parseInt(num_couvert.getText()), 0, 0, true, -1);
                    TableInfo tableResult = dlSales.addTablle(tableDB);
                    if (tableResult != null) {
                        result[0] = tableResult;
                        result[1] = Integer.parseInt(num_couvert.getText());
                        result[2] = true;
                        stage.close();
                    }
                }

            }

        } catch (BasicException | SQLException ex) {
            // On a data error the exception is logged and the dialog stays open with result
            // unchanged.
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Appends the digit to the field chosen by textTable; select1 to select9 do the same with
     * their own digit.
     */
    public void select0() {
        if (textTable) {
            num_table.setText(num_table.getText() + "0");
        } else {
            num_couvert.setText(num_couvert.getText() + "0");
        }
    }

    public void select1() {
        if (textTable) {
            num_table.setText(num_table.getText() + "1");
        } else {
            num_couvert.setText(num_couvert.getText() + "1");
        }
    }

    public void select2() {
        if (textTable) {
            num_table.setText(num_table.getText() + "2");
        } else {
            num_couvert.setText(num_couvert.getText() + "2");
        }
    }

    public void select3() {
        if (textTable) {
            num_table.setText(num_table.getText() + "3");
        } else {
            num_couvert.setText(num_couvert.getText() + "3");
        }
    }

    public void select4() {
        if (textTable) {
            num_table.setText(num_table.getText() + "4");
        } else {
            num_couvert.setText(num_couvert.getText() + "4");
        }
    }

    public void select5() {
        if (textTable) {
            num_table.setText(num_table.getText() + "5");
        } else {
            num_couvert.setText(num_couvert.getText() + "5");
        }
    }

    public void select6() {
        if (textTable) {
            num_table.setText(num_table.getText() + "6");
        } else {
            num_couvert.setText(num_couvert.getText() + "6");
        }
    }

    public void select7() {
        if (textTable) {
            num_table.setText(num_table.getText() + "7");
        } else {
            num_couvert.setText(num_couvert.getText() + "7");
        }
    }

    public void select8() {
        if (textTable) {
            num_table.setText(num_table.getText() + "8");
        } else {
            num_couvert.setText(num_couvert.getText() + "8");
        }
    }

    public void select9() {
        if (textTable) {
            num_table.setText(num_table.getText() + "9");
        } else {
            num_couvert.setText(num_couvert.getText() + "9");
        }
    }

    /**
     * Removes the last character of the active field and does nothing when that field is empty.
     */
    public void selectBack() {
        if (textTable) {
            if (num_table.getText().length() >= 1) {
                num_table.setText(num_table.getText().substring(0, num_table.getText().length() - 1));
            }

        } else {
            if (num_couvert.getText().length() >= 1) {
                num_couvert.setText(num_couvert.getText().substring(0, num_couvert.getText().length() - 1));
            }
        }
    }

    /**
     * Returns the field itself, so the caller sees exactly what Valider stored.
     */
    public Object[] getResult() {
        return result;
    }

}
