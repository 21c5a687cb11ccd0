package com.ixleria;

/**
 * The products registered with the core services: the name is the abbreviation under which
 * the product's application is registered, the code identifies it in user preferences.
 */
public enum Products {

    /**
     * The name must equal the Abbreviation the core services report for the application, or
     * getSqlElementsApplicationId finds nothing.
     */
    SQL_ELEMENTS("SQLelements", 1);

    private final String productName;

    private final int productCode;

    private Products(String productName, int productCode) {
        this.productName = productName;
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductCode() {
        return productCode;
    }
}
