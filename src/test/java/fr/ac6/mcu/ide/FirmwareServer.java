package fr.ac6.mcu.ide;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves made-up firmware archives from this machine (127.0.0.1, a free port) for the tests.
 */
public class FirmwareServer {

	/**
	 * Serves the files of dir at getUrl(server); a missing file answers 404.
	 */
	public static HttpServer serve(File dir) throws IOException {
		// Port 0 lets the system pick a free port. getUrl reads it back, so tests never clash on a
		// fixed port.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			// The request path starts with "/", and File(dir, "/a.zip") still resolves under dir.
			File file = new File( dir, exchange.getRequestURI().getPath() );
			if( !file.isFile() ) {
				// A length of -1 means no body is sent.
				exchange.sendResponseHeaders( 404, -1 );
			}
			else {
				// The declared length must equal the bytes copied below, or the client sees a
				// truncated or stalled response.
				exchange.sendResponseHeaders( 200, file.length() );
				try( OutputStream out = exchange.getResponseBody() ) {
					Files.copy( file.toPath(), out );
				}
			}
			// Needed on the 404 path, where no body stream was opened and closed.
			exchange.close();
		} );
		server.start();
		return server;
	}

	public static String getUrl(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Writes a zip whose first entry is the folder root/, then one small text file per entry
	 * (paths relative to root); returns the zip.
	 */
	public static File zip(File zip, String root, String... entries) throws IOException {
		try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) ) {
			// Written first so readRootdir and the extraction report root as the archive's root
			// folder.
			out.putNextEntry( new ZipEntry( root + "/" ) );
			for( String entry : entries ) {
				out.putNextEntry( new ZipEntry( root + "/" + entry ) );
				// Each file's content is its own relative path, in the platform charset.
				out.write( entry.getBytes() );
			}
		}
		return zip;
	}
}
