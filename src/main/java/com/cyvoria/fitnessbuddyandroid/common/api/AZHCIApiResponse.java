package com.cyvoria.fitnessbuddyandroid.common.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AZHCIApiResponse {

	public JSONObject json;
	public Integer code;
	public String errorDetail;
	public Boolean success;
	
	public JSONObject callbackObject;
	
	/**
	 * Builds a response from a decoded API body; null input yields a failed response with code 500
	 * instead of throwing.
	 */
	public static AZHCIApiResponse parse(JSONObject jsonObject) throws JSONException {
		
		AZHCIApiResponse APIResponse = new AZHCIApiResponse();
		
		APIResponse.json = jsonObject;
		APIResponse.success = false;
		
		
		
		if(APIResponse.json == null) { // Data sent was null
			APIResponse.code = 500;
			APIResponse.success = false;
			APIResponse.errorDetail = "Server returned invalid response";
			return APIResponse;
		}
		
		if(APIResponse.json.has("meta")){ // Meta has been sent, check its parameters
			JSONObject meta = APIResponse.json.getJSONObject("meta");
			if(meta.has("code")){ // If there is a status
				APIResponse.code = meta.getInt("code"); // get the status code
				// Only an exact 200 in meta counts as success; any other code is a failure even
				// when meta is present.
				APIResponse.success = (meta.getInt("code") == 200 ? true : false); // true if success, false if failure
				// errorDetail is left empty when meta has a code but no errorDetail.
				APIResponse.errorDetail = meta.optString("errorDetail");
			} else {
				// A meta object without a code is treated as success, leaving code and errorDetail
				// null.
				APIResponse.success = true;
			}
		} else if(APIResponse.json.has("error")) { // The error object has been sent
			JSONObject error = APIResponse.json.getJSONObject("error"); // get the error object
			if(error.has("code")) { // Check if there is an error code
				APIResponse.code = error.getInt("code"); // Get the error code
			} 
			
			APIResponse.success = false; // The error object always means failure
			APIResponse.errorDetail = error.getString("errorDetail");
		} else {
			// A body with neither meta nor error counts as success.
			APIResponse.success = true;
		}
		
		
		
		
		return APIResponse;
	}
	
}
