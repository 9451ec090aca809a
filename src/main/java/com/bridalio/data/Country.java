/*
 * Loads the country list from the countries.json asset and returns it as Country objects or as
 * plain names. The root may wrap the data in a "countries" object or not; either way entries come
 * from a "country" array, and without that array the list is empty. Each entry sets only code and
 * name, from countryCode and countryName, so iso stays null.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {
    private String iso;
    private String code;
    private String name;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Package-private, so only code in this package can create a Country.
     */
    Country() {

    }
    @Override
    public String toString() {
        // Calls toUpperCase on name, so a Country built from an entry without countryName throws
        // NullPointerException here.
        return iso + " - " + code + " - " + name.toUpperCase();
    }
    public static ArrayList<String> getAllCountryStr(Context context) throws JSONException {
        ArrayList<Country> countries =getAllCountry(context);
        ArrayList<String> countriesStr=new ArrayList<>();
        // Names keep the file's order and hold null for entries lacking countryName.
        for(Country country:countries){
            countriesStr.add(country.name);
        }
        return countriesStr;
    }
    public static ArrayList<Country> getAllCountry(Context context) throws JSONException {
        ArrayList<Country> result = new ArrayList<>();
        String json = Tools.readAssetsFile(context, "countries.json");

        JSONObject jObj = new JSONObject(json);
        if (jObj.has("countries")) {
            jObj = jObj.getJSONObject("countries");
        }
        if (jObj.has("country")) {
            JSONArray jsonArray = jObj.getJSONArray("country");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                Country country = new Country();
                jObj = jsonArray.getJSONObject(i);
                if (jObj.has("countryCode")) {
                    country.setCode(jObj.getString("countryCode"));
                }
                if (jObj.has("countryName")) {
                    country.setName(jObj.getString("countryName"));
                }
                result.add(country);
            }
        }
        return result;
    }
}
