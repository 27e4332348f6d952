/*
 * Parses plist bytes into a ValidationResponse with the same steps as
 * LoginResponse.createFromBytes, but reads the message from the ErrMsg key and the products from
 * InAppPurchase. The SerializedName annotations give those same two key names to Gson, so JSON
 * handled through Gson uses them too.
 */
package com.dorrivia.netter2015.responses;

import android.text.Html;

import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ValidationResponse extends BaseResponse {
    private static final String MESSAGE = "ErrMsg";
    private static final String PRODUCTS = "InAppPurchase";

    @SerializedName(MESSAGE)
    protected String message;

    @SerializedName(PRODUCTS)
    protected ArrayList<Product> products;

    public ValidationResponse(boolean OK) {
        super(OK);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * A missing SUCCESS key leaves the result false, and a missing CHECK key leaves check null.
     */
    public static ValidationResponse createFromBytes(byte[] plist) {
        ValidationResponse response;
        HashMap result;

        try {
            result = (HashMap) PropertyListParser.parse(plist).toJavaObject();
            boolean success = false;

            if (result.containsKey(SUCCESS)) {
                success = (boolean) result.get(SUCCESS);
            }

            response = new ValidationResponse(success);

            if (result.containsKey(CHECK)) {
                response.setCheck((String)result.get(CHECK));
            }

            if (result.containsKey(MESSAGE)) {
                String errMsg = (String) result.get(MESSAGE);
                // Html.fromHtml strips any markup from the error text before it is stored.
                response.setMessage(Html.fromHtml(errMsg).toString());
            }

            if (result.containsKey(PRODUCTS)) {
                Object[] productArray = (Object[]) result.get(PRODUCTS);
                // An absent, null or empty array leaves products null; Product.createFromHashMap
                // reads each element as a dictionary.
                if (productArray != null && productArray.length > 0) {

                    ArrayList<Product> productList = new ArrayList<Product>();
                    for (Object obj : productArray) {
                        productList.add(Product.createFromHashMap((HashMap) obj));
                    }
                    response.setProducts(productList);
                }
            }

        } catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException e) {
            // Any of the parse exceptions listed above is printed and replaced by a bare failure
            // response with codeOK false.
            e.printStackTrace();
            response = new ValidationResponse(false);
        }
        return response;
    }
}
