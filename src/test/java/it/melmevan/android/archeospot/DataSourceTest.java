/*
 * Checks DataSource against the local DataServer. It covers the update check, which compares the
 * stored version with the server's, and the download of sites, images and route sites. It also
 * shows that a later update replaces routes while a broken or unreachable one keeps the data, and
 * that the title search and list queries select correctly. Each test points the database_url
 * setting at a server before it uses DataSource.
 */
package it.melmevan.android.archeospot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import it.melmevan.android.archeospot.database.ArcheospotImage;
import it.melmevan.android.archeospot.database.ArcheospotPoint;
import it.melmevan.android.archeospot.database.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dataserver.DataServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

public class DataSourceTest extends RunningApp {
	private Context context;
	private DataSource dataSource;

	/**
	 * Runs after RunningApp has started the shared server, so its URL is known. DataSource picks
	 * up a later change of the setting, as the first test shows.
	 */
	@Before
	public void pointAtTheServer() {
		context = RuntimeEnvironment.getApplication();
		setDatabaseUrl(server.getDatabaseUrl());
		dataSource = new DataSource(context);
	}

	private void setDatabaseUrl(String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("database_url", url).commit();
	}

	private static String names(ArrayList<ArcheospotPoint> points) {
		StringBuilder names = new StringBuilder();
		for (ArcheospotPoint point : points) {
			names.append(point.getName()).append(';');
		}
		return names.toString();
	}

	@Test
	public void checkUpdateAsksWhenNothingIsStoredOrTheServerIsNewer() throws Exception {
		// With nothing stored, an update is offered.
		assertTrue(dataSource.checkUpdate());
		dataSource.updateDatabase();
		assertFalse(dataSource.checkUpdate());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("archeospot.db").getPath(), null, 0);
		// The stored version date is rewritten to an older value, so the server's version counts
		// as newer again.
		db.execSQL("UPDATE archeospot_db SET data = ?", new Object[] { "20261130" });
		db.close();
		assertTrue(dataSource.checkUpdate());

		int closed;
		// Binding port 0 and then closing the socket yields a port that was free a moment ago. The
		// check then cannot connect, and it answers false instead of throwing.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		setDatabaseUrl("http://localhost:" + closed + "/archeospot/?q=archeospotdb");
		assertFalse(dataSource.checkUpdate());
	}

	@Test
	public void updateDatabaseLinksImagesAndRouteSites() {
		dataSource.updateDatabase();
		// Point 1 keeps its three images in order, each with its caption and a URL built from the
		// server base and the image id.
		ArrayList<ArcheospotImage> images = dataSource.getPointById(1).getImgs();
		assertEquals(3, images.size());
		assertEquals("L'arena e i sotterranei", images.get(1).getDidascalia());
		assertTrue(images.get(1).getUrl().endsWith("/archeospot/?q=img&id=2"));
		// A point without images gives an empty list, not null.
		assertEquals(0, dataSource.getPointById(3).getImgs().size());
		// Route 21's sites come back in the order its site list gives them.
		assertEquals("Colosseo;Pantheon;Terme di Caracalla;", names(dataSource.getSitiByIdPercorso(21)));
		assertEquals("Foro Romano;Foro di Augusto;", names(dataSource.getSitiByIdPercorso(20)));
	}

	@Test
	public void anUpdateReplacesTheRoutesAndAFailedOneKeepsTheData() throws Exception {
		dataSource.updateDatabase();
		File data = Files.createTempDirectory("data").toFile();
		// A second server on a free port serves a temporary directory, so the test can write the
		// XML it returns.
		DataServer other = new DataServer(0, data);
		setDatabaseUrl(other.getDatabaseUrl());
		String version = "<archeospot><version><number>2</number><date>20261215</date></version>";
		String sites = "<point id=\"1\"><title>Colosseo</title><cat>apoi</cat></point>"
				+ "<point id=\"5\"><title>Pantheon</title><cat>apoi</cat></point>"
				+ "<point id=\"6\"><title>Terme di Caracalla</title><cat>apoi</cat></point>";
		Files.writeString(new File(data, "archeospot.xml").toPath(),
				version + sites + "<point id=\"21\"><title>Roma imperiale</title><cat>aroi</cat><siti>1,5</siti></point></archeospot>");
		dataSource.updateDatabase();
		assertEquals("Colosseo;Pantheon;", names(dataSource.getSitiByIdPercorso(21)));

		// a point without its id, then no server at all
		Files.writeString(new File(data, "archeospot.xml").toPath(), version + "<point id=\"1\"><title>A</title></point><point><title>B</title></point></archeospot>");
		// Neither the file with a point lacking an id nor the stopped server changes the data: all
		// three sites and the two-site route are still there.
		dataSource.updateDatabase();
		other.stop();
		dataSource.updateDatabase();
		assertEquals("Colosseo;Pantheon;Terme di Caracalla;", names(dataSource.getSiti()));
		assertEquals("Colosseo;Pantheon;", names(dataSource.getSitiByIdPercorso(21)));
	}

	@Test
	public void queriesSelectByTitleAndCategory() {
		dataSource.updateDatabase();
		// One letter yields null rather than a cursor. From two letters on, the search matches
		// titles regardless of case.
		assertNull(dataSource.getSuggestions("r"));
		Cursor cursor = dataSource.getSuggestions("ro");
		assertEquals(5, cursor.getCount());
		cursor.close();
		cursor = dataSource.getSuggestions("ROMA");
		assertEquals(2, cursor.getCount());
		cursor.close();
		assertEquals("Colosseo;Foro Romano;Foro di Augusto;Teatro di Marcello;Pantheon;Terme di Caracalla;Foro Boario;",
				names(dataSource.getSiti()));
		assertEquals("Percorso del Foro;Roma imperiale;", names(dataSource.getPercorsi()));
		// Id 1 belongs to a site, not a route, so it has no route sites.
		assertEquals("", names(dataSource.getSitiByIdPercorso(1)));
	}
}
