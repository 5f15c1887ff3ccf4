package com.telvozo.components;

import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * A pie chart with a hole in its middle: a circle of the background colour is drawn over the
 * centre of the pie each time the chart is laid out. The legend is hidden unless asked for.
 */
public class DoughnutChart extends PieChart {

    private final Circle hole;

    /**
     * A doughnut without legend.
     */
    public DoughnutChart(ObservableList<PieChart.Data> pieData) {
        this(pieData, false);
    }

    /**
     * @param pieData the slices
     * @param legendVisible whether the legend is shown
     */
    public DoughnutChart(ObservableList<PieChart.Data> pieData, boolean legendVisible) {
        super(pieData);
        setLegendVisible(legendVisible);
        hole = new Circle();
        // The hole is painted over the slices, so its fill has to match whatever lies behind the
        // chart.
        hole.setFill(Color.WHITE);
    }

    @Override
    protected void layoutChartChildren(double top, double left, double contentWidth, double contentHeight) {
        // The slices are placed first, because the hole is sized from their bounds.
        super.layoutChartChildren(top, left, contentWidth, contentHeight);
        if (getData().isEmpty()) {
            return;
        }
        // The slices share one parent; the hole goes in it, above them.
        Node firstSlice = getData().get(0).getNode();
        // Without a Pane parent there is nowhere to add the hole, and the chart stays a plain pie.
        if (!(firstSlice.getParent() instanceof Pane)) {
            return;
        }
        Pane plot = (Pane) firstSlice.getParent();
        // Added once; later layouts only bring it in front, since slice nodes may be added above
        // it.
        if (!plot.getChildren().contains(hole)) {
            plot.getChildren().add(hole);
        } else {
            hole.toFront();
        }
        // The pie's bounds are the union of its slices' bounds.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (PieChart.Data data : getData()) {
            Bounds bounds = data.getNode().getBoundsInParent();
            // Empty bounds would spoil the union, so such slices are left out.
            if (bounds.isEmpty()) {
                continue;
            }
            minX = Math.min(minX, bounds.getMinX());
            minY = Math.min(minY, bounds.getMinY());
            maxX = Math.max(maxX, bounds.getMaxX());
            maxY = Math.max(maxY, bounds.getMaxY());
        }
        // No slice had bounds, so the union is still inverted and the hole is hidden.
        if (maxX < minX) {
            hole.setVisible(false);
            return;
        }
        hole.setVisible(true);
        // E.g. slices spanning x 100..300 and y 50..250 give the centre (200, 150) and a radius of
        // 200 / 4 = 50.
        hole.setCenterX((minX + maxX) / 2);
        hole.setCenterY((minY + maxY) / 2);
        // Half the pie's radius.
        hole.setRadius(Math.min(maxX - minX, maxY - minY) / 4);
    }
}
