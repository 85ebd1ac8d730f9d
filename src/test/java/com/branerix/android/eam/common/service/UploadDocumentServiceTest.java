/*
 * Calls UploadDocumentService.uploadDocument against three kinds of server: the plain-http
 * StubServer set up by AppTestBase, a local HttpServer that reports a chunk size of 1, and
 * StubServer over https. The https certificates are unknown, accepted by the user, trusted by the
 * JVM, or newly generated for the same name or for another host. Helpers make seeded payloads,
 * read and generate keystores, and store accepted fingerprints in the preferences the app reads.
 */
package com.branerix.android.eam.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.tablet.AppTestBase;
import com.branerix.android.eam.tablet.Utility;
import com.sun.net.httpserver.HttpServer;

import eamstub.StubServer;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;

/** Uploads to the server stand-in with the settings' user, as a caller of the public call does. */
public class UploadDocumentServiceTest extends AppTestBase {

	/**
	 * A fixed seed makes the bytes repeatable, so each stored file can be compared with the upload
	 * byte for byte.
	 */
	private static byte[] bytes(int length, long seed) {
		byte[] bytes = new byte[length];
		new Random(seed).nextBytes(bytes);
		return bytes;
	}

	private static void assertStored(String file, byte[] bytes) throws Exception {
		assertArrayEquals(bytes, Files.readAllBytes(new File("target/uploads", file).toPath()));
	}

