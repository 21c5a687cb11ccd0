package com.ixleria.web.d3zk.chart;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.zul.Div;
import org.zkoss.zul.Label;

/**
 * Horizontal bar chart drawn on the server: one row per series entry, in the order given,
 * each with the entry's name, a bar whose width is proportional to its value and the formatted value.
 * The animation settings time the bars' css animation "d3zk-bar-grow" (keyframes in the style sheet).
 */
public class BarChart<T extends Number> extends Div {
    private static final long serialVersionUID = 1L;
    /**
     * Captures the digits after the first dot, e.g. "1" from ",.1f".
     */
    private static final Pattern PRECISION = Pattern.compile("\\.(\\d+)");

    private String plotMarginLeft = "";
    private String valueFormat = "";
    private int animationLength;
    private int animationDelay;

    public BarChart() {
        setSclass("d3zk-bar-chart");
        setStyle("display:flex;flex-direction:column");
    }

    public String getPlotMarginLeft() {
        return plotMarginLeft;
    }

    public void setPlotMarginLeft(String plotMarginLeft) {
        this.plotMarginLeft = plotMarginLeft;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    public void setAnimationLength(int animationLength) {
        this.animationLength = animationLength;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    /**
     * Replaces the bars with one row per entry of the series, in its iteration order.
     */
    public void setSeries(Map<String, T> series) {
        // Earlier rows are dropped first, so each call replaces the whole chart.
        getChildren().clear();
        // Because max starts at 0, a series that is empty, all zero or all negative gives no
        // positive max, and every bar width is 0%.
        double max = 0;
        for (T value : series.values()) {
            max = Math.max(max, value.doubleValue());
        }
        DecimalFormat format = getDecimalFormat();
        for (Map.Entry<String, T> entry : series.entrySet()) {
            double value = entry.getValue().doubleValue();

            Div row = new Div();
            row.setSclass("d3zk-bar-row");
            row.setStyle("display:flex;flex:1;align-items:center");

            Label name = new Label(entry.getKey());
            name.setTooltiptext(entry.getKey());
            name.setSclass("d3zk-bar-name");
            // The name column width is plotMarginLeft used verbatim. The default empty string
            // leaves the width unset.
            name.setStyle("flex:none;overflow:hidden;white-space:nowrap;text-overflow:ellipsis;width:" + plotMarginLeft);
            row.appendChild(name);

            Div bar = new Div();
            bar.setSclass("d3zk-bar");
            // Width in percent with one decimal. For example, value 1 with max 3 gives 1/3*1000 =
            // 333.3, rounded to 333, so the width is 33.3%. The largest value always gets 100.0%.
            bar.setWidth((max > 0 ? Math.round(value / max * 1000) / 10.0 : 0) + "%");
            bar.setStyle("height:16px;background:#5b9bd5;animation-name:d3zk-bar-grow;animation-duration:" + animationLength + "ms;animation-delay:" + animationDelay + "ms");
            Div track = new Div();
            track.setStyle("flex:1");
            track.appendChild(bar);
            row.appendChild(track);

            Label valueLabel = new Label(format.format(value));
            valueLabel.setSclass("d3zk-bar-value");
            valueLabel.setStyle("flex:none;padding-left:4px");
            row.appendChild(valueLabel);

            appendChild(row);
        }
    }

    /**
     * The part of a d3 format specifier the charts use (",.1f", "<,.0f"): grouping comma and precision.
     */
    private DecimalFormat getDecimalFormat() {
        // ",.1f" becomes "#,##0.0", so 1234.56 shows as "1,234.6". "<,.0f" becomes "#,##0", with
        // no decimals. Without a precision the pattern is "0.##", which shows at most two
        // decimals.
        StringBuilder pattern = new StringBuilder(valueFormat.contains(",") ? "#,##0" : "0");
        Matcher precision = PRECISION.matcher(valueFormat);
        if (precision.find()) {
            int digits = Integer.parseInt(precision.group(1));
            // A precision of 0 adds no fraction part, and no decimal point either.
            if (digits > 0) {
                pattern.append('.').append("0".repeat(digits));
            }
        } else {
            pattern.append(".##");
        }
        // US symbols keep "." and "," whatever the server locale. HALF_UP turns 0.25 under ".1f"
        // into "0.3", where the default HALF_EVEN would give "0.2".
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
