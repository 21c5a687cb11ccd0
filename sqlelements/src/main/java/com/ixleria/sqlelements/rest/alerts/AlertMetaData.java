/*
 * Maps the JSON the service sends for one health check: its id, name, flags and rank, an
 * AlertTemplate of texts and a list of links. Jackson fills it by JSON name and ignores unknown
 * properties. Only Enabled can be changed afterwards, through setEnabled.
 */
package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What the service knows about a health check: its name, whether it is enabled and e-mailed,
 * its rank and the texts its recommendations are shown with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertMetaData {

    /**
     * The texts of a health check's recommendations; the placeholders in them are filled by
     * {@link SQLRecommendation#formatMessage(String)}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AlertTemplate {

        /**
         * Title, Preview and their plural variants are the texts that
         * SQLRecommendation.formatMessage fills; the plural ones may hold a {0}, which
         * formatMessage leaves in place.
         */
        @JsonProperty("Title")
        private String title;
        @JsonProperty("Preview")
        private String preview;
        @JsonProperty("Plural")
        private String plural;
        @JsonProperty("PluralPreview")
        private String pluralPreview;
        @JsonProperty("KnowledgeBase")
        private String knowledgeBase;

        public String getTitle() {
            return title;
        }

        public String getPreview() {
            return preview;
        }

        public String getPlural() {
            return plural;
        }

        public String getPluralPreview() {
            return pluralPreview;
        }

        public String getKnowledgeBase() {
            return knowledgeBase;
        }
    }

    /**
     * Primitive fields read as 0 or false when missing from the JSON, while the template and the
     * links stay null.
     */
    @JsonProperty("Id")
    private int id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Enabled")
    private boolean enabled;
    /**
     * Kept apart from Enabled; the two flags are read independently.
     */
    @JsonProperty("Alertable")
    private boolean alertable;
    @JsonProperty("Rank")
    private int rank;
    @JsonProperty("AlertTemplate")
    private AlertTemplate alertTemplate;
    @JsonProperty("Links")
    private List<Link> links;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only this object; the service is told through AlertFacade.setAlertEnabled or
     * setAlertDisabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAlertable() {
        return alertable;
    }

    public int getRank() {
        return rank;
    }

    public AlertTemplate getAlertTemplate() {
        return alertTemplate;
    }

    public List<Link> getLinks() {
        return links;
    }
}
