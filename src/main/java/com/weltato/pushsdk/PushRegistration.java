/*
 * Registration record exchanged with the push server, read from and written to JSON under the same
 * names as its public fields, with a nested list of PushParameter. JSON errors are swallowed, so
 * parsing stops at the first bad field and leaves the rest at their defaults.
 */
package com.weltato.pushsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRegistration {

	public int Id;
	public String AppId;
	public int DeviceType;
	public String PushToken;
	public List<PushParameter> Parameters;

	public PushRegistration() {
		super();
	}

	public PushRegistration(JSONObject jsonObject) {
		try {

			Id = jsonObject.getInt("Id");
			AppId = jsonObject.getString("AppId");
			DeviceType = jsonObject.getInt("DeviceType");
			PushToken = jsonObject.getString("PushToken");

			// Parameters stays null unless this array is read; each element becomes one
			// PushParameter, kept in array order.
			if(jsonObject.getJSONArray("Parameters") != null)
			{
				JSONArray jsonArray = jsonObject.getJSONArray("Parameters"); 
				Parameters = new ArrayList<PushParameter>();

				for(int i = 0; i < jsonArray.length(); i++)
				{
					PushParameter push = new PushParameter(jsonArray.getJSONObject(i));
					Parameters.add(push);
				}
			}
		} catch (Exception e) {

		}
	}

	public JSONObject toJSONObject() {

		JSONObject jsonObject = new JSONObject();
		try {

			// An Id of 0 is treated as unset and omitted, so a new registration is sent without an
			// Id.
			if(Id != 0)
				jsonObject.put("Id", Id);

			jsonObject.put("AppId", AppId);			
			jsonObject.put("DeviceType", DeviceType);
			jsonObject.put("PushToken", PushToken);

			if(Parameters != null)
			{
				JSONArray jsonArray = new JSONArray();
				for(PushParameter p : Parameters)
				{
					jsonArray.put(p.toJSONObject());
				}
				jsonObject.put("Parameters", jsonArray);
			}
		} catch (Exception e) {

		}

		return jsonObject;
	}
}
