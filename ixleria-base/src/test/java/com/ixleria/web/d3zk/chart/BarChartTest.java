/*
 * Checks how BarChart turns an ordered map into child rows. Each entry gives a row of three
 * children: a label with the name, a child whose first child is a Div sized against the largest
 * value, and a label formatted by the value format. For example, 2000.25 of a 4000 maximum gives
 * 50.00625, which is written as "50.0%".
 */
package com.ixleria.web.d3zk.chart;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

public class BarChartTest {

    @Test
    public void drawsOneBarPerEntryInOrderWithWidthProportionalToValue() {
        Map<String, Double> series = new LinkedHashMap<>();
        series.put("small", 1000.0);
        series.put("big", 4000.0);
        series.put("middle", 2000.25);
        BarChart<Double> chart = new BarChart<>();
        chart.setValueFormat("<,.1f");
        chart.setSeries(series);

        assertEquals(3, chart.getChildren().size());
        assertRow(chart.getChildren().get(0), "small", "25.0%", "1,000.0");
        assertRow(chart.getChildren().get(1), "big", "100.0%", "4,000.0");
        // The value 2000.25 becomes "2,000.3", so the one-decimal format rounds the half upward.
        assertRow(chart.getChildren().get(2), "middle", "50.0%", "2,000.3");
    }

    private static void assertRow(Component row, String name, String width, String value) {
        assertEquals(name, ((Label) row.getChildren().get(0)).getValue());
        assertEquals(width, ((Div) row.getChildren().get(1).getFirstChild()).getWidth());
        assertEquals(value, ((Label) row.getChildren().get(2)).getValue());
    }
}
