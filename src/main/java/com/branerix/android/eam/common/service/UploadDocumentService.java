/*
 * Uploads one document to the server's EWSConnector SOAP endpoint as a two-part multipart/related
 * POST. The first part is XML carrying the SOAP envelope, and the second is an octet-stream part
 * carrying the raw file bytes. uploadDocument stores the session server URL in mServerName and has
 * getDataString assemble everything before the bytes. connectToURL then streams that preamble, the
 * bytes and the closing delimiter, and returns the response as text. For https it first installs a
 * process-wide socket factory whose trust manager falls back to SHA-256 fingerprints of accepted
 * certificates, and finally the CHUNKSIZE the server echoes is checked against the byte count
 * sent.
 */
package com.branerix.android.eam.common.service;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.common.utils.WSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class UploadDocumentService implements HostnameVerifier {
	private static final String SOAPFOOTER = "</soapenv:Body></soapenv:Envelope>";
	/**
	 * getSoapEnvelopeHeader fills #Username#, #Password#, #Org# and #deviceid#. The Body element
	 * is left open, so the XML from getRequestBody and then SOAPFOOTER must follow in that order.
	 */
	private static final String SOAPHEADER_TEMPLATE = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><wsse:BinarySecurityToken xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\" Id=\"2010-04-06 10:55:39\" ValueType=\"dstm:WirelessTokenType\" xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" EncodingType=\"wsse:Base64Binary\">W1lYWURZXURZX0lYWVNcXFNaUA==</wsse:BinarySecurityToken><wsse:Security xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"><UsernameToken Id=\"MyID\"><Username>#Username#</Username><Password>#Password#</Password></UsernameToken></wsse:Security><SessionScenario>terminate</SessionScenario><Organization>#Org#</Organization><dstm:UsageIdentification xmlns:dstm=\"http://schemas.datastream.net/MP_functions\" type=\"Mobile\">#deviceid#</dstm:UsageIdentification></soapenv:Header><soapenv:Body><tt:echoElements xmlns:tt=\"EWSConnector\"/>";
	/**
	 * getRequestBody replaces #FILE#, #CHUNKSIZE#, #UPLOADMODE# and #DOCUMENTCODE#, and it may
	 * drop the whole DOCUMENTCODE element.
	 */
	private static final String REQUEST_BODY_TEMPLATE = "<MP6281_UploadAttachment_001><FILE>#FILE#</FILE><DOCUMENTCODE>#DOCUMENTCODE#</DOCUMENTCODE><OVERWRITEEXISTING>true</OVERWRITEEXISTING><UPLOADMODE>#UPLOADMODE#</UPLOADMODE><CHUNKSIZE>#CHUNKSIZE#</CHUNKSIZE><UPLOADTYPE>MOBILE</UPLOADTYPE></MP6281_UploadAttachment_001>";
	/**
	 * A delimiter line is "--" followed by the boundary parameter, so this is BOUNDARY_HEADER with
	 * two extra leading dashes. Appending "--" after it marks the last part.
	 */
	private static final String BOUNDARY = "------=_Part_0_9717476.1180609409200";
	private static final String BOUNDARY_HEADER = "----=_Part_0_9717476.1180609409200";

	/** STATIC VARIABLES **/
	private static final String CONTENTID_BINARY = "Content-Id: <8D5F8659328CB17A9737107B27614C07>";
	private static final String CONTENTID_TEXT = "Content-Id: <A580516814ED19F6ED98A81DECA9CCB2>";
	private static final String CONTENTTYPE_BINARY = "Content-Type: application/octet-stream";
	/**
	 * The start parameter names the id in CONTENTID_TEXT, which makes the XML part the root. The
	 * boundary parameter is the value that BOUNDARY prefixes with "--".
	 */
	private static final String CONTENTTYPE_HEADER = "multipart/related; type=\"text/xml\"; start=\"<A580516814ED19F6ED98A81DECA9CCB2>\"; boundary=\"----=_Part_0_9717476.1180609409200\"";
	private static final String CONTENTTYPE_TEXT = "Content-Type: text/xml; charset=UTF-8";
	private static final String CONTENT_ENCODING = "Content-Transfer-Encoding: binary";
	private static final String CRLF = "\r\n";
	private static final String TAG = UploadDocumentService.class.getName();
	/**
	 * Static, so WSUtils.getHttpsCertificate runs only for the first https upload while the class
	 * stays loaded, whatever instance makes it.
	 */
	private static boolean certDownloaded = false;

	/**
	 * Returns true only when host checking is on and the host name equals mServerName exactly.
	 * With checking off, every host is refused.
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (mCheckHostName) {
			return hostname.equals(mServerName);
		}
		return false;
	}

	public static class miTM implements TrustManager, X509TrustManager {
		public boolean isServerTrusted(X509Certificate[] certs) {
			return true;
		}

		public boolean isClientTrusted(X509Certificate[] certs) {
			return true;
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
	}

	/**
	 * Installs a default SSL socket factory that validates against the system
	 * trust store and falls back to user-accepted certificates.
	 */
	private static void checkHosts() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			X509TrustManager x509TrustManager = new X509TrustManager() {
				public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
					try {
						// Only the first X509TrustManager found is consulted, and a passing check
						// returns at once.
						for (TrustManager trustManager : factory.getTrustManagers()) {
							if (trustManager instanceof X509TrustManager) {
								((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
								return;
							}
						}
					} catch (CertificateException e) {
						// When the system check fails, the fingerprint of the server certificate
						// decides. Otherwise the exception carries the prompt text obtained from
						// GenericUtility.getString.
						if (!isCertificateAccepted(chain)) {
							throw new CertificateException(
									GenericUtility
											.getString("The server could not be verified, and its security certificate is not trusted. Do you want to continue?"));
						}
					}
				}

				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {

					// An empty array, not null, advertises no client-certificate issuers.
					return new X509Certificate[0];
				}
			};

			TrustManager tm[] = new TrustManager[] { x509TrustManager };

			try {
				SSLContext sc = SSLContext.getInstance("TLS");

				sc.init(null, tm, null);
				// Replaces the default factory for every HttpsURLConnection created afterwards in
				// the process, not just this upload. If building the context fails, the previous
				// default stays in place.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the server's own certificate, the one whose key the handshake proves, by its SHA-256
	 * fingerprint: a name can be copied into another certificate, the fingerprint can't.
	 */
	private static Boolean isCertificateAccepted(X509Certificate[] chain) {
		Boolean result = false;
		try {
			// Base64 of the 32-byte digest without wrapping gives 11 groups of 4, that is 44
			// characters ending in one '='. A digest or encoding failure leaves the result false.
			result = GenericUtility.isAcceptedCertificate(Base64.encodeToString(MessageDigest
					.getInstance("SHA-256").digest(chain[0].getEncoded()), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Converts the session's peer chain and delegates to isCertificateAccepted. It returns false
	 * for an unverified peer, a null or empty chain, or any non-X.509 entry.
	 */
	private static boolean isPeerCertificateAccepted(SSLSession session) {
		try {
			Certificate[] certs = session.getPeerCertificates();
			if (certs == null || certs.length == 0) {
				return false;
			}
			X509Certificate[] chain = new X509Certificate[certs.length];
			for (int i = 0; i < certs.length; i++) {
				if (!(certs[i] instanceof X509Certificate)) {
					return false;
				}
				chain[i] = (X509Certificate) certs[i];
			}
			return isCertificateAccepted(chain);
		} catch (SSLPeerUnverifiedException e) {
			return false;
		}
	}

	/**
	 * When mServerName starts with neither "https:" nor "http:", urlConnection stays null and ""
	 * is returned without a request. Exceptions are logged and rethrown after the writer and input
	 * stream are closed.
	 */
	private String connectToURL(URL url, String pHeader, byte[] pBinaryData) throws Exception, IOException {
		HttpURLConnection urlConnection = null;
		OutputStreamWriter osw = null;
		String result = "";
		InputStream s = null;
		try {
			// The protocol is taken from mServerName, not from url, so uploadDocument must set it
			// first.
			if (mServerName != null && mServerName.startsWith("https:")) {
				String hostname = url.getHost();
				if (!certDownloaded) {
					WSUtils.getHttpsCertificate(hostname);
					certDownloaded = true;
				}
				HostnameVerifier hv = new HostnameVerifier() {
				    public boolean verify(String urlHostName, SSLSession session) {
				        // Only the platform verifier's verdict counts; on a mismatch both names
				        // are printed and the host is refused.
				        if (HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session)) {
				            return true;
				        }
				        System.out.println("Warning: URL Host: " + urlHostName + " vs. "
				                           + session.getPeerHost());
				        // An accepted certificate stands for the host that it names, not for another.
				        return false;
				    }
				};
				// Must run before openConnection, because an HttpsURLConnection takes the default
				// socket factory when it is created.
				checkHosts();
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setHostnameVerifier(hv);
				urlConnection = conn;
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("SOAPAction", "urn:processMessage");
				conn.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);

				conn.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
				conn.setRequestProperty("Connection", "keep-alive");
			} else if (mServerName != null && mServerName.startsWith("http:")) {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("SOAPAction", "urn:processMessage");
				urlConnection.setRequestProperty("Content-Type", CONTENTTYPE_HEADER);

				urlConnection
						.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text/*");
				urlConnection.setRequestProperty("Connection", "keep-alive");
			}
			if (urlConnection != null) {
				// 180000 ms, three minutes, for connecting and for each read.
				urlConnection.setConnectTimeout(180000);
				urlConnection.setReadTimeout(180000);
				urlConnection.setUseCaches(false);
				urlConnection.setDefaultUseCaches(false);
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				// write all data to server
				if (!GenericUtility.isStringBlank(pHeader)) {
					// Reached only with a non-blank header. With a blank one, neither text nor
					// bytes are sent and the response is read straight away.
					osw = new OutputStreamWriter(urlConnection.getOutputStream());
					osw.write(pHeader);
					// The flush pushes the buffered MIME preamble out before the raw bytes go to
					// the same underlying stream. Without it, the text could land after the file
					// bytes.
					osw.flush();
					urlConnection.getOutputStream().write(pBinaryData);
					urlConnection.getOutputStream().flush();
					// CRLF and then the delimiter followed by "--" close the multipart body.
					osw.write(CRLF + BOUNDARY + "--" + CRLF);
					osw.flush();
				}
				// read the return data
				s = urlConnection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int ch;
				// Reads one byte at a time until -1; toString decodes the collected bytes with the
				// default charset.
				while ((ch = s.read()) >= 0) {
					bytes.write(ch);
				}
				result = bytes.toString();
			}
		} catch (Exception e) {
			if (!mUnitTestMode) {
				Log.e(TAG, e.getMessage());
			} else {
				System.out.println(e.getMessage());
			}
			throw e;
		} finally {
			// Closing the writer also closes the connection's output stream.
			if (osw != null)
				osw.close();
			if (s != null)
				s.close();
		}
		return result;
	}

	/**
	 * Builds the delimiter, the XML part's headers, a blank line and the envelope, then a new
	 * delimiter and the binary part's headers up to the blank line after which connectToURL writes
	 * the bytes. pBinaryData is used only for the CHUNKSIZE value.
	 */
	private String getDataString(String pFile, String pDocumentCode, byte[] pBinaryData) throws UnsupportedEncodingException{
		StringBuilder sb = new StringBuilder();
		sb.append(BOUNDARY).append(CRLF).append(CONTENTTYPE_TEXT).append(CRLF);
		sb.append(CONTENT_ENCODING).append(CRLF).append(CONTENTID_TEXT).append(CRLF).append(CRLF);
		sb.append(getSoapEnvelopeHeader()).append(getRequestBody(pFile, pDocumentCode, pBinaryData)).append(SOAPFOOTER);
		sb.append(CRLF).append(BOUNDARY).append(CRLF).append(CONTENTTYPE_BINARY).append(CRLF);
		sb.append(CONTENT_ENCODING).append(CRLF).append(CONTENTID_BINARY).append(CRLF).append(CRLF);
		return sb.toString();
	}

	private String getRequestBody(String pFile, String pDocumentCode, byte[] pBinaryData) throws UnsupportedEncodingException{
		final String idmServer = GenericUtility.getInstallParameterValue("IDMSRVR");
		final String storageClassOn = GenericUtility.getInstallParameterValue("S3STOR");
		
		// URLEncoder form-encodes the name, so "my file.pdf" becomes "my+file.pdf". CHUNKSIZE is
		// the whole byte count, for example 2048 for a 2048-byte file.
		String body = REQUEST_BODY_TEMPLATE.replace("#FILE#", URLEncoder.encode(pFile, "UTF-8"))
				.replace("#CHUNKSIZE#", String.valueOf(pBinaryData.length));
		// With no IDMSRVR value and S3STOR not "ON" in any case, the DOCUMENTCODE element is
		// removed and the mode is CREATE; otherwise the mode is COMPLETE. storageClassOn is
		// dereferenced only when idmServer is empty, and it must then be non-null.
		if (GenericUtility.isEmptyString(idmServer) && !GenericUtility.isStringEqual("ON",storageClassOn.toUpperCase(Locale.US))) {
			body = body.replace("<DOCUMENTCODE>#DOCUMENTCODE#</DOCUMENTCODE>", "");
			body = body.replace("#UPLOADMODE#", URLEncoder.encode("CREATE", "UTF-8"));
		} else {
			// pDocumentCode must be non-null here, because URLEncoder.encode rejects null.
			body = body.replace("#DOCUMENTCODE#", URLEncoder.encode(pDocumentCode, "UTF-8"));
			body = body.replace("#UPLOADMODE#", URLEncoder.encode("COMPLETE", "UTF-8"));
		}		
		return body;
	}
	
	private String getServerName(){
		// A blank URL yields "", after which new URL in uploadDocument throws
		// MalformedURLException because there is no protocol.
		return !GenericUtility.isStringBlank(GenericUtility.getSessionUser().getServerURL()) ? GenericUtility
				.getSessionUser().getServerURL().trim() : "";
	}
	
	private String getSoapEnvelopeHeader() throws UnsupportedEncodingException{
		final String tenant = GenericUtility.getSessionUser().getTenant();
		final String eamUser = GenericUtility.getSessionUser().getExternUser();
		final String eamPass =  GlobalInfo.getEncGlobalInfoProperty("password");
		final String externalOrg =GenericUtility.getSessionUser().getLoginOrg();
	
	    // The user name has the form "user@tenant". It, the password and the organization are
	    // HTML-escaped, so "a&b" becomes "a&amp;b" and cannot break the XML; the device id goes in
	    // unescaped.
	    String newSoapHeader = SOAPHEADER_TEMPLATE.replace("#Username#", TextUtils.htmlEncode(eamUser + "@" + tenant));
	    newSoapHeader = newSoapHeader.replace("#Password#", TextUtils.htmlEncode(eamPass));
	    newSoapHeader = newSoapHeader.replace("#Org#", TextUtils.htmlEncode(externalOrg));
	    newSoapHeader = newSoapHeader.replace("#deviceid#", Variables.DEVICE_ID);
	    return newSoapHeader;
	}
	
	/**
	 * Read by verify; it defaults to true.
	 */
	private boolean mCheckHostName = true;
	public boolean isCheckHostName() {
		return mCheckHostName;
	}

	public void setCheckHostName(boolean pCheckHostName) {
		this.mCheckHostName = pCheckHostName;
	}
	/**
	 * Set by uploadDocument before each request, and read by connectToURL and verify. It holds the
	 * trimmed server URL, protocol included.
	 */
	private String mServerName = "";
	/**
	 * When true, connectToURL prints errors to stdout instead of sending them to Android's Log.
	 */
	private boolean mUnitTestMode = false;
	
	public boolean isUnitTestMode() {
		return mUnitTestMode;
	}
	
	public void setUnitTestMode(boolean pTestMode){
		this.mUnitTestMode = pTestMode;
	}
	
	/**
	 * @param pFile A String containing the file to be uploaded.
	 * @param pDocumentCode A String containing the document code on the server.
	 * @param pBinaryData A byte array containing the binary content of the
	 *            document.
	 * @return For diagnostic purposes returns the server's response.
	 * @throws Exception
	 */
	public String uploadDocument(String pFile, String pDocumentCode, byte[] pBinaryData) throws Exception {
		// Must come before connectToURL, which chooses http or https from mServerName.
		mServerName = getServerName();
		final URL url = new URL(mServerName + "/axis/services/EWSConnector");

		final String data = getDataString(pFile, pDocumentCode, pBinaryData);
		// whatever data will be returned
		String response = connectToURL(url, data, pBinaryData);
		// Takes the first "CHUNKSIZE" in the response, then the text between the next '>' and the
		// following '<'. For "<CHUNKSIZE>2048</CHUNKSIZE>" that gives 2048, and a non-numeric
		// value throws NumberFormatException. An empty response skips the check.
		final int chunksizeIndex = response.indexOf("CHUNKSIZE");
		if (chunksizeIndex > -1) {
			final int chunksizeTagEndIndex = response.indexOf(">", chunksizeIndex);
			final int chunksize = Integer.parseInt(response.substring(chunksizeTagEndIndex+1,response.indexOf("<",chunksizeTagEndIndex)));
			// A count that differs from the bytes sent is treated as an incomplete upload.
			if( chunksize != pBinaryData.length){
				throw new RuntimeException("File not completely uploaded!");
			}
		}
		
		return response;
	}
}
