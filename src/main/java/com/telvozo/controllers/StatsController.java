/*
 * Drives a sales-statistics screen. A picked date and a period view (day, week, month, year) are
 * turned into a start/end range and a set of x-axis keys. DataLogicStats is then queried for
 * turnover, margin, payment-type totals, a time series and several rankings, which fill labels,
 * tables, a line chart and doughnut charts. initialize, the date picker action, handleFilterType
 * and initializer each run defineDates then initializeData. That order matters because
 * initializeData, sanitizeDataLineChart, getLabelByView and the two combo listeners all read the
 * default_view, date_start, date_end and m_keysLineChart fields that defineDates writes.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.DoughnutChart;
import com.telvozo.events.EventScrollToSwipePane;
import com.telvozo.format.Formats;
import com.telvozo.models.ProfitMargin;
import com.telvozo.models.RankCategory;
import com.telvozo.models.RankProduct;
import com.telvozo.models.RankTypeOrder;
import com.telvozo.models.RankUser;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicStats;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.ticket.DayDateInfo;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.IntegerDateInfo;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.NumericUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

public class StatsController implements IAppController {

    final String WORK_DONE_LABEL_FORMAT = "%.0f";

    private AppView m_App;
    private Scene m_scene;

    /**
     * Both data-access objects are looked up from the AppView in initialize, so every query method
     * depends on initialize having run first.
     */
    protected DataLogicStats dlStats;
    protected DataLogicSystem dlSystem;
    @FXML
    private ContextMenu actionMenuFilterDate;
    @FXML
    private Button btnFilterDate;
    @FXML
    private DatePicker datePickerFilter;
    @FXML
    private ToggleGroup toggleFiltredView;
    @FXML
    private StackPane paneDonuChart;
    @FXML
    private StackPane paneLineChart;
    @FXML
    private ScrollPane paneRoot;
    @FXML
    private Label turnoverLabel, pmValueLabel, pmPercentLabel;
    @FXML
    private VBox vboxTypeOrderCaData;
    @FXML
    private TableView tableViewCategories;
    @FXML
    private TableColumn ctg_ctvCategoryName, ctg_ctvQuantity, ctg_ctvTurnover, ctg_ctvPercentAtSpot, ctg_ctvPercentTakeAway, ctg_ctvPercentDelivery;
    @FXML
    private TableView tableViewProduits;
    @FXML
    private TableColumn pdt_ctvProduitName, pdt_ctvCategoryName, pdt_ctvQuantity, pdt_ctvTurnover, pdt_ctvPercentAtSpot, pdt_ctvPercentTakeAway, pdt_ctvPercentDelivery;
    @FXML
    private TableView tableViewCategoriesOption;
    @FXML
    private TableColumn ctgOpt_ctvCategoryName, ctgOpt_ctvQuantity, ctgOpt_ctvTurnover, ctgOpt_ctvPercentAtSpot, ctgOpt_ctvPercentTakeAway, ctgOpt_ctvPercentDelivery;
    @FXML
    private TableView tableViewItemOption;
    @FXML
    private TableColumn opt_ctvOptionName, opt_ctvCategoryName, opt_ctvQuantity, opt_ctvTurnover, opt_ctvPercentAtSpot, opt_ctvPercentTakeAway, opt_ctvPercentDelivery;
    @FXML
    private TableView tableViewUsers;
    @FXML
    private TableColumn us_tvName, us_tvTurnover, us_tvPercentAtSpot, us_tvPercentTakeAway, us_tvPercentDelivery;
    @FXML
    private TableView tableViewTypeOrder;
    @FXML
    private TableColumn to_ctvTypeOrderName, to_ctvTypeOrderCount, to_ctvTypeOrderCa;
    @FXML
    private StackPane apPartsUsers,
            apTopCategorieOptions,
            apTopCategoriesContent;
    @FXML
    private ComboBox comboBoxOptions,
            comboBoxItems;
    /**
     * This prompt text is also inserted as the first combo entry when a category list is
     * non-empty. The combo listeners turn a selection of it back into null, which the rank queries
     * receive as "no category filter".
     */
    private final String COMBOBOX_PLACEHOLDER = "Filtrer par catégorie";

    /**
     * Only read once, in initialize, to set the starting vertical scroll position of paneRoot.
     */
    final IntegerProperty vValueProperty = new SimpleIntegerProperty(0);
    final int steps = 5;

    /**
     * One of "day", "week", "month" or "year", written by updateFilterView. Every switch on it
     * sends any other value to its default branch, which is the day handling. It starts as "day"
     * to match the "Jour" button text set in initialize.
     */
    private String default_view = "day";
    /**
     * Both dates start as the construction time but are replaced by defineDates inside initialize
     * before any query reads them.
     */
    private Date date_start = Calendar.getInstance().getTime();
    private Date date_end = Calendar.getInstance().getTime();

    /**
     * Shared across calls of defineDates. Each branch that uses it first resets it with
     * setTime(dateCurrent), so no state from a previous call leaks into the new range.
     */
    private Calendar calendar_helper = Calendar.getInstance();
    private EventScrollToSwipePane m_eventScrollToSwipePane;

    /**
     * Maps the label shown as a doughnut slice name to the value passed as the payment-type
     * argument of getTurnoverByDatePaymentType. Each entry costs one query per refresh.
     */
    private Map<String, String> paymentTypes = new LinkedHashMap<>();

    /**
     * Ordered map of x-axis label to epoch millis, rebuilt by defineDates through the DateUtils
     * fill methods. Its iteration order becomes the line chart's category order, and its keys are
     * the only labels sanitizeDataLineChart will plot.
     */
    private Map<String, Long> m_keysLineChart = new LinkedHashMap<>();

    /**
     * Takes the app and scene, fetches the data beans, and configures the filter controls, labels
     * and table column bindings. It then installs the two category-filter listeners and finally
     * loads the first range.
     */
    @Override
    public void initialize(AppView app, Scene scene) throws BasicException {
        m_App = app;
        m_scene = scene;

        dlSystem = (DataLogicSystem) m_App.getBean(DataLogicSystem.class.getName());
        dlStats = (DataLogicStats) m_App.getBean(DataLogicStats.class.getName());

        // With auto-hide off the menu does not close on an outside click; the button handler in
        // initalizeAction is what hides it again.
        actionMenuFilterDate.setAutoHide(false);
        datePickerFilter.setShowWeekNumbers(false);
        // Today plus "Jour" lines up the visible filter state with the initial "day" value of
        // default_view.
        datePickerFilter.setValue(LocalDate.now());
        setButtonFilterText("Jour");

        m_eventScrollToSwipePane = new EventScrollToSwipePane();
        // The scroll position starts from vValueProperty; the pane then scrolls freely.
        paneRoot.setVvalue(vValueProperty.get());

        paymentTypes.put("Espèce", "cash");
        paymentTypes.put("CB", "CB");
        paymentTypes.put("Chèque", "cheque");
        paymentTypes.put("TR", "Ticket Resto");
        paymentTypes.put("Avoir", "Avoir");
        paymentTypes.put("Cashdro", "Cashdro");

        paneRoot.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);

        turnoverLabel.setMaxWidth(Double.MAX_VALUE);
        turnoverLabel.setTextAlignment(TextAlignment.CENTER);

        pmValueLabel.setMaxWidth(Double.MAX_VALUE);
        pmValueLabel.setTextAlignment(TextAlignment.CENTER);

        pmPercentLabel.setMaxWidth(Double.MAX_VALUE);
        pmPercentLabel.setTextAlignment(TextAlignment.CENTER);

        // PropertyValueFactory resolves each column by property name on the row object (a
        // nameProperty() method, or else getName()). A name that matches neither leaves that
        // column's cells blank, so these strings must track the model classes.
        ctg_ctvCategoryName.setCellValueFactory(new PropertyValueFactory("name"));
        ctg_ctvQuantity.setCellValueFactory(new PropertyValueFactory("quantity"));
        ctg_ctvTurnover.setCellValueFactory(new PropertyValueFactory("turnover"));
        ctg_ctvPercentAtSpot.setCellValueFactory(new PropertyValueFactory("s_percentAtSpot"));
        ctg_ctvPercentTakeAway.setCellValueFactory(new PropertyValueFactory("s_percentTakeAway"));
        ctg_ctvPercentDelivery.setCellValueFactory(new PropertyValueFactory("s_percentDelivery"));
        tableViewCategories.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        pdt_ctvProduitName.setCellValueFactory(new PropertyValueFactory("name"));
        pdt_ctvCategoryName.setCellValueFactory(new PropertyValueFactory("category"));
        pdt_ctvQuantity.setCellValueFactory(new PropertyValueFactory("quantity"));
        pdt_ctvTurnover.setCellValueFactory(new PropertyValueFactory("turnover"));
        pdt_ctvPercentAtSpot.setCellValueFactory(new PropertyValueFactory("s_percentAtSpot"));
        pdt_ctvPercentTakeAway.setCellValueFactory(new PropertyValueFactory("s_percentTakeAway"));
        pdt_ctvPercentDelivery.setCellValueFactory(new PropertyValueFactory("s_percentDelivery"));
        tableViewProduits.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        ctgOpt_ctvCategoryName.setCellValueFactory(new PropertyValueFactory("name"));
        ctgOpt_ctvQuantity.setCellValueFactory(new PropertyValueFactory("quantity"));
        ctgOpt_ctvTurnover.setCellValueFactory(new PropertyValueFactory("turnover"));
        ctgOpt_ctvPercentAtSpot.setCellValueFactory(new PropertyValueFactory("s_percentAtSpot"));
        ctgOpt_ctvPercentTakeAway.setCellValueFactory(new PropertyValueFactory("s_percentTakeAway"));
        ctgOpt_ctvPercentDelivery.setCellValueFactory(new PropertyValueFactory("s_percentDelivery"));
        tableViewCategoriesOption.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        opt_ctvOptionName.setCellValueFactory(new PropertyValueFactory("name"));
        opt_ctvCategoryName.setCellValueFactory(new PropertyValueFactory("category"));
        opt_ctvQuantity.setCellValueFactory(new PropertyValueFactory("quantity"));
        opt_ctvTurnover.setCellValueFactory(new PropertyValueFactory("turnover"));
        opt_ctvPercentAtSpot.setCellValueFactory(new PropertyValueFactory("s_percentAtSpot"));
        opt_ctvPercentTakeAway.setCellValueFactory(new PropertyValueFactory("s_percentTakeAway"));
        opt_ctvPercentDelivery.setCellValueFactory(new PropertyValueFactory("s_percentDelivery"));
        tableViewItemOption.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        us_tvName.setCellValueFactory(new PropertyValueFactory("name"));
        us_tvTurnover.setCellValueFactory(new PropertyValueFactory("s_turnover"));
        us_tvPercentAtSpot.setCellValueFactory(new PropertyValueFactory("s_percentAtSpot"));
        us_tvPercentTakeAway.setCellValueFactory(new PropertyValueFactory("s_percentTakeAway"));
        us_tvPercentDelivery.setCellValueFactory(new PropertyValueFactory("s_percentDelivery"));
        tableViewUsers.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        to_ctvTypeOrderName.setCellValueFactory(new PropertyValueFactory("name"));
        // The type-order columns read pre-formatted combined properties rather than separate
        // numeric ones.
        to_ctvTypeOrderCount.setCellValueFactory(new PropertyValueFactory("scount_percent"));
        to_ctvTypeOrderCa.setCellValueFactory(new PropertyValueFactory("sca_percent"));
        tableViewTypeOrder.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        comboBoxOptions.setPromptText(COMBOBOX_PLACEHOLDER);
        // Reloads only the option ranking when the options combo changes, using whatever range the
        // last defineDates produced. A null value or the placeholder both query with a null
        // category, i.e. unfiltered.
        comboBoxOptions.valueProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                try {
                    String cName = null;

                    if (newValue != null) {
                        cName = (String) newValue;
                    }

                    if (cName != null && cName.equals(COMBOBOX_PLACEHOLDER)) {
                        cName = null;
                    }

                    List<RankProduct> m_resultOptions = dlStats.getRankOptions(date_start, date_end, cName);
                    initRankOptions(m_resultOptions);
                } catch (BasicException ex) {
                    ex.printStackTrace();
                }
            }
        });

        comboBoxItems.setPromptText(COMBOBOX_PLACEHOLDER);
        // Same pattern as the options combo, but it reloads the product ranking through
        // getRankItems.
        comboBoxItems.valueProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                try {
                    String cName = null;
                    if (newValue != null) {
                        cName = (String) newValue;
                    }
                    if (cName != null && cName.equals(COMBOBOX_PLACEHOLDER)) {
                        cName = null;
                    }
                    List<RankProduct> m_resultProducts = dlStats.getRankItems(date_start, date_end, cName);
                    initRankProducts(m_resultProducts);
                } catch (BasicException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The range must be computed before the data load, since initializeData only reads the
        // date fields and keys.
        defineDates();
        initializeData();
    }

    /**
     * Wires the filter button to toggle the period menu and the date picker to recompute the range
     * and reload on every date choice.
     */
    @Override
    public void initalizeAction() {
        btnFilterDate.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Button me = (Button) event.getSource();
                Bounds boundsInScene = btnFilterDate.localToScene(btnFilterDate.getBoundsInLocal());
                boundsInScene.getMaxX();
                boundsInScene.getMinY();

                // Because auto-hide is off, a second click on the button is what closes an open
                // menu.
                if (!actionMenuFilterDate.isShowing()) {
                    // Anchored below the button, shifted 50 px left and 5 px down from the default
                    // position.
                    actionMenuFilterDate.show(me, Side.BOTTOM, -50, 5);
                } else {
                    actionMenuFilterDate.hide();
                }
            }
        });

        datePickerFilter.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // A new date keeps the current view and reloads every widget for the range around
                // that date.
                defineDates();
                initializeData();

                if (!datePickerFilter.isShowing()) {
                    datePickerFilter.show();
                } else {
                    datePickerFilter.hide();
                }
            }
        });
    }

    /**
     * Builds date_start, date_end and m_keysLineChart from the picker value and default_view. Week
     * example, assuming a locale whose first day is Monday (Calendar.MONDAY = 2): a picked Sunday
     * has DAY_OF_WEEK 1, so 1 - 2 = -1, plus 7 gives 6. Stepping back 6 days reaches Monday, and
     * adding 6 more days gives Sunday as the end.
     */
    private void defineDates() {
        LocalDate datePickerValue = datePickerFilter.getValue();
        Date dateCurrent = DateUtils.asDate(datePickerValue);
        // Cleared first so keys from a previously selected view do not stay on the axis.
        m_keysLineChart.clear();

        switch (default_view) {
            case "week":

                calendar_helper.setTime(dateCurrent);
                int dayOfWeek = calendar_helper.get(Calendar.DAY_OF_WEEK) - calendar_helper.getFirstDayOfWeek();
                // days before the locale's first day of week belong to the week that started earlier
                if (dayOfWeek < 0) {
                    dayOfWeek += 7;
                }
                calendar_helper.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
                date_start = calendar_helper.getTime();
                DateUtils.setTimeToBeginningOfDay(date_start);

                // calendar_helper still sits on the week's first day here, so +6 days lands on its
                // last day.
                calendar_helper.add(Calendar.DAY_OF_MONTH, 6);
                DateUtils.setTimeToEndofDay(calendar_helper);
                date_end = calendar_helper.getTime();

                DateUtils.fillDaysOfWeek(m_keysLineChart, date_start, date_end);
                break;
            case "month":
                calendar_helper.setTime(dateCurrent);
                // getActualMinimum is 1; getActualMaximum follows the month's real length, for
                // example 29 for February in a leap year and 31 for January.
                calendar_helper.set(Calendar.DAY_OF_MONTH, calendar_helper.getActualMinimum(Calendar.DAY_OF_MONTH));
                date_start = calendar_helper.getTime();
                DateUtils.setTimeToBeginningOfDay(date_start);

                calendar_helper.set(Calendar.DAY_OF_MONTH, calendar_helper.getActualMaximum(Calendar.DAY_OF_MONTH));
                DateUtils.setTimeToEndofDay(calendar_helper);
                date_end = calendar_helper.getTime();

                DateUtils.fillDaysOfMonth(m_keysLineChart, date_start, date_end);
                break;
            case "year":
                calendar_helper.setTime(dateCurrent);
                // DAY_OF_YEAR 1 moves the helper to the first of January of the picked year.
                calendar_helper.set(Calendar.DAY_OF_YEAR, 1);
                date_start = calendar_helper.getTime();
                DateUtils.setTimeToBeginningOfDay(date_start);

                calendar_helper.set(Calendar.DAY_OF_MONTH, calendar_helper.getActualMaximum(Calendar.DAY_OF_YEAR));
                DateUtils.setTimeToEndofDay(calendar_helper);
                date_end = calendar_helper.getTime();

                DateUtils.fillMonthsOfYear(m_keysLineChart, date_start, date_end);
                break;
            default:
                // Clones give start and end separate Date objects from the picked day, so
                // adjusting one does not touch the other or dateCurrent.
                date_start = (Date) dateCurrent.clone();
                DateUtils.setTimeToBeginningOfDay(date_start);

                date_end = (Date) dateCurrent.clone();
                DateUtils.setTimeToEndofDay(date_end);

                // The hourly keys are derived from the start of the day alone.
                DateUtils.fillHours(m_keysLineChart, date_start);
                break;
        }
    }

    /**
     * Runs every query for the current range in a fixed sequence and pushes each result into its
     * widget. A BasicException at any step skips all later steps, so those widgets keep their
     * previous content, and the error is logged at SEVERE.
     */
    private void initializeData() {
        try {

            BigDecimal turnover = dlStats.getTurnoverByDate(date_start, date_end);
            turnoverLabel.setText(Formats.CURRENCY.formatValue(turnover));

            ProfitMargin m_pm = dlStats.geProfitMarginByDate(date_start, date_end);
            pmValueLabel.setText(Formats.CURRENCY.formatValue(m_pm.getValueMargin()));

            // Margin as a percentage of turnover; intValue truncates toward zero, so 37.9 shows as
            // 37 and -2.6 as -2.
            Double m_percent = NumericUtils.getPercent(turnover.doubleValue(), m_pm.getValueMargin());
            Integer v_percent = m_percent.intValue();
            pmPercentLabel.setText(NumericUtils.formatToStringPercent(v_percent));

            // A HashMap is used here, so the slice order handed to the doughnut chart is not
            // guaranteed to follow the insertion order of paymentTypes.
            Map<String, BigDecimal> m_valuesPaymentType = new HashMap();

            for (Map.Entry<String, String> pType : paymentTypes.entrySet()) {
                String key = pType.getKey();
                String value = pType.getValue();
                BigDecimal turnoverTypePayment = dlStats.getTurnoverByDatePaymentType(date_start, date_end, value);
                m_valuesPaymentType.put(key, turnoverTypePayment);
            }

            /*OBTENTION DONNEES DU DONUTS */
            initDonuChart(m_valuesPaymentType);

            dlStats.getTopFiveItem(date_start, date_end);

            List salesByView = new ArrayList();

            // The view chooses the time-series query. The row class each query returns must match
            // the cast in sanitizeDataLineChart: DayDateInfo for week, IntegerDateInfo for month
            // and year, and HourInfo otherwise.
            switch (default_view) {
                case "week":
                    salesByView = dlStats.loadSatisticByWeek(date_start, date_end);
                    break;
                case "month":
                    salesByView = dlStats.loadSatisticByMonth(date_start, date_end);
                    break;
                case "year":
                    salesByView = dlStats.loadSatisticByYear(date_start, date_end);
                    break;
                default:
                    salesByView = dlStats.loadSatisticByHour(date_start, date_end);
                    break;
            }

            initLineChart(sanitizeDataLineChart(salesByView));

            /*****CHARGER LES TYPE DE COMMANDE*****/
            List<RankTypeOrder> dataTypeOrders = dlStats.loadSatisticOrderByType(date_start, date_end);
            initRankTypeOrder(dataTypeOrders);

            // One category ranking feeds three widgets: the table, the products combo entries and
            // the category doughnut.
            List<RankCategory> m_resultCategories = dlStats.getRankCategories(date_start, date_end);
            initRankCategories(m_resultCategories);
            initPieChartCategories(m_resultCategories);

            // A null category means each full refresh shows unfiltered products and options,
            // whatever the combos currently display.
            List<RankProduct> m_resultProducts = dlStats.getRankItems(date_start, date_end, null);
            initRankProducts(m_resultProducts);
            List<RankCategory> m_resultCategoriesOption = dlStats.getRankCategoriesOption(date_start, date_end);
            initRankCategoriesOption(m_resultCategoriesOption);

            initPieChartCategoriesOption(m_resultCategoriesOption);

            List<RankProduct> m_resultOptions = dlStats.getRankOptions(date_start, date_end, null);
            initRankOptions(m_resultOptions);

            List<RankUser> m_resultUsers = dlStats.getRankUsers(date_start, date_end);
            initRankUsers(m_resultUsers);
            initPieChartUsers(m_resultUsers);

        } catch (BasicException ex) {
            Logger.getLogger(StatsController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns raw time-series rows into label→turnover pairs over the keys from defineDates. Each
     * key is first set to 0, then every row's formatted label is written with Map.replace. replace
     * only changes keys already present, so rows whose label matches no key are dropped. Example
     * with keys A then B and a single row for B: on A's pass B is absent and nothing happens; on
     * B's pass B is put at 0 and then replaced by the row's turnover. A key matched by several
     * rows ends with the last row's value.
     */
    private Map<String, Double> sanitizeDataLineChart(List m_data) {
        Map<String, Double> m_series_sales = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        Calendar m_calendar = Calendar.getInstance();

        for (Map.Entry<String, Long> entry : m_keysLineChart.entrySet()) {
            String key = entry.getKey();
            Long time = entry.getValue();
            calendar.setTimeInMillis(time);
            // Seeding with 0 makes periods without sales still appear on the chart as zero points.
            m_series_sales.put(key, (double) 0);

            switch (default_view) {
                case "week":
                    for (Iterator it = m_data.iterator(); it.hasNext();) {
                        DayDateInfo next = (DayDateInfo) it.next();
                        m_calendar.clear();
                        m_calendar.setTime(next.getHour());

                        // Week rows carry a Date; the full day name must be formatted exactly like
                        // the keys from fillDaysOfWeek, or the row is ignored.
                        m_series_sales.replace(DateUtils.formatDay(m_calendar.getTime(), "EEEE"), next.getTurnover());
                    }
                    break;
                case "month":
                    for (Iterator it = m_data.iterator(); it.hasNext();) {
                        IntegerDateInfo next = (IntegerDateInfo) it.next();
                        m_calendar.clear();
                        // Starting from the key's own time keeps that key's month and year, so
                        // only the day number comes from the row before it is formatted as "dd".
                        m_calendar.setTimeInMillis(time);
                        m_calendar.set(Calendar.DAY_OF_MONTH, next.getValue());
                        m_series_sales.replace(DateUtils.formatDay(m_calendar.getTime(), "dd"), next.getTurnover());
                    }

                    break;
                case "year":
                    for (Iterator it = m_data.iterator(); it.hasNext();) {
                        IntegerDateInfo next = (IntegerDateInfo) it.next();
                        m_calendar.clear();
                        m_calendar.setTimeInMillis(time);
                        // Row months are 1-based while Calendar.MONTH is 0-based, so a row value
                        // of 3 becomes 2, which is March.
                        m_calendar.set(Calendar.MONTH, next.getValue() - 1);
                        m_series_sales.replace(DateUtils.formatMonth(m_calendar.getTime()), next.getTurnover());
                    }
                    break;
                default:
                    for (Iterator it = m_data.iterator(); it.hasNext();) {
                        HourInfo next = (HourInfo) it.next();
                        m_calendar.clear();
                        m_calendar.setTimeInMillis(time);
                        // Hour rows give the hour of day, which is set onto the key's date before
                        // being formatted like the hourly keys.
                        m_calendar.set(Calendar.HOUR_OF_DAY, next.getHour());
                        m_series_sales.replace(DateUtils.formatHour(m_calendar.getTime()), next.getTurnover());
                    }
                    break;
            }
        }

        return m_series_sales;
    }

    /**
     * Replaces the pane's content with a new single-series line chart whose x categories follow
     * the map's order and whose axis title comes from getLabelByView.
     */
    private void initLineChart(Map<String, Double> m_series_sales) {

        paneLineChart.getChildren().clear();
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();

        xAxis.setLabel(getLabelByView());

        LineChart<String, Number> lineChart = new LineChart(xAxis, yAxis);
        XYChart.Series<String, Number> series = new XYChart.Series();

        for (Map.Entry<String, Double> entry : m_series_sales.entrySet()) {
            String key = entry.getKey();
            Double value = entry.getValue();
            series.getData().add(new XYChart.Data(key, value));
        }

        lineChart.setLegendVisible(false);
        lineChart.setPrefWidth(paneLineChart.getPrefWidth());

        lineChart.getData().add(series);
        paneLineChart.getChildren().add(lineChart);

        // Produces "118, 221, 251", shared by the line stroke and the point symbols.
        String rgbColor = String.format("%d, %d, %d", 118, 221, 251);
        String styleLine = "-fx-stroke: rgba(" + rgbColor + ", 1.0);";
        String symbolStyle = "-fx-background-color: rgba(" + rgbColor + ", 1.0), whitesmoke;";

        // The series node and the data nodes exist only once the series has been added to a chart,
        // so this styling has to stay after lineChart.getData().add(series).
        series.getNode().lookup(".chart-series-line").setStyle(styleLine);

        for (XYChart.Data<String, Number> data : series.getData()) {
            data.getNode().lookup(".chart-line-symbol").setStyle(symbolStyle);
        }

    }

    /**
     * Converts each map entry to a pie slice using BigDecimal.doubleValue, keeping the map's
     * iteration order as the slice order.
     */
    private ObservableList<PieChart.Data> createDataDonuChart(Map<String, BigDecimal> data) {

        List arrays = new ArrayList();

        for (Map.Entry<String, BigDecimal> entry : data.entrySet()) {
            String key = entry.getKey();
            BigDecimal value = entry.getValue();
            arrays.add(new PieChart.Data(key, value.doubleValue()));
        }

        ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList(arrays);

        return pieChartData;
    }

    /**
     * Rebuilds the payment-type doughnut by swapping the pane's child for a new chart, so repeated
     * refreshes do not stack charts.
     */
    private void initDonuChart(Map<String, BigDecimal> data) {
        final ObservableList<PieChart.Data> pieChartData = createDataDonuChart(data);

        DoughnutChart chart = new DoughnutChart(pieChartData, true);
        paneDonuChart.getChildren().clear();
        paneDonuChart.getChildren().add(chart);

        StackPane.setAlignment(chart, Pos.CENTER);
    }

    /**
     * Fills the category table and rebuilds the products combo from the same rows. The placeholder
     * entry is added only when there is at least one category, so an empty result leaves the combo
     * with no entries.
     */
    private void initRankCategories(List<RankCategory> rows) {
        ObservableList<RankCategory> data = FXCollections.observableArrayList(rows);
        tableViewCategories.getItems().clear();
        tableViewCategories.setItems(data);

        List<String> categories_names = new ArrayList<>();
        if (rows.size() > 0) {
            categories_names.add(COMBOBOX_PLACEHOLDER);
        }
        for (Iterator<RankCategory> iterator = rows.iterator(); iterator.hasNext();) {
            RankCategory next = iterator.next();
            categories_names.add(next.getName());
        }
        comboBoxItems.getItems().clear();
        comboBoxItems.getItems().addAll(categories_names);
    }

    private void initRankProducts(List<RankProduct> rows) {
        ObservableList<RankProduct> data = FXCollections.observableArrayList(rows);
        tableViewProduits.getItems().clear();
        tableViewProduits.setItems(data);
    }

    /**
     * Same as initRankCategories, but for option categories, and it rebuilds the options combo.
     */
    private void initRankCategoriesOption(List<RankCategory> rows) {
        ObservableList<RankCategory> data = FXCollections.observableArrayList(rows);
        tableViewCategoriesOption.getItems().clear();
        tableViewCategoriesOption.setItems(data);

        List<String> categories_names = new ArrayList<>();
        if (rows.size() > 0) {
            categories_names.add(COMBOBOX_PLACEHOLDER);
        }
        for (Iterator<RankCategory> iterator = rows.iterator(); iterator.hasNext();) {
            RankCategory next = iterator.next();
            categories_names.add(next.getName());
        }
        comboBoxOptions.getItems().clear();
        comboBoxOptions.getItems().addAll(categories_names);
    }

    private void initRankOptions(List<RankProduct> rows) {
        ObservableList<RankProduct> data = FXCollections.observableArrayList(rows);
        tableViewItemOption.getItems().clear();
        tableViewItemOption.setItems(data);
    }

    private void initRankUsers(List<RankUser> rows) {
        ObservableList<RankUser> data = FXCollections.observableArrayList(rows);
        tableViewUsers.getItems().clear();
        tableViewUsers.setItems(data);
    }

    /**
     * Besides filling the table, it hides both scrollbars. lookup returns null when no matching
     * scrollbar node exists yet, in which case nothing is hidden.
     */
    private void initRankTypeOrder(List<RankTypeOrder> rows) {
        ObservableList<RankTypeOrder> data = FXCollections.observableArrayList(rows);
        tableViewTypeOrder.getItems().clear();
        tableViewTypeOrder.setItems(data);

        hideHbarTableView(tableViewTypeOrder);
        hideVbarTableView(tableViewTypeOrder);
    }

    /**
     * Builds the per-user doughnut from the users' turnover strings. The pane is emptied first, so
     * an empty ranking leaves it blank.
     */
    private void initPieChartUsers(List<RankUser> rows) {
        apPartsUsers.getChildren().clear();
        apPartsUsers.applyCss();
        apPartsUsers.layout();

        Map<String, BigDecimal> data = new LinkedHashMap<>();
        for (Iterator<RankUser> iterator = rows.iterator(); iterator.hasNext();) {
            RankUser next = iterator.next();
            // Turnover arrives as text with a comma decimal separator: "12,50" becomes "12.50" and
            // then BigDecimal 12.50. Text that is still not a plain decimal makes new BigDecimal
            // throw NumberFormatException, which the BasicException handler in initializeData does
            // not catch.
            String turnover = next.getTurnover().replace(",", ".");
            // A repeated user name overwrites the earlier value while keeping the earlier
            // position, so only one slice per name remains.
            data.put(next.getName(), new BigDecimal(turnover));
        }
        if (data.size() > 0) {
            final ObservableList<PieChart.Data> pieChartData = createDataDonuChart(data);

            final DoughnutChart chart = new DoughnutChart(pieChartData);
            chart.setPrefSize(apPartsUsers.getPrefWidth(), apPartsUsers.getPrefHeight());
            apPartsUsers.getChildren().add(chart);
            StackPane.setAlignment(chart, Pos.CENTER);
        }
    }

    /**
     * Slices here are sized by quantity, not turnover, with the legend shown and the chart sized
     * to the pane's preferred size.
     */
    private void initPieChartCategoriesOption(List<RankCategory> rows) {
        apTopCategorieOptions.getChildren().clear();
        Map<String, BigDecimal> data = new LinkedHashMap<>();
        for (Iterator<RankCategory> iterator = rows.iterator(); iterator.hasNext();) {
            RankCategory next = iterator.next();
            data.put(next.getName(), new BigDecimal(next.getQuantity()));
        }

        if (data.size() > 0) {
            final ObservableList<PieChart.Data> pieChartData = createDataDonuChart(data);
            final DoughnutChart chart = new DoughnutChart(pieChartData);
            chart.setLegendVisible(true);
            chart.setPrefSize(apTopCategorieOptions.getPrefWidth(), apTopCategorieOptions.getPrefHeight());
            apTopCategorieOptions.getChildren().add(chart);
            StackPane.setAlignment(chart, Pos.CENTER);
        }
    }

    /**
     * Same as initPieChartCategoriesOption for the main categories, except the chart is not given
     * the pane's preferred size.
     */
    private void initPieChartCategories(List<RankCategory> rows) {
        apTopCategoriesContent.getChildren().clear();
        Map<String, BigDecimal> data = new LinkedHashMap<>();
        for (Iterator<RankCategory> iterator = rows.iterator(); iterator.hasNext();) {
            RankCategory next = iterator.next();
            data.put(next.getName(), new BigDecimal(next.getQuantity()));
        }
        if (data.size() > 0) {
            final ObservableList<PieChart.Data> pieChartData = createDataDonuChart(data);
            final DoughnutChart chart = new DoughnutChart(pieChartData);
            chart.setLegendVisible(true);
            apTopCategoriesContent.getChildren().add(chart);
            StackPane.setAlignment(chart, Pos.CENTER);
        }
    }

    private void setButtonFilterText(String text) {
        btnFilterDate.setText(text);
    }

    /**
     * Maps the French menu labels to view keys. Any other text, including "Jour", selects "day".
     */
    private void updateFilterView(String newValue) {
        switch (newValue) {
            case "Semaine":
                default_view = "week";
                break;
            case "Mois":
                default_view = "month";
                break;
            case "Année":
                default_view = "year";
                break;
            default:
                default_view = "day";
                break;
        }
    }

    /**
     * Axis title for the current view. The week form shows both ends of the range, while the day
     * form uses date_end, which lies on the same day as date_start.
     */
    private String getLabelByView() {
        String label = "";
        switch (default_view) {
            case "week":
                label = "Période : "
                        + DateUtils.formatDay(date_start, "dd") + " "
                        + DateUtils.formatMonth(date_start) + " "
                        + DateUtils.formatYear(date_start)
                        + " - "
                        + DateUtils.formatDay(date_end, "dd") + " "
                        + DateUtils.formatMonth(date_end) + " "
                        + DateUtils.formatYear(date_end);
                break;
            case "month":
                label = "Mois : " + DateUtils.formatMonth(date_start) + " " + DateUtils.formatYear(date_start);
                break;
            case "year":
                label = "Année : " + DateUtils.formatYear(date_start);
                break;
            default:
                label = DateUtils.formatDay(date_end, "dd") + " " + DateUtils.formatMonth(date_end) + " " + DateUtils.formatYear(date_end);
                break;
        }

        return label;
    }

    /**
     * Handles a period choice from the menu in this order: it updates the button text, then
     * default_view, then the range, then reloads all data. The text passed to updateFilterView is
     * the radio item's label, so labels must match the cases there.
     */
    public void handleFilterType(ActionEvent event) {
        RadioMenuItem m_radio = (RadioMenuItem) event.getSource();
        if (m_radio != null) {
            setButtonFilterText(m_radio.getText());
            updateFilterView(m_radio.getText());
            defineDates();
            initializeData();
        }
    }

    /**
     * A failed lookup or cast is only printed, so a table whose scrollbar cannot be found or cast
     * simply keeps it visible.
     */
    private void hideHbarTableView(TableView tableView) {
        try {
            ScrollBar scrollBarH = (ScrollBar) tableView.lookup(".scroll-bar:horizontal");
            if (scrollBarH != null) {
                scrollBarH.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vertical counterpart of hideHbarTableView, with the same lookup and error handling.
     */
    private void hideVbarTableView(TableView tableView) {
        try {
            ScrollBar scrollBarV = (ScrollBar) tableView.lookup(".scroll-bar:vertical");
            if (scrollBarV != null) {
                scrollBarV.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the range from the picker's current date and the current view, then reloads
     * everything, without touching any control configuration.
     */
    @Override
    public void initializer() {
        defineDates();
        initializeData();
    }
}
