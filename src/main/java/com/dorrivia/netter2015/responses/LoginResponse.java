/*
 * Turns plist bytes into a LoginResponse. createFromBytes parses the bytes with dd-plist into a
 * HashMap, then copies each known key into a field only if that key is present, building Product
 * objects from the products array. Any parse failure of the caught kinds yields a response with
 * codeOK false and every other field unset.
 */
package com.dorrivia.netter2015.responses;

import android.text.Html;

import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LoginResponse extends BaseResponse {
    private static final String EMAIL = "login";
    private static final String RETURN_CODE = "CodeRetour";
    private static final String MESSAGE = "message";
    private static final String PRODUCTS = "products";

    protected int returnCode;
    protected String email;
    protected String message;
    protected ArrayList<Product> products;

    public LoginResponse(boolean OK) {
        super(OK);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
     * Success defaults to false when the SUCCESS key is absent, so a reply without it reads as a
     * failure.
     */
    public static LoginResponse createFromBytes(byte[] plist) {
        LoginResponse response;
        HashMap result;

        try {
            result = (HashMap) PropertyListParser.parse(plist).toJavaObject();
            boolean success = false;

            if (result.containsKey(SUCCESS)) {
                success = (boolean) result.get(SUCCESS);
            }

            response = new LoginResponse(success);

            if (result.containsKey(CHECK)) {
                response.setCheck((String)result.get(CHECK));
            }

            if (result.containsKey(RETURN_CODE)) {
                response.setReturnCode((int) result.get(RETURN_CODE));
            }

            if (result.containsKey(EMAIL)) {
                response.setEmail((String) result.get(EMAIL));
            }

            if (result.containsKey(MESSAGE)) {
                String errMsg = (String) result.get(MESSAGE);
                // The message may hold HTML; Html.fromHtml parses it and toString keeps only the
                // text, so "<b>Error</b>" is stored as "Error".
                response.setMessage(Html.fromHtml(errMsg).toString());
            }

            if (result.containsKey(PRODUCTS)) {
                Object[] productArray = (Object[]) result.get(PRODUCTS);
                // A missing, null or empty array leaves products null rather than an empty list,
                // so callers must check getProducts for null.
                if(productArray != null && productArray.length > 0) {

                    ArrayList<Product> productList = new ArrayList<Product>();
                    for(Object obj : productArray) {
                        // Each array element is expected to be a dictionary, which toJavaObject
                        // has already turned into a HashMap.
                        productList.add(Product.createFromHashMap((HashMap)obj));
                    }
                    response.setProducts(productList);
                }
            }

        } catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException e) {
            // Fields copied before the failure are dropped; the fresh failure response carries no
            // check, message or products.
            e.printStackTrace();
            response = new LoginResponse(false);
        }
        return response;
    }

    /**
     * Null products print as "; products:0", so codeOK false with no email and no products gives
     * "LoginResponse(codeOK=false; products:0)".
     */
    @Override
    public String toString() {
        String result = "LoginResponse(codeOK="+codeOK;
        result += (getEmail() != null ? "; email="+getEmail() : "");

        result += (getProducts() != null ? "; products="+getProducts().size() : "; products:0");
        result += ")";

        return result;
    }
}
