/*
 * Sends form-encoded parameters to a URL in one HTTP request and parses the whole response body as
 * a single JSON object, turning any failure into an empty object.
 */
package com.lanteRia.onaparcar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	//send the variables to the url with the method and return the JSON answer, empty if there is none
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			//encode the variables as a form
			StringBuilder form = new StringBuilder();
			// Builds "name=value" pairs joined by '&', with each side percent-encoded as UTF-8;
			// for example, user "a b" and passw "x&y" give "user=a+b&passw=x%26y".
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			
			//read the answer of the server
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new JSONObject();
	}
}