	/** The certificate of the stand-in's keystore in the folder. */
	private static X509Certificate certificate(String folder) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(folder, "stub-server.p12"))) {
			keyStore.load(in, "stubpass".toCharArray());
		}
		return (X509Certificate) keyStore.getCertificate("stub");
	}

	/** A folder holding a keystore like the stand-in's, on a new self-signed certificate for CN=localhost naming the host. */
	private static String newCertificateFolder(String host) throws Exception {
		File folder = Files.createTempDirectory(new File("target").toPath(), "certificate").toFile();
		// keytool from the running JVM makes a fresh RSA key pair, so the certificate differs from
		// the one in stubs/data even under the same name. The san extension sets the host name
		// that https checks compare against.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", new File(folder, "stub-server.p12").getPath(), "-storepass", "stubpass", "-alias", "stub",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:" + host).inheritIO().start();
		// A nonzero exit means no keystore was written, so the test stops here rather than
		// starting a server without one.
		assertEquals(0, keytool.waitFor());
		return folder.getPath();
	}

	/** The user accepts the certificate: the app keeps its SHA-256 fingerprint. */
	private static void accept(X509Certificate certificate) throws Exception {
		// putStringSet replaces any earlier set, so only this fingerprint counts as accepted.
		// commit writes synchronously, so the next upload sees it.
		PreferenceManager.getDefaultSharedPreferences(Utility.sharedContext).edit()
				.putStringSet(GenericUtility.ACCEPTED_CERTIFICATES, Collections.singleton(Base64.getEncoder()
						.encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()))))
				.commit();
	}

	/**
	 * Returns whatever exception the upload throws. An upload that completes fails the test
	 * instead.
	 */
	private static Exception uploadRefused(String file) {
		try {
			new UploadDocumentService().uploadDocument(file, "DOC2", bytes(10, 2));
		} catch (Exception e) {
			return e;
		}
		throw new AssertionError("an upload to " + file + " passed");
	}

	/** Uploads once and hands back the request body that a server answering a CHUNKSIZE of 1 got. */
	private static String uploadToShortAnsweringServer(String documentCode) throws Exception {
		// The one-element array lets the handler, which runs on the server's thread, hand the body
		// back to this method.
		final String[] body = new String[1];
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// ISO-8859-1 maps every byte to one char, so any body becomes a string without
			// decoding errors.
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// A chunk size of 1 against a 10-byte upload is what makes the service throw "File not
			// completely uploaded!".
			byte[] answer = "<soapenv:Envelope><CHUNKSIZE>1</CHUNKSIZE></soapenv:Envelope>".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			setSetting("server_url", "http://localhost:" + server.getAddress().getPort());
			new UploadDocumentService().uploadDocument("note.txt", documentCode, bytes(10, 3));
			fail("a short answer passed");
		} catch (RuntimeException e) {
			// Only a RuntimeException is caught here, so a checked exception from the upload fails
			// the test.
			assertEquals("File not completely uploaded!", e.getMessage());
		} finally {
			server.stop(0);
		}
		return body[0];
	}

	@Test
	public void uploadsWholeFileOverHttp() throws Exception {
		byte[] file = bytes(3000, 1);
		String answer = new UploadDocumentService().uploadDocument("report one.pdf", "DOC1", file);
		assertTrue(answer, answer.contains("<CHUNKSIZE>3000</CHUNKSIZE>"));
		assertStored("report one.pdf", file);
	}

	@Test
	public void installParametersPickUploadModeAndShortAnswerFails() throws Exception {
		String create = uploadToShortAnsweringServer("DOC7");
		assertTrue(create.contains("<UPLOADMODE>CREATE</UPLOADMODE>"));
		assertFalse(create.contains("DOCUMENTCODE"));
		assertTrue(create.contains("<Username>EAMUSER@EAMTENANT</Username><Password>eamstub</Password>"));

		// With S3STOR on, the service switches to COMPLETE mode and sends the document code. The
		// password containing &, < and > shows that values are XML-escaped in the body.
		setSetting("S3STOR", "on");
		setSetting("password", "p&ss<1>");
		String complete = uploadToShortAnsweringServer("DOC7");
		assertTrue(complete.contains("<Password>p&amp;ss&lt;1&gt;</Password>"));
		assertTrue(complete.contains("<DOCUMENTCODE>DOC7</DOCUMENTCODE>"));
		assertTrue(complete.contains("<UPLOADMODE>COMPLETE</UPLOADMODE>"));
	}

	/** The stand-in over https on the certificate in the folder, with the app's settings pointed at it. */
	private static HttpServer startHttps(String folder) throws Exception {
		// The keystore folder reaches StubServer through this property. Clearing it in finally
		// keeps it from affecting later server starts.
		System.setProperty("stub.dir", folder);
		try {
			HttpServer https = StubServer.start(0, true);
			setSetting("server_url", "https://localhost:" + https.getAddress().getPort());
			return https;
		} finally {
			System.clearProperty("stub.dir");
		}
	}

	private static void assertUntrusted(Exception e) {
		assertTrue(String.valueOf(e), String.valueOf(e).contains(GenericUtility.getString(
				"The server could not be verified, and its security certificate is not trusted.")));
	}

	@Test
	public void httpsRefusesUnknownCertificateAndUploadsWhenUserAcceptedIt() throws Exception {
		// The first upload is refused because no fingerprint is stored yet. After accept, the same
		// server takes the next upload.
		HttpServer https = startHttps("stubs/data");
		try {
			assertUntrusted(uploadRefused("refused.bin"));
			accept(certificate("stubs/data"));
			byte[] accepted = bytes(5000, 4);
			new UploadDocumentService().uploadDocument("accepted.bin", "DOC3", accepted);
			assertStored("accepted.bin", accepted);
		} finally {
			https.stop(0);
		}
	}

	@Test
	public void httpsUploadsToCertificateThatTheSystemTrusts() throws Exception {
		// The keystore is loaded from null to start empty, then holds only the StubServer's
		// certificate. Set as the JVM trust store, it lets the upload pass without any accepted
		// fingerprint.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("stub", certificate("stubs/data"));
		File trustFile = new File("target/stub-trust.p12");
		try (FileOutputStream out = new FileOutputStream(trustFile)) {
			trusted.store(out, "trust".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "trust");
		HttpServer https = startHttps("stubs/data");
		try {
			byte[] systemTrusted = bytes(4000, 5);
			new UploadDocumentService().uploadDocument("trusted.bin", "DOC4", systemTrusted);
			assertStored("trusted.bin", systemTrusted);
		} finally {
			// Cleared so that later tests run with the JVM's usual trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			https.stop(0);
		}
	}

	@Test
	public void httpsRefusesOtherCertificateOfSameNameAndAcceptedOneNamingAnotherHost() throws Exception {
		// Only the stubs/data fingerprint is accepted, so a new key pair under the same name and
		// host is refused as untrusted.
		accept(certificate("stubs/data"));
		HttpServer sameName = startHttps(newCertificateFolder("localhost"));
		try {
			assertUntrusted(uploadRefused("same-name.bin"));
		} finally {
			sameName.stop(0);
		}
		// This time the fingerprint matches, but the certificate names a host other than the one
		// dialled. The refusal therefore comes from the hostname check.
		String otherHost = newCertificateFolder("eam.example");
		accept(certificate(otherHost));
		HttpServer https = startHttps(otherHost);
		try {
			assertTrue(String.valueOf(uploadRefused("other-host.bin")).contains("hostname"));
		} finally {
			https.stop(0);
		}
	}
}
