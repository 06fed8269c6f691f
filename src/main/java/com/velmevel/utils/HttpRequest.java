/*
 * Sends HTTP POST requests through a caller's HttpClient and returns the response body as text.
 * Each call first sets a 5000 ms connect timeout and a 5000-byte socket buffer on the client's own
 * params, so they stay for later use of that client. post sends optional form fields URL-encoded
 * as EUC-KR; filePost sends a multipart body of files plus EUC-KR text fields. Exceptions reach
 * the caller.
 */
package com.velmevel.utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.activation.MimetypesFileTypeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	
	public static String post(HttpClient http, String url) throws Exception {
		return HttpRequest.post(http, url, null);
	}
	
	public static String post(HttpClient http, String url, ArrayList<NameValuePair> values) throws Exception {
		HttpParams params = http.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 5000);

		HttpPost httpPost = new HttpPost(url);

		if (values != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values, "EUC-KR");
			httpPost.setEntity(entity);
		}

		// The reply is read as EUC-KR, matching the request encoding.
		return EntityUtils.toString(http.execute(httpPost).getEntity(), "euc-kr");
	}

	public static String filePost(HttpClient http, String url, String fileInputName, File[] files) throws Exception {
		return HttpRequest.filePost(http, url, null, fileInputName, files);
	}

	public static String filePost(HttpClient http, String url,ArrayList<NameValuePair> values, String fileInputName, File[] files) throws Exception {
		HttpParams params = http.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 5000);

		HttpPost httpPost = new HttpPost(url);

		MultipartEntity entity = new MultipartEntity();

		MimetypesFileTypeMap map = new MimetypesFileTypeMap();
		// files must not be null; null entries are skipped, and every file goes under the same
		// field name with a MIME type guessed from its name.
		for (File f : files) {
			if (f != null) {
				FileBody fb = new FileBody(f, map.getContentType(f));
				entity.addPart(fileInputName, fb);
			}
		}

		if (values != null) {
			for (NameValuePair nvp : values) {
				StringBody sb = new StringBody(nvp.getValue(), Charset.forName("euc-kr"));
				entity.addPart(nvp.getName(), sb);
			}
		}

		httpPost.setEntity(entity);

		// Unlike post, no charset is given here, so the body is decoded by the entity's declared
		// charset or the library default.
		return EntityUtils.toString(http.execute(httpPost).getEntity());
	}

}
