// Stands in for org.ksoap2.transport.HttpTransportSE of the ksoap2-android library: POSTs the
// envelope's request to the service URL with SOAPAction and the given headers, within the timeout,
// and hands the reply (also an HTTP error reply, which carries a SOAP fault) back to the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	/** Kept for the callers; no dumps are recorded. */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope,
			List<HeaderProperty> headers) throws IOException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("SOAPAction", soapAction);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (HeaderProperty h : headers) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			InputStream in;
			try {
				in = c.getInputStream();
			} catch (IOException e) {
				in = c.getErrorStream();
				if (in == null) {
					throw e;
				}
			}
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
