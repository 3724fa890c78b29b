/*
 * Builds a GET query from a subclass's fixed parameter names and the positional execute arguments,
 * then reads the whole response body as UTF-8 text off the main thread. Subclasses supply only a
 * path and names, so each call's shape is fixed in its constructor.
 */
package com.garnovo.getmeadriver;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One call to the app's server: sends its arguments, under the names given in the order the
 * caller passes them, to one path of the server and gives back the server's answer. The server's
 * address is the system property "getmeadriver.server".
 */
public abstract class ServerTask extends AsyncTask<Object, Void, String> {
	private final String path;
	private final String[] names;

	ServerTask(String path, String... names) {
		this.path = path;
		this.names = names;
	}

	@Override
	protected String doInBackground(Object... args) {
		StringBuilder url = new StringBuilder(System.getProperty("getmeadriver.server", "http://localhost:8080")).append(path);
		// Pairs names[i] with args[i]: fewer arguments than names throws
		// ArrayIndexOutOfBoundsException, extra ones are ignored, and null is sent as the text
		// "null". For example, names {otp} and args {4711} give ?otp=4711.
		for (int i = 0; i < names.length; i++)
			url.append(i == 0 ? '?' : '&').append(names[i]).append('=').append(URLEncoder.encode(String.valueOf(args[i]), StandardCharsets.UTF_8));
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
