/*
 * Talks to the server over HTTP(S), with the base address taken from the session user's server URL
 * setting. getHttpsCertificate opens a TLS socket to read the certificate chain that the host
 * presents. getGridData builds a GET request from name/value pairs and parses the tab-separated
 * answer into a GridData page, which the controllers run on their request thread.
 */
package com.branerix.android.eam.common.utils;

import android.util.Log;

import com.branerix.android.eam.common.service.UploadDocumentService;
import com.branerix.android.eam.common.struct.GridData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class WSUtils {
	private static final String TAG = WSUtils.class.getName();

	/**
	 * Fetches the certificates that the host presents on the server URL's port, trusting them for
	 * this fetch only. Null when the host can't be reached.
	 */
	public static Certificate[] getHttpsCertificate(String hostname) {
		try {
			// URL.getPort gives -1 when the server URL names no port, so the socket then falls
			// back to 443.
			int port = new URL(GenericUtility.getSessionUser().getServerURL().trim()).getPort();
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new UploadDocumentService.miTM() }, null);
			SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(hostname,
					port == -1 ? 443 : port);
			try {
				// The handshake has to finish before the session holds the peer certificates; the
				// finally block closes the socket whether or not it did.
				socket.startHandshake();
				return socket.getSession().getPeerCertificates();
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "No certificate from " + hostname, e);
			return null;
		}
	}

	/**
	 * Asks the server for rows: GET server URL/service?name=value&..., answered with tab-separated
	 * lines, the field names first. A fault's text is thrown.
	 */
	public static GridData getGridData(String service, String... params) throws Exception {
		StringBuilder url = new StringBuilder(GenericUtility.getSessionUser().getServerURL().trim())
				.append('/').append(service);
		// The params come as name, value pairs, so an odd count fails on the last name; a null
		// value is sent as an empty string, and only the values are URL-encoded.
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(GenericUtility.getstrfromstrField(params[i + 1]), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8"));
			if (!ok) {
				throw new Exception(reader.readLine());
			}
			GridData grid = new GridData();
			// The first line names the columns, in the order that getFieldAsString looks them up.
			grid.fieldName = reader.readLine().split("\t");
			grid.fieldValues = new ArrayList<String[]>();
			for (String line; (line = reader.readLine()) != null;) {
				// The -1 limit keeps trailing empty fields, so "A\t\t" gives three values and each
				// row keeps the header's column count.
				grid.fieldValues.add(line.split("\t", -1));
			}
			// With the header absent, parseBoolean(null) gives false, so the list treats this page
			// as the last.
			grid.moreData = Boolean.parseBoolean(connection.getHeaderField("X-More-Data"));
			return grid;
		} finally {
			// The connection is released on every path, including the thrown fault text.
			connection.disconnect();
		}
	}
}
