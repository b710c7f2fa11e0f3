/*
 * Holds one contact's names and three phone lists. toString and parse form a round trip over the
 * keys familyName, firstName, middleName, vcardName, mobileTel, homeTel and workTel; vCardAvatar
 * takes no part in it. getVcardNumber picks a single number by list priority. The lists start
 * empty, so callers can append to them without null checks.
 */
package com.huawei.rcs.message;

import android.graphics.Bitmap;

import com.huawei.rcs.log.LogApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the data of one vCard contact and converts it to and from JSON.
 */
public class VCardEntry implements Serializable {
	public String familyName;
	public String firstName;
	public String middleName;
	public String vcardName;
	public List<String> mobileTelList = new ArrayList<String>();
	public List<String> homeTelList = new ArrayList<String>();
	public List<String> workTelList = new ArrayList<String>();
	/**
	 * Not written by toString and not read by parse.
	 */
	public Bitmap vCardAvatar;

	public VCardEntry() {
	}

	@Override
	public String toString() {

		JSONObject json = new JSONObject();
		try {
			json.put("familyName", familyName);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			json.put("firstName", firstName);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			json.put("middleName", middleName);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			json.put("vcardName", vcardName);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			JSONArray mobileTelArray = new JSONArray();
			for (int i = 0; i < mobileTelList.size(); i++) {
				mobileTelArray.put(mobileTelList.get(i));
			}
			json.put("mobileTel", mobileTelArray);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			JSONArray homeTelArray = new JSONArray();
			for (int i = 0; i < homeTelList.size(); i++) {
				homeTelArray.put(homeTelList.get(i));
			}
			json.put("homeTel", homeTelArray);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		try {
			JSONArray workTelArray = new JSONArray();
			for (int i = 0; i < workTelList.size(); i++) {
				workTelArray.put(workTelList.get(i));
			}
			json.put("workTel", workTelArray);
		} catch (JSONException e) {
			LogApi.e("VCardEntry", "JSON exception is" + e.getMessage());
		}

		String resultString = json.toString();
		LogApi.d("VCardEntry", "toString() result:" + resultString);

		return resultString;

	}

	/**
	 * Priority is the first mobile number, then the first home number, then the first work number;
	 * null when all three lists are empty.
	 */
	public String getVcardNumber() {
		String vcardNumber = null;
		if (mobileTelList.size() > 0) {
			vcardNumber = mobileTelList.get(0);
		} else if (homeTelList.size() > 0) {
			vcardNumber = homeTelList.get(0);
		} else if (workTelList.size() > 0) {
			vcardNumber = workTelList.get(0);
		}
		return vcardNumber;
	}

	/**
	 * Returns null for text that is not a JSON object or when any of the three arrays is missing,
	 * because getJSONArray throws. Missing names become empty strings through optString, and each
	 * array element is read as a string.
	 */
	public static VCardEntry parse(String str) {
		try {
			JSONObject json = new JSONObject(str);
			VCardEntry entry = new VCardEntry();

			entry.familyName = json.optString("familyName");
			entry.firstName = json.optString("firstName");
			entry.middleName = json.optString("middleName");
			entry.vcardName = json.optString("vcardName");

			JSONArray telArray = json.getJSONArray("homeTel");
			for (int i = 0; i < telArray.length(); i++) {
				entry.homeTelList.add(telArray.getString(i));
			}

			telArray = json.getJSONArray("mobileTel");
			for (int i = 0; i < telArray.length(); i++) {

				entry.mobileTelList.add(telArray.getString(i));
			}

			telArray = json.getJSONArray("workTel");
			for (int i = 0; i < telArray.length(); i++) {

				entry.workTelList.add(telArray.getString(i));
			}

			return entry;
		} catch (JSONException e) {
			return null;
		}

	}

}
