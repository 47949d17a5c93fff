/*
 * Wraps one OkHttpClient to send blocking GET, POST, PUT and DELETE requests, and builds form
 * bodies. Each instance keeps a content type and an optional Authorization value that apply to
 * every request it sends. Every public request method builds its request through
 * getRequestBuilder, which adds the header. The body methods also build their body through
 * getRequestBody, which applies the current content type. Two static helpers build bodies by other
 * means: a multipart form from a JSONObject, and a URL-encoded string from an ordered map.
 */
package com.belrifen.dev.utilities;

import android.text.TextUtils;
import android.util.Log;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtility {
	public static final MediaType FORM_DATA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	public static final MediaType FORM_JSON = MediaType.parse("application/json; charset=utf-8");
	private OkHttpClient client;
	private MediaType contentType;
	/**
	 * Sent as the Authorization header only when FormatUtility.isValidTrim accepts it, so a null
	 * or blank value leaves the header off.
	 */
	private String authorization;

	public OkHttpUtility() {
		super();
		
		// Each instance creates its own client, so instances share no connection pool or settings.
		this.client = new OkHttpClient();
		// Defaults to URL-encoded form data unless a constructor or setContentType says otherwise.
		this.contentType = FORM_DATA_TYPE;
	}

	public OkHttpUtility(MediaType contentType) {
		super();
		
		this.client = new OkHttpClient();
		this.contentType = contentType;
	}

	public OkHttpUtility(MediaType contentType, String authorization) {
		super();
		
		this.client = new OkHttpClient();
		this.contentType = contentType;
		this.authorization = authorization;
	}

	public MediaType getContentType() {
		return contentType;
	}

	public void setContentType(MediaType contentType) {
		this.contentType = contentType;
	}
	
	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
	
	private Request.Builder getRequestBuilder(String url) {
		Request.Builder builder = new Request.Builder()
				.url(url);

		// The header is read here at build time, so a setAuthorization call affects only requests
		// built after it.
		if(FormatUtility.isValidTrim(authorization)) {
			builder.addHeader("Authorization", authorization);
		}

		return builder;
	}

	private RequestBody getRequestBody(String body) {
		// Reads contentType on every call, so changing it between requests changes the declared
		// type of later bodies.
		return RequestBody.create(contentType, body);
	}
	
	public Response getData(String url) throws IOException {
		Request.Builder builder = getRequestBuilder(url);
		Request request = builder.build();

		// execute() blocks the calling thread until the response arrives, and the caller owns the
		// returned Response and must close it.
		return client.newCall(request).execute();
	}
	
	public Response postData(String url, JSONObject requestObject) throws IOException {
		Request.Builder builder = getRequestBuilder(url);
		RequestBody requestBody = getRequestBody(FormatUtility.getKeyValuePairs(requestObject));

		// The body is attached only when non-null; without it the builder keeps its default GET
		// method.
		if(requestBody != null) {
			builder.post(requestBody);
		}

		Request request = builder.build();

		return client.newCall(request).execute();
	}
	
	public Response putData(String url, JSONObject requestObject) throws IOException {
		Request.Builder builder = getRequestBuilder(url);
		RequestBody requestBody = getRequestBody(FormatUtility.getKeyValuePairs(requestObject));

		if(requestBody != null) {
			builder.put(requestBody);
		}

		Request request = builder.build();

		return client.newCall(request).execute();
	}

	public Response deleteData(String url, JSONObject requestObject) throws IOException {
		Request.Builder builder = getRequestBuilder(url);
		RequestBody requestBody = getRequestBody(FormatUtility.getKeyValuePairs(requestObject));

		if(requestBody != null) {
			builder.delete(requestBody);
		}

		Request request = builder.build();

		return client.newCall(request).execute();
	}
	
	/**
	 * Builds a multipart/form-data body, one part per key. It returns null when
	 * JSONObjectWrapper.isValid rejects the object.
	 */
	private static RequestBody getRequestBody(JSONObject requestObject) {
		if(!JSONObjectWrapper.isValid(requestObject)) {
			return null;
		}
		
		MultipartBody.Builder multipartBodyBuilder = new  MultipartBody.Builder();
		
		multipartBodyBuilder.setType(MultipartBody.FORM);
		
		try {
			for (Iterator<?> iterator = requestObject.keys(); iterator.hasNext();) {
				String parameterKey = (String)iterator.next();
				
				Log.w(OkHttpUtility.class.getSimpleName(), "getRequestBody parameterKey:" + parameterKey + "***");
				
				if(requestObject.get(parameterKey) instanceof JSONObject) {
					// A nested JSONObject is turned into its own multipart body by recursion and
					// added as one unnamed part, not as a named field.
					multipartBodyBuilder.addPart(getRequestBody((JSONObject)requestObject.get(parameterKey)));
				}
				else {
					// Non-object values, including numbers and booleans, are sent as their
					// String.valueOf text.
					String parameterValue = String.valueOf(requestObject.get(parameterKey));
					
					Log.w(OkHttpUtility.class.getSimpleName(), "getRequestBody parameterKey:" + parameterKey + "|parameterValue:" + parameterValue + "***");
					
					multipartBodyBuilder.addFormDataPart(parameterKey, parameterValue);
				}
            }
		}
		catch (JSONException e) {
        	// A JSONException stops the loop, but the parts added before it are still returned
        	// below.
        	PrintException.print(FormatUtility.class.getSimpleName(), e);
		}
		
		// The parts are built once here only to log them; the body returned below comes from a
		// second build of the same builder.
		for(MultipartBody.Part formPart: multipartBodyBuilder.build().parts()) {
			Log.w(OkHttpUtility.class.getSimpleName(), "getRequestBody formPart:" + formPart.body().toString() + "***");
		}

		return multipartBodyBuilder.build();
	}

	/**
	 * Joins the map entries into a URL-encoded string in the map's insertion order. A null or
	 * empty map gives an empty string.
	 */
	public static String generateRequestBody(LinkedHashMap<String,String> bodyMap) throws UnsupportedEncodingException {
        if(bodyMap==null || bodyMap.size() == 0) {
        	return "";
        }
        
        StringBuilder stringBuilder = new StringBuilder();
        List<Map.Entry<String, String>> entryList = new ArrayList<>(bodyMap.entrySet());
        
        for(int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            String key = entry.getKey();
            String value = entry.getValue();
            
            // The last flag drops the trailing separator, so {a:"1", b:"2"} gives "a=1&b=2".
            stringBuilder.append(appendUrlValue(key, value, i == entryList.size() - 1));
        }

        return stringBuilder.toString();
    }

    public static String appendUrlValue(String key, String value, boolean lastParam) throws UnsupportedEncodingException {
    	// Entries whose key FormatUtility.isValidTrim rejects give an empty string and are left
    	// out.
    	if(!FormatUtility.isValidTrim(key)) {
    		return "";
    	}
    	
    	// An empty or null value is replaced by the literal "none", so the key is still sent with
    	// a value.
    	if(TextUtils.isEmpty(value)) {
    		value = "none";
    	}

        // Only the value is trimmed before encoding. For example, key "q" with value " a b " gives
        // "q=a+b", because URLEncoder turns spaces into "+".
        String strValue = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.trim(), "UTF-8");

        if (!lastParam) {
        	strValue += "&";
        }
        
        return strValue;
    }
}
