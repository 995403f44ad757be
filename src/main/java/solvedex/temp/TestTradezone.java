/*
 * Queries an HTTP service through URL templates: main logs in for a session id, fetches a
 * gzip-compressed history for one symbol, registers that symbol for realtime data, then prints
 * each line of the realtime stream. The static initializer builds every template from one base
 * server address. GetString returns a plain body and GetGzip a decompressed one; both print a
 * message on failure instead of throwing.
 */
package solvedex.temp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class TestTradezone {

	static {
		// The environment variable, when set, replaces the default base address, and every
		// template below is built from the result.
		Server = System.getenv("TRADEZONE_SERVIDOR") != null ? System.getenv("TRADEZONE_SERVIDOR") : "http://delivery.tradezone.com.br";
		Simbolos_Template = TestTradezone.Server + "/getsymbols?id=%s&pattern=%s";
		Historico_Template = TestTradezone.Server + "/gethistory?id=%s&symbol=%s&from=%s&to=%s&size=%s&maxbars=%s";
		Login_Template = TestTradezone.Server + "/login?username=%s&password=%s&product=%s&version=%s";
		Logout_Template = TestTradezone.Server + "/logout?username=%s";
		Registra_RT_Simb_Negocios_Template = TestTradezone.Server + "/rt_order_symb?id=%s&symbol=%s";
		Desregistra_RT_Simb_Negocios_Template = TestTradezone.Server + "/rt_order_symb_remove?id=%s&symbol=%s";
		Realtime_Template = TestTradezone.Server + "/getrealtime?id=%s";
	}

	/**
	 * Returns the whole body decoded with the platform default charset, or an empty string after
	 * printing a message if the URL is malformed or the request fails.
	 */
	public static String GetString( String request ) {
		try {
			URL url = new URL( request );
			URLConnection conn = url.openConnection();
			int len = conn.getContentLength();
			// A negative content length means the size is unknown, so the buffer starts at 16384
			// bytes.
			byte[] b = new byte[len < 0 ? 16384 : len];
			InputStream is = conn.getInputStream();
			// a single read may return only part of the body; with no Content-Length (-1, as in a
			// chunked reply) the buffer grows until the end of the stream
			int off = 0;
			while (len < 0 || off < len) {
				if (off == b.length)
					b = Arrays.copyOf(b, 2 * b.length);
				int n = is.read(b, off, b.length - off);
				if (n < 0)
					break;
				off += n;
			}
			is.close();
			return new String(b, 0, off);
		} catch (MalformedURLException ex) {
			System.out.println( "Erro" );
		} catch (IOException ex) {
			System.out.println( "Erro" );
		}
		return "";
	}
	
	/**
	 * Decompresses the gzip body fully into memory and decodes it with the platform default
	 * charset; on failure it returns null rather than an empty string.
	 */
	public static String GetGzip( String request ) {
		try {
			URL url = new URL( request );
			GZIPInputStream gzip = new GZIPInputStream(url.openStream());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int readLen =0;
			byte[] buffer = new byte[16384];
			// A read result of zero or less ends the loop; end of stream gives -1.
			while ((readLen = gzip.read(buffer, 0, buffer.length)) > 0) {
				os.write(buffer,0, readLen);
			}
			gzip.close();
			return os.toString();
		} catch (MalformedURLException ex) {
			System.out.println( "Erro" );
			return null;
		} catch (IOException ex) {
			System.out.println( "Erro" );
			return null;
		}
	}
	
	public static void main( String[] args ) throws UnsupportedEncodingException {
		String Username = "user@mail.example";
		String Password = "PASSWORD";

		// The login response body is used as the session id and passed unchanged into the later
		// requests.
		String id = GetString( String.format( Login_Template, URLEncoder.encode( Username, "UTF-8" ), URLEncoder.encode( Password, "UTF-8" ), "SDK", "2.0.0.0" ) );
		System.out.println( id );
		
		// The arguments fill the history template's placeholders in order: id, symbol, from, to,
		// size, maxbars.
		String HistPETR4 = GetGzip( String.format(Historico_Template, id, "PETR4", "2008-05-30", "2009-01-01", "1440", "0" ) );
		System.out.println( HistPETR4 );

		String RegPETR4_RT = GetString( String.format( Registra_RT_Simb_Negocios_Template, id, "PETR4" ) );
		System.out.println (RegPETR4_RT );
		
		System.out.println();
		try {
			URL rtUrl = new URL( String.format( Realtime_Template, id ) );
			BufferedReader reader = new BufferedReader( new InputStreamReader( rtUrl.openStream() ) );

			String tick;
			// readLine blocks until a line or end of stream arrives, so this loop runs as long as
			// the server keeps the stream open.
			while ((tick = reader.readLine()) != null) {
				System.out.println( tick );
			}
		} catch (MalformedURLException ex) {
			System.out.println( "Erro" );
		} catch (IOException ex) {
			System.out.println( "Erro" );
		}
	}

	static String Server;

	static String Simbolos_Template;

	static String Historico_Template;

	static String Login_Template;

	static String Logout_Template;

	static String Registra_RT_Simb_Negocios_Template;

	static String Desregistra_RT_Simb_Negocios_Template;

	static String Realtime_Template;
}
