package com.ixleria.core.rest;

/**
 * An application registered with the core services, e.g. the SQL Elements service.
 */
public class CoreApplication {

    /**
     * Public fields named exactly as the JSON properties, so Jackson maps them without
     * annotations.
     */
    public int Id;

    public String Abbreviation;

    public String ServiceBaseUrl;
}
