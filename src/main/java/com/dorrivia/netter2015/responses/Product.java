/*
 * Describes one product from a server reply: its product code, an end date and an all-time access
 * flag. createFromHashMap fills these from a parsed plist dictionary, treating each key as
 * optional. getBodypart maps the product code to a Bodypart id through a static table that
 * initHashIfNecessary builds on first use.
 */
package com.dorrivia.netter2015.responses;

import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.x_base.BaseSerializable;

import java.util.Date;
import java.util.HashMap;

public class Product extends BaseSerializable {
    private static final String MEMBERS_CODE = "NetterApp-ME";
    private static final String TETE_CODE = "NetterApp-TC";
    private static final String TRONC_CODE = "NetterApp-TR";

    private static final String PRODUCT_CODE = "codeProduit";
    private static final String END_DATE = "dateFin";
    private static final String ALL_TIME_ACCESS = "allTimeAccess";

    /**
     * Null until initHashIfNecessary runs, then shared by all Product instances.
     */
    private static HashMap<String, Integer> productBodypartId;

    protected String productCode;
    protected Date endDate;
    protected boolean allTimeAccess;


    public Product(String productCode, Date endDate, boolean allTimeAccess) {
        this.productCode = productCode;
        this.endDate = endDate;
        this.allTimeAccess = allTimeAccess;
    }

    public Product() {
        super();
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAllTimeAccess() {
        return allTimeAccess;
    }

    public void setAllTimeAccess(boolean allTimeAccess) {
        this.allTimeAccess = allTimeAccess;
    }

    /**
     * Absent keys leave the defaults: a null code and date, and allTimeAccess false.
     */
    public static Product createFromHashMap(HashMap<String, Object> map) {
        Product product = new Product();

        if (map.containsKey(PRODUCT_CODE)) {
            product.setProductCode((String) map.get(PRODUCT_CODE));
        }
        if (map.containsKey(END_DATE)) {
            product.setEndDate((Date) map.get(END_DATE));
        }
        if (map.containsKey(ALL_TIME_ACCESS)) {
            product.setAllTimeAccess((boolean) map.get(ALL_TIME_ACCESS));
        }
        return product;
    }

    /**
     * Builds the table only while it is null, so later calls keep the first map; the three known
     * codes map to ids 1, 2 and 3.
     */
    public static void initHashIfNecessary() {
        if (productBodypartId == null) {
            productBodypartId = new HashMap<String, Integer>();
            productBodypartId.put(MEMBERS_CODE, 1);
            productBodypartId.put(TETE_CODE, 2);
            productBodypartId.put(TRONC_CODE, 3);
        }
    }

    /**
     * Calls initHashIfNecessary first because the table starts null; a product with the second
     * code, for example, yields Bodypart(2, ""). Any other code, or a null code, finds no entry,
     * and get returns null.
     */
    public Bodypart getBodypart() {
        initHashIfNecessary();
        return new Bodypart(productBodypartId.get(this.getProductCode()), "");
    }
}
