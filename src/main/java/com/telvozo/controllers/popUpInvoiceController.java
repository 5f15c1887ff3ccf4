/*
 * Shows a popup that lists the tickets of the current business day and turns a selected ticket
 * into a printed invoice. init() computes the business-day window and fills the table, and it
 * wires a selection listener that loads the chosen ticket's header and lines into currentOrder.
 * editInvoice() then swaps the table for the customer form, and printInvoice() validates that
 * form, saves the invoice once and prints it. The order of calls is init, then a table selection,
 * then editInvoice, then printInvoice; each step reads the fields the step before it set.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JOrderPrint;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoView;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.swing.JFrame;

public class popUpInvoiceController {

	@FXML
	Button btn_print_facture;
	@FXML
	Button btn_edit;
	@FXML
	TableView tableView;
	@FXML
	GridPane edit_pane;
	@FXML
	GridPane top_invoice_pane;
	@FXML
	GridPane footer_print_pane;
	@FXML
	TableColumn num_order;

	@FXML
	TableColumn date_order;

	@FXML
	TableColumn hour_order;
	@FXML
	TableColumn type_order;
	@FXML
	TableColumn etat_order;
	@FXML
	TableColumn total_order;
	@FXML
	TableColumn serveur_order;

	@FXML
	TextField jCompany;
	@FXML
	Label jCompanyLabel;
	@FXML
	ToggleGroup groupe;
	@FXML
	RadioButton physical;
	@FXML
	RadioButton moral;
	@FXML
	TextField jName;
	@FXML
	Label jNameLabel;
	@FXML
	TextField jAddress;
	@FXML
	Label jAddressLabel;
	@FXML
	TextField jZipCode;
	@FXML
	Label jZipCodeLabel;
	@FXML
	TextField jCity;
	@FXML
	Label jCityLabel;
	@FXML
	TextField jCountry;
	@FXML
	Label jCountryLabel;
	@FXML
	TextField jSiret;
	@FXML
	Label jSiretLabel;
	@FXML
	TextField jCodeNAF;
	@FXML
	Label jCodeNAFLabel;
	@FXML
	TextField jTVA;
	@FXML
	Label jTVALabel;
	@FXML
	FlowPane switchMoralPhysicalFP;
	/**
	 * These are shared static formatters that render a ticket's date as day-month-year and its
	 * time as hour:minute for the table columns.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	@FXML
	TableColumn table_order;
	private Stage stage;
	private AppView app;
	/**
	 * This is the business day whose window setTime turns into dateStart and dateEnd. It is moved
	 * back one day just after midnight.
	 */
	private Date date;
	protected DataLogicSales dlSales;
	/**
	 * These are the bounds passed to the ticket queries in loadOrder, so they must be set by
	 * setTime before loadOrder runs.
	 */
	private Date dateStart;
	private Date dateEnd;
	private List<PrinterInfo> printers;
	List<TicketLineInfo> productToSend;
	/**
	 * This list runs parallel to orderItems: index i of each list refers to the same ticket, and
	 * the selection listener relies on that.
	 */
	private List<TicketInfo> orders;
	/**
	 * This is the ticket chosen in the table, with its internal and external lines attached.
	 * editInvoice and printInvoice both work on it.
	 */
	private TicketInfo currentOrder;
	private EnteteInfo entetTicket;
	private List<TicketInfoView> orderItems;
	// The invoice saved for the selected ticket, reused when its printing is tried again.
	private Facture savedInvoice;


	/**
	 * The steps here must keep their order: dlSales has to be set before loadOrder, and setTime
	 * before loadOrder, because loadOrder reads dateStart and dateEnd.
	 */
	public void init(Stage stage, AppView app) {
		this.stage = stage;
		this.app = app;
		this.dlSales = (DataLogicSales) this.app.getBean("com.telvozo.pos.forms.DataLogicSales");

		this.currentOrder = null;
		this.entetTicket = null;

		tableView.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener() {
					@Override
					public void changed(ObservableValue arg0, Object arg1, Object arg2) {
						// The index is -1 when the selection is cleared, for example when setItems
						// replaces the table content, so nothing is loaded in that case.
						if (tableView.getSelectionModel().getSelectedIndex() != -1) {

							int row = orderItems.indexOf(tableView.getSelectionModel().getSelectedItem());
							if (row != -1) {
								// The selected item is looked up in the unsorted item list, which
								// loadOrder builds in the same order as orders, one item per order.
								currentOrder = orders.get(row);
								// The reset stops an invoice saved for the previous ticket from
								// being reprinted for this one.
								savedInvoice = null;
								try {
									entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
									List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
									List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
									// External lines are appended after the ticket's own lines, so
									// the printed invoice lists both kinds.
									lines.addAll(linesExterne);
									currentOrder.setLines(lines);
								} catch (BasicException ex) {
									// On failure the error is only logged. currentOrder has
									// already switched, and any of entetTicket or the lines not
									// yet assigned keep their earlier values.
									Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);

								}


							}

						}
					}

				});
		physical.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {

				if (physical.isSelected()) {


					// The pane is cleared first because a JavaFX pane refuses a node that is
					// already its child. Without the clear, a second click would fail on
					// switchMoralPhysicalFP.
					edit_pane.getChildren().clear();
					edit_pane.add(switchMoralPhysicalFP, 0, 0);

					// The private-person layout uses rows 1 to 5 only; the company, SIRET and VAT
					// fields are left out of the pane.
					edit_pane.add(jNameLabel, 0, 1);
					edit_pane.add(jName, 1, 1);
					edit_pane.add(jAddressLabel, 0, 2);
					edit_pane.add(jAddress, 1, 2);
					edit_pane.add(jCityLabel, 0, 3);
					edit_pane.add(jCity, 1, 3);
					edit_pane.add(jZipCodeLabel, 0, 4);
					edit_pane.add(jZipCode, 1, 4);
					edit_pane.add(jCountryLabel, 0, 5);
					edit_pane.add(jCountry, 1, 5);


				}

				if (groupe != null) {
					groupe.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
						public void changed(ObservableValue<? extends Toggle> ob, Toggle o, Toggle n) {



						}
					});
				}
			}
		});
		moral.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {

				if (moral.isSelected()) {


					// The company layout adds company, SIRET and VAT number to the shared address
					// fields, filling rows 1 to 7 below the person/company switch.
					edit_pane.getChildren().clear();
					edit_pane.add(switchMoralPhysicalFP, 0, 0);

					edit_pane.add(jCompanyLabel, 0, 1);
					edit_pane.add(jCompany, 1, 1);
					edit_pane.add(jAddressLabel, 0, 2);
					edit_pane.add(jAddress, 1, 2);
					edit_pane.add(jCityLabel, 0, 3);
					edit_pane.add(jCity, 1, 3);
					edit_pane.add(jZipCodeLabel, 0, 4);
					edit_pane.add(jZipCode, 1, 4);
					edit_pane.add(jCountryLabel, 0, 5);
					edit_pane.add(jCountry, 1, 5);
					edit_pane.add(jSiretLabel, 0, 6);
					edit_pane.add(jSiret, 1, 6);
					edit_pane.add(jTVALabel, 0, 7);
					edit_pane.add(jTVA, 1, 7);


				}
				if (groupe != null) {
					groupe.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
						public void changed(ObservableValue<? extends Toggle> ob, Toggle o, Toggle n) {



						}
					});
				}
			}
		});

		Calendar calToday = Calendar.getInstance();
		date = DateUtils.getToday();


		num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
		table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
		date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
		hour_order.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
		type_order.setCellValueFactory(new PropertyValueFactory<>("typeOrder"));
		etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
		total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
		serveur_order.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));

		//Si l'heure actuelle est entre 00h et l'heure de fin de caisse, on affiche encore les commandes de la veille
		if ((AppLocal.dateStart >= AppLocal.dateEnd) && (calToday.getTime().getHours() >= 0) && (calToday.getTime().getHours() <= AppLocal.dateEnd)) {
			calToday.setTime(date);
			calToday.add(Calendar.DAY_OF_YEAR, -1);
			date = calToday.getTime();


		}
		// Today's or yesterday's date is converted into the query window before the tickets are
		// loaded.
		setTime(date);


		try {

			loadOrder();

		} catch (BasicException ex) {
			Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);

		}
		// The popup opens on the ticket list with only the edit button in the footer; editInvoice
		// later replaces both.
		top_invoice_pane.getChildren().clear();
		top_invoice_pane.add(tableView, 0, 0);
		footer_print_pane.getChildren().clear();
		footer_print_pane.add(btn_edit, 0, 0);
		btn_print_facture.setDisable(false);
	}


	/**
	 * Each bound is found by adding hour counts to the given date. If date is a midnight, with
	 * start 10 and end 3, the window runs from 10:00 that day to 27 hours later, 03:00 the next
	 * day. With start 8 and end 22, it stays within the same day.
	 */
	public void setTime(Date date) {
		Calendar calStart = Calendar.getInstance();
		calStart.setTime(date);
		calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
		calStart.getTime();
		dateStart = calStart.getTime();

		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(date);

		// When the start hour is not below the end hour, the closing time falls on the next day,
		// so 24 hours are added to reach it.
		if (AppLocal.dateStart >= AppLocal.dateEnd) {
			calEnd.add(Calendar.HOUR_OF_DAY, (AppLocal.dateEnd + 24));
		} else {
			calEnd.add(Calendar.HOUR_OF_DAY, (AppLocal.dateEnd));
		}
		calEnd.getTime();
		dateEnd = calEnd.getTime();
	}

	/**
	 * chercher les commandes par rapport à la date renseignée+ l'heure de fermeture de caisse+ l'utilisateur connecté
	 *
	 * @throws BasicException
	 */
	private void loadOrder() throws BasicException {

		//if the role of current user is "2", show only his tickets
		if ("2".equals(app.getAppUserView().getUser().getRole())) {
			// Users with role "2" only see the tickets they recorded themselves; every other role
			// gets all tickets in the window.
			orders = dlSales.loadTicketInvoiceByuser(dateStart, dateEnd,
					app.getAppUserView().getUser().getId());

		} else {
			orders = dlSales.loadTicketInvoice(dateStart, dateEnd);
		}

		List<TicketInfoView> items = new ArrayList<TicketInfoView>();
		for (TicketInfo order : orders) {
			String table = "";
			// An id of -1 marks a ticket without a table, and such a ticket shows an empty table
			// cell.
			if (order.getIdTable() != -1) {
				table = String.valueOf(order.getTable().getNumber());
			}
			String status = getStatus(order.getStatus());

			// One view item is added per ticket, in the same order as orders, which keeps the two
			// lists index-aligned.
			items.add(new TicketInfoView(

						Integer.valueOf(order.getNumero_order()),
						table,
						dateFormatter.format(order.getDate()),
						timeFormatter.format(order.getDate()),
						order.getType(),
						status,
						order.printTotalOrder(),
						order.getUser().getName()));

		}
		// The unsorted items list is kept, and the table gets its own observable copy. Sorting the
		// table therefore reorders the copy and not orderItems, so indexOf still maps back to
		// orders.
		orderItems = items;
		ObservableList<TicketInfoView> data = FXCollections.observableArrayList(items);
		tableView.setItems(data);


	}

	/**
	 * Nothing happens unless a ticket with at least one line is selected and getInvoice() is zero
	 * or below.
	 */
	public void editInvoice() {

		if ((currentOrder != null) && (currentOrder.getLinesCount() > 0)) {
			if (currentOrder.getInvoice() <= 0) {

				// The table is removed and the form is shown in its company layout with seven
				// field rows.
				top_invoice_pane.getChildren().clear();
				edit_pane.getChildren().clear();
				edit_pane.add(switchMoralPhysicalFP, 0, 0);

				edit_pane.add(jCompanyLabel, 0, 1);
				edit_pane.add(jCompany, 1, 1);
				edit_pane.add(jAddressLabel, 0, 2);
				edit_pane.add(jAddress, 1, 2);
				edit_pane.add(jCityLabel, 0, 3);
				edit_pane.add(jCity, 1, 3);
				edit_pane.add(jZipCodeLabel, 0, 4);
				edit_pane.add(jZipCode, 1, 4);
				edit_pane.add(jCountryLabel, 0, 5);
				edit_pane.add(jCountry, 1, 5);
				edit_pane.add(jSiretLabel, 0, 6);
				edit_pane.add(jSiret, 1, 6);
				edit_pane.add(jTVALabel, 0, 7);
				edit_pane.add(jTVA, 1, 7);


				top_invoice_pane.add(edit_pane, 0, 0);

				footer_print_pane.getChildren().clear();

				footer_print_pane.add(btn_print_facture, 0, 0);
				// The footer now offers printing instead of editing.
				btn_print_facture.setDisable(false);

				edit_pane.requestFocus();
			}
		}
	}

	/**
	 * The physical radio button picks which fields are read and checked. Whichever fields are not
	 * shown in the pane are still read if that branch runs.
	 */
	public void printInvoice() {
		if (physical.isSelected()) {

			// The method returns true when a required field is empty, so this branch is the error
			// path and the invoice is only built in the else branch.
			if (isValidFormPhysical()) {//les champs du formulaire ne sont pas remplient correctement

				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
						"Merci de remplir les champs necessaires.",
						1500, NPosition.BOTTOM_RIGHT);


			} else {

				// Only the person's name and address fields go into the invoice; the company,
				// SIRET and VAT fields are not set here.
				Facture facture = new Facture();
				facture.setPhysical_person(true);
				facture.setName_contact(jName.getText());
				facture.setAddress(jAddress.getText());
				facture.setZip_code(jZipCode.getText());
				facture.setCity(jCity.getText());
				facture.setCountry(jCountry.getText());
				facture.setTicket(currentOrder.getId());
				facture.setDateFacture(new Date());

				try {
					// The invoice is stored through addFacture only once per selected ticket. A
					// retry after a failed print reuses savedInvoice, so the invoice just built
					// from the form is then not used.
					Facture f = savedInvoice != null ? savedInvoice : dlSales.addFacture(facture, app.getAppUserView().getUser().getId());
					savedInvoice = f;
					PrinterHelper printer = new PrinterHelper();
					System.out.println("++++++++++++++++++++++++++print facture1");
					// Payments are read fresh just before printing so the invoice shows the
					// ticket's current payments.
					currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
					printer.printFacture(f, currentOrder, entetTicket, 0);

					// The stage closes only after printing succeeds. On a BasicException the
					// window stays open for another try.
					stage.close();


				} catch (BasicException ex) {
					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 1500,
							NPosition.BOTTOM_RIGHT);
					Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
					System.out.println("" + ex.getMessage());
				}
			}


		} else {
			// As in the person branch, true here means the form is incomplete or the SIRET is
			// invalid.
			if (isValidFormMoral()) {


				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Merci de remplir les champs necessaires.",
						1500, NPosition.BOTTOM_RIGHT);

			} else {
				Facture facture = new Facture();
				facture.setPhysical_person(false);
				facture.setCompany(jCompany.getText());
				facture.setAddress(jAddress.getText());
				facture.setZip_code(jZipCode.getText());
				facture.setCity(jCity.getText());
				facture.setCountry(jCountry.getText());
				facture.setSiret(jSiret.getText());
				facture.setNum_tva(jTVA.getText());
				facture.setTicket(currentOrder.getId());
				facture.setDateFacture(new Date());

				try {
					// The print count is set to 1 before saving, and only in this company branch.
					facture.setNb_print(1);
					Facture f = savedInvoice != null ? savedInvoice : dlSales.addFacture(facture, app.getAppUserView().getUser().getId());
					savedInvoice = f;
					PrinterHelper printer = new PrinterHelper();
					System.out.println("++++++++++++++++++++++++++print facture1");
					currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
					printer.printFacture(f, currentOrder, entetTicket, 0);
					stage.close();
				} catch (BasicException ex) {
					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 1500,
							NPosition.BOTTOM_RIGHT);
					Logger.getLogger(JOrderPrint.class.getName()).log(Level.SEVERE, null, ex);
					System.out.println("" + ex.getMessage());
				}
			}
		}

	}

	/**
	 * verifier que le numero SIRET est correct
	 *
	 * @param siret
	 * @return
	 */
	private boolean isSiretValid(String siret) {
		// A SIRET passes only when it is non-empty, exactly 14 characters long and parses as a
		// long. For example, "12345678901234" passes, while a 13-digit value or one containing a
		// space fails.
		boolean status = false;
		//verifier que le numero siret n'est pas vide
		if (siret.isEmpty()) {
			status = false;

		} else {
			//verifier que le numero fait 14 caracteres et ne contient que des chiffres
			if ((siret.length() != 14) || (!isNumber(siret))) {
				status = false;
			} else {//le numero siret et valide
				status = true;
			}
		}
		return status;
	}

	/**
	 * verifier que les champs de la facture pour une personne physique sont remplient
	 *
	 * @return boolean
	 */
	private boolean isValidFormPhysical() {
		// Each empty field raises its own warning, so up to five notices can appear for one click.
		boolean status = false;
		if (jName.getText().isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le nom du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jAddress.getText().isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir l'adresse du client", 1500,
					NPosition.BOTTOM_RIGHT);

		}
		if (jZipCode.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le code postale du client",
					1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jCity.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir la ville du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jCountry.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le pays du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		// The method returns true if any of the five fields is empty, and false only when all are
		// filled.
		status = (jName.getText().isEmpty()) || (jAddress.getText().isEmpty()) || (jZipCode.getText().isEmpty())
				|| (jCity.getText().isEmpty()) || (jCountry.getText().isEmpty());
		return status;
	}

	/**
	 * verifier que les champs de la facture pour une personne morale sont remplient
	 *
	 * @return boolean
	 */
	private boolean isValidFormMoral() {
		boolean status = false;
		if (jCompany.getText().isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le nom du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jAddress.getText().isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir l'adresse du client", 1500,
					NPosition.BOTTOM_RIGHT);

		}
		if (jZipCode.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le code postale du client",
					1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jCity.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir la ville du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		if (jCountry.getText().isEmpty()) {

			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de remplir le pays du client", 1500,
					NPosition.BOTTOM_RIGHT);
		}
		//valider le numero siret
		if (isSiretValid(jSiret.getText()) == false) {

			// The VAT number is never checked; only the SIRET can block a company invoice beyond
			// the address fields.
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
					"Merci de remplir le numero SIRET (14 chiffres)", 1500,
					NPosition.BOTTOM_RIGHT);
		}

		// The SIRET is validated a second time here to build the result, after its warning was
		// already shown.
		status = (jCompany.getText().isEmpty()) || (jAddress.getText().isEmpty()) || (jZipCode.getText().isEmpty())
				|| (jCity.getText().isEmpty())

				|| (jCountry.getText().isEmpty()) || (isSiretValid(jSiret.getText()) == false);
		return status;
	}

	/**
	 * verifier qu'une chaine contient absolument des chiffres
	 *
	 * @param aString
	 * @return
	 */
	private boolean isNumber(String aString) {
		boolean result = false;
		try {
			// Any 14-digit value is far below the long maximum, so for SIRET input parsing fails
			// only on characters a long cannot hold, never on overflow.
			Long.parseLong(aString);
			result = true;
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}

	/**
	 * afficher le statut de la commande(en cours,Terminee, Annulee,Refund,Livree)
	 *
	 * @param status
	 * @return
	 */
	private String getStatus(String status) {
		// Codes match exactly and are case-sensitive, so "Refund" must be capitalized while the
		// other codes are lowercase.
		if (status != null) {
			switch (status) {
				case "paid":
					return "Terminée";
				case "pending":
					return "En cours";
				case "cancel":
					return "Annulée";
				case "Refund":
					return "remboursement";
				case "livre":
					return "Livrée";
			}
		}
		// A null or unknown status code yields null, which leaves the status cell of that row
		// blank.
		return null;
	}
}
