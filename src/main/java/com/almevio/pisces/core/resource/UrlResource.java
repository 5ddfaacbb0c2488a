package com.almevio.pisces.core.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A classpath resource read through its URL.
 */
public class UrlResource {

	private final URL url;

	public UrlResource(URL url) {
		this.url = url;
	}
	
	/**
	 * The caller closes the stream.
	 */
	public InputStream getInputStream() throws IOException {
		return url.openStream();
	}

}
