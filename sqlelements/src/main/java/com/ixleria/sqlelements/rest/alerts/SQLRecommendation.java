package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * A health check recommendation: a summary of a health check's findings, or one finding about an
 * instance, a database or a resource (e.g. a volume) of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLRecommendation {

    /**
     * How serious a finding is; sent as its ordinal.
     */
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    public enum Severity {
        NONE,
        INFORMATIONAL,
        WARNING,
        CRITICAL
    }

    @JsonProperty("Id")
    private int id;
    @JsonProperty("Type")
    private SQLActionItemType type;
    @JsonProperty("Metric")
    private AlertMetrics metric;
    @JsonProperty("Severity")
    private Severity severity;
    /**
     * A Double, so an absent Value stays null and formatMessage renders it as nothing.
     */
    @JsonProperty("Value")
    private Double value;
    @JsonProperty("InstanceId")
    private int instanceId;
    @JsonProperty("InstanceName")
    private String instanceName;
    @JsonProperty("DatabaseName")
    private String databaseName;
    @JsonProperty("ResourceName")
    private String resourceName;

    public int getId() {
        return id;
    }

    public SQLActionItemType getType() {
        return type;
    }

    public AlertMetrics getMetric() {
        return metric;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * @return the value found, for a summary the number of findings
     */
    public Double getValue() {
        return value;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Fills a text of the health check's template with this recommendation: %InstanceName%,
     * %DatabaseName%, %ResourceName% and %Value% are replaced by its values (a missing one by
     * nothing); anything else, such as the {0} of a plural text, is left as it is.
     */
    public String formatMessage(String template) {
        // A null template gives an empty string, never null.
        if (template == null) {
            return "";
        }
        // Each replace runs on the previous result, so a name holding a later placeholder such as
        // %Value% is itself replaced. Value uses the default locale, with at most three decimals:
        // 2.0 gives "2", and 1234.5 gives "1,234.5" in English locales.
        return template.replace("%InstanceName%", Objects.toString(instanceName, ""))
                .replace("%DatabaseName%", Objects.toString(databaseName, ""))
                .replace("%ResourceName%", Objects.toString(resourceName, ""))
                .replace("%Value%", value == null ? "" : NumberFormat.getNumberInstance().format(value));
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null and other types.
        if (!(other instanceof SQLRecommendation)) {
            return false;
        }
        SQLRecommendation that = (SQLRecommendation) other;
        // Equal when id and metric match, whatever the severity, value or names. hashCode uses the
        // same pair.
        return id == that.id && metric == that.metric;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, metric);
    }
}
