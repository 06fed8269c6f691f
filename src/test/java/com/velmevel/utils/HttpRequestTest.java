/*
 * Checks HttpRequest's form post and multipart file post against a local HttpServer that echoes
 * what it receives. The handler turns a form body back into its decoded text and returns a
 * multipart body byte for byte, so each test can read from the reply what was sent. The server is
 * started before each test and stopped after it, and every request goes to the url built from the
 * port it bound.
 */
package com.velmevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(HttpRequestTest.Runner.class)
public class HttpRequestTest {

	/** Takes org.apache.http from httpclient, not from android-all's stripped copies. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes excluded here are loaded as they are, not through Robolectric's
			// instrumenting class loader; ConnectTimeoutException is listed on its own in addition
			// to the package.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ConnectTimeoutException")
					.build();
		}
	}

	private HttpServer server;
	private String url;

	/** Answers a form with its decoded text in EUC-KR, and anything else with the body as sent. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// With no Content-Type header String.valueOf gives "null", which falls to the form
			// branch.
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			// ISO-8859-1 maps each byte to one char, so the percent-encoded body survives intact
			// until it is URL-decoded as EUC-KR; a form carrying name=한글 comes back as the EUC-KR
			// bytes of name=한글.
			byte[] reply = type.startsWith("multipart") ? body : URLDecoder.decode(new String(body, "ISO-8859-1"), "EUC-KR").getBytes("EUC-KR");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postSendsAndReadsFormValuesAsEucKr() throws Exception {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("name", "한글"));
		assertEquals("name=한글", HttpRequest.post(new DefaultHttpClient(), url, values));
		// With no values the body is empty, so the reply has length 0 and the result is the empty
		// string.
		assertEquals("", HttpRequest.post(new DefaultHttpClient(), url));
	}

	@Test
	public void filePostSendsEachFileUnderTheFieldNameAndTheValues() throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		File text = new File(dir, "a.txt");
		Files.write(text.toPath(), "plain words".getBytes());
		File photo = new File(dir, "b.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("title", "제목"));

		// The null in the middle of the array is expected to be passed over, since both real files
		// appear in what was sent.
		String sent = HttpRequest.filePost(new DefaultHttpClient(), url, values, "upload", new File[] { text, null, photo });
		assertTrue(sent.contains("name=\"upload\"; filename=\"a.txt\"\r\nContent-Type: text/plain"));
		assertTrue(sent.contains("plain words"));
		assertTrue(sent.contains("name=\"upload\"; filename=\"b.jpg\"\r\nContent-Type: image/jpeg"));
		assertTrue(sent.contains("name=\"title\""));
		// The title is expected as its EUC-KR bytes, with each byte read back as one ISO-8859-1
		// char.
		assertTrue(sent.contains(new String("제목".getBytes("EUC-KR"), "ISO-8859-1")));
	}
}
