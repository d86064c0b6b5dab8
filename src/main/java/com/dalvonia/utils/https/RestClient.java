/*
 * Sends HTTP requests and returns the whole response body as one string. The shared instance is
 * created on the first getInstance call. Each request builds its own client from
 * HTTPUtils.getNewHttpClient, which is told whether the URL starts with "https". Exceptions thrown
 * inside a request are caught and the method returns an empty string, so an empty result can mean
 * a failure or an empty body.
 */
package com.dalvonia.utils.https;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONStringer;

public class RestClient {

	private static RestClient instance = null;
	private static final String HTTPS_STRING = "https";

	public static RestClient getInstance() {
		// Created on the first call; every later call returns the same object.
		if(instance == null) {
			instance = new RestClient();
		}
		return instance;
	}
	
	/**
	 * Post Json Request using Http POST method.
	 * @param url server url
	 * @param jsonStringer request body
	 * @return String
	 */
	public String postRequestToServer(String url , JSONStringer jsonStringer ) {
		String responseString = "";
		// startsWith is case-sensitive, so a URL beginning "HTTPS" passes false.
		HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
		InputStream in = null;			
		// URI.create sits outside the try block, so a malformed URL throws
		// IllegalArgumentException to the caller instead of returning "".
		URI newURI = URI.create(url);
		HttpPost postMethod = new HttpPost(newURI);
		try {			
			// The body is encoded as UTF-8. A null jsonStringer throws inside the try, so the
			// method returns "".
			postMethod.setEntity(new StringEntity(jsonStringer.toString(),HTTP.UTF_8));
			postMethod.setHeader("Content-Type","application/json");
			in = httpClient.execute(postMethod).getEntity().getContent();
			responseString = convertStreamToString(in) ;
		} catch(Exception e) { 
			e.printStackTrace();
		}
		return responseString;
	}

	public String sendPostReq(String url , JSONStringer jsonStringer ) {

		String responseString = "";
		HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
		InputStream in = null;
		HttpResponse response = null;
		URI newURI = URI.create(url);
		HttpPost postMethod = new HttpPost(newURI);
		try {
			postMethod.setEntity(new StringEntity(jsonStringer.toString(),HTTP.UTF_8));
			postMethod.setHeader("Content-Type","application/json");
			// The response is kept in a variable, unlike in postRequestToServer, so that its
			// status code can be logged below.
			response=httpClient.execute(postMethod);
			in = response.getEntity().getContent();
			responseString = convertStreamToString(in) ;


		} catch(Exception e) {
			e.printStackTrace();
		}

		// response stays null when the request itself failed
		if (response != null) {
			// Uses the status code as the log tag and the body as the message.
			Log.e("Code:-"+response.getStatusLine().getStatusCode(),"Response:-"+ responseString);
		}

		return responseString;
	}
	/**
	 * readLine removes line terminators and the lines are joined with nothing between them, so a
	 * body "a\nb" comes back as "ab".
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line);
	    }
	    is.close();
	    return sb.toString();
	}
		
	/**
	 * Same name as the POST method, but this overload sends a GET with no body. Errors are
	 * swallowed without any log, leaving "".
	 */
	public String postRequestToServer(String url) {
		String responseString = "";
		HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
		InputStream in = null;			
		URI newURI = URI.create(url);
		HttpGet getMethod = new HttpGet(newURI);
		try {		
			in = httpClient.execute(getMethod).getEntity().getContent();
			responseString = convertStreamToString(in) ;
		} catch(Exception e) { 
		}
		return responseString;
	}

}
