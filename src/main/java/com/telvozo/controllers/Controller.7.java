package com.telvozo.controllers;

import com.google.maps.model.LatLng;
import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.Point;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

import se.walkercrou.places.AddressFinderHelper;
import se.walkercrou.places.GoogleServices;

public class Controller {

	private AppView m_App;
	private TicketInfo ticket;
	private DataLogicSales dlSales;
	protected List<CategoryInfo> categories;
	private String typeOrder;
	private Scene scene;
	private List<LivreurInfo> listLivreurs;
	private TicketInfo lastOrder;
	@FXML
	GridPane gridPane;
	@FXML
	Button button_sp;
	@FXML
	Button button_emp;
	@FXML
	Button button_lv;
	@FXML
	GridPane button_caisse;

	protected List<PrinterInfo> printers;
	private CustomerInfoExt customer;
	private AddressInfo address;
	private double lat;
	private double lon;
	private GoogleServices client;
	private CategoryInfo currentCategory;
	private HashMap<Integer, ButtonCategory> btnsCategory;

	// opens the cash fund popup for closing; the ticket is reset once it is hidden
	public void closeCaisse() {
		try {
			String fxmlFile = "/fxml/popUp_closeCaisse.fxml";
			FXMLLoader loader = new FXMLLoader();
			Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
			closeCaisseController controller = (closeCaisseController) loader.getController();
			Scene scenePop = new Scene(rootNode, 500, 400);
			scenePop.getStylesheets().add("/styles/styles.css");

			final Stage modalStage = new Stage();
			modalStage.setScene(scenePop);
			modalStage.setTitle("Fond de caisse \u00e0 la fermeture");
			modalStage.initOwner(scene.getWindow());
			modalStage.initModality(Modality.APPLICATION_MODAL);
			modalStage.initStyle(StageStyle.UTILITY);
			modalStage.setAlwaysOnTop(true);
			controller.init(modalStage, m_App);
			modalStage.show();
			AppLocal.listPopUp.add(modalStage);
			modalStage.setOnHidden(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					AppLocal.listPopUp.remove(modalStage);
					initTicket();
					loadPanier();
				}
			});
		} catch (IOException | BasicException ex) {
			Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void validLV() {
		if (ticket.getLinesCount() > 0) {
			try {
				listLivreurs = dlSales.getLivreurs();
				String fxmlFile = "/fxml/popUp_livraison.fxml";
				FXMLLoader loader = new FXMLLoader();
				Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
				popLivraisonController controller = (popLivraisonController) loader.getController();
				Scene scenePop = new Scene(rootNode, 500, 300);
				scenePop.getStylesheets().add("/styles/styles.css");

				final Stage modalStage = new Stage();
				modalStage.setScene(scenePop);
				modalStage.setTitle("Livraison");
				modalStage.initOwner(scene.getWindow());
				modalStage.initModality(Modality.APPLICATION_MODAL);
				modalStage.initStyle(StageStyle.UTILITY);
				modalStage.setAlwaysOnTop(true);
				controller.init(modalStage, listLivreurs, null, null, null, false);
				modalStage.show();
				AppLocal.listPopUp.add(modalStage);
				modalStage.setOnHidden(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent event) {
						AppLocal.listPopUp.remove(modalStage);
						// The result array holds the delivery person at 0, the payment mode at 1,
						// the time at 2 and a confirmation flag at 3; nothing is saved unless the
						// flag is true.
						Object[] result = controller.getResult();
						if ((boolean) result[3]) {

							String typePayment = (String) result[1];
							LivreurInfo livreur = (LivreurInfo) result[0];
							String time = (String) result[2];
							ticket.setCustomer(customer);
							// The address id comes from the address field, so this expects address
							// to be set before delivery is validated.
							saveOrderLivraison(ticket, livreur, time, typePayment, address.getId());
						}
					}
				});
			} catch (IOException | BasicException ex) {
				Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public void validUpdateLV() {
		if (ticket.getLinesCount() > 0) {
			try {
				listLivreurs = dlSales.getLivreurs();
				String fxmlFile = "/fxml/popUp_livraison.fxml";
				FXMLLoader loader = new FXMLLoader();
				Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
				popLivraisonController controller = (popLivraisonController) loader.getController();
				Scene scenePop = new Scene(rootNode, 500, 300);
				scenePop.getStylesheets().add("/styles/styles.css");

				final Stage modalStage = new Stage();
				modalStage.setScene(scenePop);
				modalStage.setTitle("Livraison");
				modalStage.initOwner(scene.getWindow());
				modalStage.initModality(Modality.APPLICATION_MODAL);
				modalStage.initStyle(StageStyle.UTILITY);
				modalStage.setAlwaysOnTop(true);
				// Preloads the popup with the ticket's current delivery person, time and payment
				// mode so they can be edited in place.
				controller.init(modalStage, listLivreurs, ticket.getLivreur(), ticket.getTempsLv(),
						ticket.getModePayment(), true);
				modalStage.show();
				AppLocal.listPopUp.add(modalStage);
				modalStage.setOnHidden(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent event) {
						AppLocal.listPopUp.remove(modalStage);
						Object[] result = controller.getResult();
						if ((boolean) result[3]) {
							String typePayment = (String) result[1];
							LivreurInfo livreur = (LivreurInfo) result[0];
							String time = (String) result[2];
							updateOrderLivraison(ticket, livreur, time, typePayment);
						}
					}
				});
			} catch (IOException | BasicException ex) {
				Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public void saveOrderLivraison(TicketInfo ticket, LivreurInfo livreur, String temps, String modePayment,
			int addressID) {
		try {
			if (ticket.getLinesCount() > 0) {
				for (TicketLineInfo line : ticket.getLines()) {
					// Lines flagged by isNext are skipped, so their stored pre-tax and tax amounts
					// are left as they were.
					if (!line.isNext()) {
						// Splits a tax-inclusive unit price net of discount into its pre-tax part,
						// taking the tax rate as a fraction. Example: price 12, discount 0, rate
						// 0.2 gives ht 10 and tax 2 per unit, both then scaled by the quantity.
						Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
						line.setHtAmount(ht * line.getMultiply());
						line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
					}
				}
				// The order number is read and the stored counter is then set to one past it, so
				// the next delivery gets the following number.
				int numberOrder = dlSales.getumberOrder();
				ticket.setNumero_order(numberOrder);
				ticket.setNumero_order(numberOrder);
				dlSales.incrementNumber(numberOrder + 1);
				prepareTicketCuisine();
				ticket.setLivreur(livreur);
				ticket.setAddress(addressID);
				ticket.setTempsLv(temps);
				ticket.setModePayment(modePayment);
				ticket.setType("En Livraison");
				boolean serveur = false;
				// Only a call-center setup whose cash-register type is "client" saves the ticket
				// with serveur false; every other setup, including a missing call.center property,
				// saves it with serveur true. With call.center set to "yes", a missing type.caisse
				// property throws a NullPointerException, which the catch does not cover.
				if (m_App.getProperties().getProperty("call.center") != null
						&& "yes".equals(m_App.getProperties().getProperty("call.center"))
						&& "client".equals(m_App.getProperties().getProperty("type.caisse").toLowerCase())) {
					serveur = false;
				} else {
					serveur = true;
				}
				dlSales.saveTicketAttente(ticket, m_App.getInventoryLocation(), serveur);
				// The header is fetched after the save so that it reflects the ticket just written
				// under its id.
				EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
				ticket.setType("En Livraison");
				ticket.setModePayment(modePayment);
				PrinterHelper printer = new PrinterHelper();
				// Uses the address field, not the addressID argument, so the printout shows
				// whichever address the controller currently holds.
				printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
				printKitchen("En livraison");
				// The ticket and basket are reset only after printing, since both print calls
				// still read the current ticket.
				initTicket();
				loadPanier();
				loadAfterLV();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (BasicException | SQLException ex) {
			Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void updateOrderLivraison(TicketInfo ticket, LivreurInfo livreur, String temps, String modePayment) {
		try {
			if (ticket.getLinesCount() > 0) {
				for (TicketLineInfo line : ticket.getLines()) {
					if (!line.isNext()) {
						Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
						line.setHtAmount(ht * line.getMultiply());
						line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
					}
				}
				prepareTicketCuisine();
				ticket.setTempsLv(temps);
				ticket.setModePayment(modePayment);
				// The bipper is cleared to 0 on every update.
				ticket.setBipper(0);
				// Updates the existing ticket and keeps its order number, unlike
				// saveOrderLivraison, which draws a new one.
				dlSales.updateTicket(ticket, m_App.getInventoryLocation(), livreur.getId(),
						m_App.getAppUserView().getUser());
				EnteteInfo enteteTicket = dlSales.getEnteteByTicket(ticket.getId());
				ticket.setType("En Livraison");
				ticket.setModePayment(modePayment);
				PrinterHelper printer = new PrinterHelper();
				printer.printLivraisonTickets(ticket.getNumero_order(), ticket, address, livreur, "", enteteTicket);
				printKitchen("En livraison");
				initTicket();
				loadPanier();
				loadAfterLV();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} catch (BasicException ex) {
			Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Puts the screen back to a dine-in order: clears the global client, address and delivery
	 * state and marks only the "Sur Place" button as selected.
	 */
	public void loadAfterLV() {
		gridPane.getChildren().clear();
		gridPane.add(button_caisse, 0, 0);
		loadPaneGridTotal();
		AppLocal.Client_ID = -1;
		AppLocal.Address_ID = -1;
		AppLocal.demandeLivraison = false;
		AppLocal.ticketLivraison = null;
		AppLocal.ticketLV = null;
		typeOrder = "Sur Place";
		customer = null;
		address = null;
		lastOrder = null;
		if (button_sp.getStyleClass().contains("type_order")) {
			button_sp.getStyleClass().remove("type_order");
		}
		if (!button_sp.getStyleClass().contains("type_order_selected")) {
			button_sp.getStyleClass().add("type_order_selected");
		}
		if (button_emp.getStyleClass().contains("type_order_selected")) {
			button_emp.getStyleClass().remove("type_order_selected");
		}
		if (!button_emp.getStyleClass().contains("type_order")) {
			button_emp.getStyleClass().add("type_order");
		}
		if (button_lv.getStyleClass().contains("type_order_selected")) {
			button_lv.getStyleClass().remove("type_order_selected");
		}
		if (!button_lv.getStyleClass().contains("type_order")) {
			button_lv.getStyleClass().add("type_order");
		}
	}

	/**
	 * Unlike loadAfterLV, this leaves AppLocal.ticketLV and the other order-type buttons as they
	 * are and only unselects the delivery button.
	 */
	public void cancelOrderLV() {
		gridPane.getChildren().clear();
		gridPane.add(button_caisse, 0, 0);
		loadPaneGridTotal();
		AppLocal.Client_ID = -1;
		AppLocal.Address_ID = -1;
		AppLocal.demandeLivraison = false;
		AppLocal.ticketLivraison = null;
		typeOrder = "Sur Place";
		customer = null;
		address = null;
		lastOrder = null;
		if (button_lv.getStyleClass().contains("type_order_selected")) {
			button_lv.getStyleClass().remove("type_order_selected");
		}
		if (!button_lv.getStyleClass().contains("type_order")) {
			button_lv.getStyleClass().add("type_order");
		}
	}

	public void showMap() {
		// Only warns when the restaurant address cannot be geocoded; the coordinates returned are
		// not stored here, so the route check below still depends on AppLocal.lat and AppLocal.lon
		// being set elsewhere.
		if ((AppLocal.addressResto != null && (AppLocal.lat == null || AppLocal.lon == null))) {
			LatLng m_latlng = AddressFinderHelper.localizationAddressResto(AppLocal.addressResto);
			if (m_latlng == null) {
				new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
						"Votre adresse ne peut pas être géolocaliser. ", 1500, NPosition.CENTER);
			}
		} else if (AppLocal.addressResto == null || AppLocal.addressResto.isEmpty()) {
			new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
					"Merci de configurer votre adresse de restaurant dans paramètres.", 1500, NPosition.CENTER);
		}

		// A coordinate of exactly 0 is treated as unset, so both lat and lon must be nonzero
		// before a route is requested.
		if (lat != 0 && lon != 0 && AppLocal.lat != null && AppLocal.lon != null
				&& address.getAddress() != null && !address.getAddress().isEmpty()
				&& AppLocal.addressResto != null) {
			List<Point> points = client.getDirectionLatLon(Double.parseDouble(AppLocal.lat),
					Double.parseDouble(AppLocal.lon), address.getLat(), address.getLon());
			if (points != null) {
				// The route points run from destination to source, so the last point is used as
				// the start pin and the first as the end pin.
				double latSrc = points.get(points.size() - 1).getLat();
				double lonSrc = points.get(points.size() - 1).getLon();
				double latDest = points.get(0).getLat();
				double lonDest = points.get(0).getLon();

				Group group = new Group();
				Scene sceneMap = new Scene(group, 600, 500);
				final WebView webView = new WebView();
				group.getChildren().add(webView);
				webView.setMinSize(600, 500);
				webView.setMaxSize(600, 500);
				final WebEngine webEngine = webView.getEngine();
				// ne pas touché à ce code javascript.
				String webMapHTML = "<!DOCTYPE html>" + "<html>" + "<head>"
						+ "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">" + "    <meta charset=\"utf-8\">"
						+ "    <style>html, body {height: 100%; width: 100%; margin: 0;padding: 0;}; "
						+ " #map {height: 100%; width: 100%; overflow:visible}" + "</style>  </head> "
						+ " <body>" + "<div id=\"map\" style=\"width:100%;height:100%\"></div><script>"
						+ "var map;function initMap() { " + " map = new google.maps.Map(document.getElementById('map'), {"
						+ " zoom: 4, " + "mapTypeId: google.maps.MapTypeId.ROADMAP, "
						+ "mapTypeControl: false," + "streetViewControl: false," + "zoomControlOptions: {"
						+ "style: google.maps.ZoomControlStyle.LARGE,"
						+ "position: google.maps.ControlPosition.RIGHT_BOTTOM" + "},"
						+ "    center: {lat: 48.8588589, lng: 2.3470599}" + "  });" + "  var itinerary = [";
				// Every point adds a trailing comma, which JavaScript array literals accept.
				for (Point point : points) {
					webMapHTML += "{lat: " + point.getLat() + ", lng: " + point.getLon() + "},";
				}
				webMapHTML += "];" + "var fromPin = new google.maps.MarkerImage(\"http://chart.apis" + ""
						+ ".google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|4AA3CF\","
						+ "        new google.maps.Size(21, 34),"
						+ "        new google.maps.Point(0,0),"
						+ "        new google.maps.Point(10, 34));";
				webMapHTML += "var toPin = new google.maps.MarkerImage(\"http://chart" + "" + ".apis"
						+ ".google.com/chart?chst=d_map_pin_letter&chld=%E2%80%A2|E67E22\","
						+ "        new google.maps.Size(21, 34),"
						+ "        new google.maps.Point(0,0),"
						+ "        new google.maps.Point(10, 34));";
				webMapHTML += "new google.maps.Marker({position: {lat: " + latSrc + ", lng: " + lonSrc + "},"
						+ "map: map, icon: fromPin});";
				webMapHTML += "new google.maps.Marker({position: {lat: " + latDest + ", lng: " + lonDest + "},"
						+ "map: map, icon: toPin});";
				webMapHTML += "var bounds = new google.maps.LatLngBounds();" + ""
						+ "bounds.extend(new google.maps.LatLng(" + latSrc + "," + lonSrc + "));" + ""
						+ "bounds.extend(new google.maps.LatLng(" + latDest + "," + lonDest + "));" + ""
						+ "map.fitBounds(bounds);";
				webMapHTML += "  var path = new google.maps.Polyline({" + "    path: itinerary,"
						+ "    geodesic: true," + "    strokeColor: '#00B3FD'," + "    strokeWeight: 4.2" + "  });"
						+ "  path.setMap(map); " + "setTimeout(function(){google.maps.event.trigger(map, 'resize');}, 500); "
						+ "\tgoogle.maps.event.addDomListener(window, 'resize', function() {"
						+ "\t\tgoogle.maps.event.trigger(map, 'resize');" + "\t});}" + "</script>"
						+ "<script async defer " + "src=\"https://maps.googleapis.com/maps/api/js?callback=initMap\">"
						+ "</script></body></html>";
				webEngine.loadContent(webMapHTML);

				final Stage modalStage = new Stage();
				modalStage.setScene(sceneMap);
				modalStage.setTitle("Map");
				modalStage.initOwner(scene.getWindow());
				modalStage.initModality(Modality.APPLICATION_MODAL);
				modalStage.initStyle(StageStyle.UTILITY);
				modalStage.setAlwaysOnTop(true);
				modalStage.show();
				AppLocal.listPopUp.add(modalStage);
				modalStage.setOnHidden(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent event) {
						AppLocal.listPopUp.remove(modalStage);
					}
				});
			}
		}
	}

	public void loadLastOrder() {
		if (lastOrder != null) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Dupliquer commande");
			alert.setContentText("Voulez-vous dupliquer votre derniere commande?");
			Optional<ButtonType> result = alert.showAndWait();
			// result.get() assumes the dialog returns a button; if it is closed with no button,
			// the Optional is empty and get() throws.
			if (result.get() == ButtonType.OK) {
				initTicket();
				loadPanier();
				// The reset runs first so that the copied lines and discount go onto a fresh
				// ticket rather than being merged with the current one.
				ticket.setLines(lastOrder.getLines());
				ticket.setDiscount(lastOrder.getDiscount());
				loadPanier();
			}
		}
	}

	public String printPrice(double price) {
		if (price > 0.0) {
			return Formats.CURRENCY.formatValue(price);
		} else {
			return "";
		}
	}

	public String printQuantity(double multiply) {
		if (multiply == Math.round(multiply)) {
			return Formats.INT.formatValue(multiply);
		} else {
			return Formats.DOUBLE.formatValue(multiply);
		}
	}

	/**
	 * Returns true if at least one line, or one product inside a line, has a printer set. Lines
	 * marked isDiver get -1, which means no printer; all other lines take their printer from the
	 * product record in the database.
	 */
	private boolean printAllproduct() throws BasicException {
		boolean printAll = false;
		// loop all products
		for (TicketLineInfo product : ticket.getLines()) {
			if (product.isDiver()) {
				product.setPrinterID(-1);
			} else {
				ProductInfoExt productDB = dlSales.getProductInfoById(product.getProductID());
				product.setPrinterID(productDB.getPrinterID());
			}
		}
		// check if there is one printer to print
		for (TicketLineInfo product : ticket.getLines()) {
			if (product.getPrinterID() != -1) {
				printAll = true;
				break;
			} else {
				// The break here only leaves the inner loop, so the outer loop keeps checking the
				// remaining lines after a match.
				for (ProductTicket item : product.getListProducts()) {
					if (item.getPrinterID() != -1) {
						printAll = true;
						break;
					}
				}
			}
		}

		return printAll;
	}

	/**
	 * Adds the printer only if no printer with the same id is already in the list, so each printer
	 * appears once.
	 */
	private void addPrinter(PrinterInfo printerTmp) {
		int found = -1;
		for (PrinterInfo printer : printers) {
			if (printer.getId() == printerTmp.getId()) {
				found = 1;
			}
		}
		if (found == -1) {
			printers.add(printerTmp);
		}
	}

	// convert an "r,g,b" string to a hex color
	public String getColor(String valColor) {
		// The input must contain three comma-separated integers; fewer parts throw, and values
		// outside 0-255 are rejected by Color.
		String[] tabColor = valColor.split(",");
		Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]),
				Integer.parseInt(tabColor[2]));
		// The mask keeps only the 24 RGB bits and drops the alpha byte. Zeros are then padded on
		// the left, for example "0,0,255" gives "ff", which becomes "#0000ff".
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		if (hex.length() < 6) {
			int length = 6 - hex.length();
			for (int h = 0; h < length; h++) {
				hex = "0" + hex;
			}
		}
		hex = "#" + hex;
		return hex;
	}

	public void reloadCategories() throws BasicException {
		// Any order type not listed falls back to the dine-in categories. A null typeOrder makes
		// the switch throw.
		switch (typeOrder) {
		case "Sur Place":
			categories = dlSales.getRootCategoriesByType("sp");
			break;
		case "A Emporter":
			categories = dlSales.getRootCategoriesByType("emp");
			break;
		case "En Livraison":
			categories = dlSales.getRootCategoriesByType("lv");
			break;
		case "BAR":
			categories = dlSales.getRootCategoriesByType("bar");
			break;
		case "Terasse":
			categories = dlSales.getRootCategoriesByType("terasse");
			break;
		case "Happy Hour":
			categories = dlSales.getRootCategoriesByType("happy_hour");
			break;
		default:
			categories = dlSales.getRootCategoriesByType("sp");
			break;
		}
		loadCategories();
		if (currentCategory != null) {
			// Assumes the current category still has a button after the reload; if it does not,
			// get returns null and this line throws.
			btnsCategory.get(currentCategory.getID()).getBouton().setStyle("-fx-background-color: #6597d1;");
			loadProduct(currentCategory.getID());
		}
	}

}
