package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for several instances: the instances named (by name, or by id as text) get the
 * settings of the template instance, or are enabled or disabled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLelementsBulkInstance {

    /**
     * Starts empty, not null, so the id constructor and callers can add at once. The setter may
     * replace it with anything, null included.
     */
    @JsonProperty("SqlServerNames")
    private List<String> sqlServerNames = new ArrayList<String>();
    @JsonProperty("SqlElementsInstance")
    private SQLelementsInstance sqlElementsInstance;
    /**
     * False unless set.
     */
    @JsonProperty("Enable")
    private boolean enable;

    public SQLelementsBulkInstance() {
    }

    /**
     * @param instanceIds the ids of the instances, sent as their text
     */
    public SQLelementsBulkInstance(List<Integer> instanceIds) {
        // Ids keep their order and duplicates: [12, 7] becomes ["12", "7"]. A null id throws
        // NullPointerException.
        for (Integer instanceId : instanceIds) {
            sqlServerNames.add(instanceId.toString());
        }
    }

    public List<String> getSqlServerNames() {
        return sqlServerNames;
    }

    public void setSqlServerNames(List<String> sqlServerNames) {
        this.sqlServerNames = sqlServerNames;
    }

    public SQLelementsInstance getSqlElementsInstance() {
        return sqlElementsInstance;
    }

    public void setSqlElementsInstance(SQLelementsInstance sqlElementsInstance) {
        this.sqlElementsInstance = sqlElementsInstance;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
