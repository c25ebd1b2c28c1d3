/*
 * Opens each list screen that fills from the server and checks what it stores, shows and starts
 * when a row is tapped. Every test goes through AppTestSupport, which queues AsyncTasks on a
 * paused executor, so a test either settles everything with open, row and menu, or steps the queue
 * by hand to count fetches. serverAnswers swaps in a fixed reply or a closed port to test empty,
 * failing and incomplete replies. In those cases each screen must close its progress dialog, show
 * an error alert, and keep the rows stored before the bad item.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The lists filled from the server: audio and its player, videos, books, pictures and their
 * pager, PDFs and their viewer.
 */
public class ListsTest extends AppTestSupport {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Base of the file links, taken from the server property that AppTestSupport sets before
	 * Global loads.
	 */
	final String files = System.getProperty("jainacharya.server") + "/files/";

	/**
	 * Builds a row view straight from the adapter and reads its R.id.text child, so it works
	 * without the list being laid out.
	 */
	static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void audioListDownloadsItsTypeAndOpensThePlayerOnTheTappedTrack() {
		// FROM picks which audio type is downloaded; for "2" the server returns three tracks.
		AudioListActivity audio = open(AudioListActivity.class,
				new Intent(context, AudioListActivity.class).putExtra("FROM", "2"));
		assertEquals(3, audio.getListView().getCount());
		// Audio rows are plain TextViews, so the adapter's view is cast directly rather than
		// searched by id.
		assertEquals("Pravachan Part 1", ((TextView) audio.getListAdapter().getView(0, null, null)).getText().toString());

		row(audio.getListView(), 0);
		Intent play = shadowOf(audio).getNextStartedActivity();
		assertEquals(web_player.class.getName(), play.getComponent().getClassName());
		assertEquals("Pravachan Part 1", play.getStringExtra("NAME"));
		// The AUDIO extra is the server address followed by the file's path under /files/.
		assertTrue(play.getStringExtra("AUDIO").endsWith("/files/audio/pravachan1.mp3"));

		web_player player = open(web_player.class, play);
		assertEquals(play.getStringExtra("AUDIO"), shadowOf(player.homeWeb).getLastLoadedUrl());
		// The player's title is the fixed meditation string, whatever the track, and its subtitle
		// is the track name.
		assertEquals(context.getString(R.string.activity_meditation), player.getActionBar().getTitle());
		assertEquals("Pravachan Part 1", player.getActionBar().getSubtitle());
	}

	@Test
	public void audioListAsksOnceWhenTheReplyStoresNothingAndClosesItsProgressWhenTheServerFails() throws Exception {
		// A reply with success 0 stores nothing for the screen to list.
		serverAnswers("{\"success\":0,\"msg\":\"No audio\"}");
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class,
				new Intent(context, AudioListActivity.class).putExtra("FROM", "3")).setup().get();
		// Exactly one task is queued when the screen opens; once the looper has handled its
		// result, the queue stays empty, so an empty reply does not start a second fetch.
		assertEquals(1, background.runAll());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, background.runAll());
		assertFalse(audio.pd.isShowing());
		assertEquals(0, audio.getListView().getCount());

		// serverBack is called by hand to restore the normal server before swapping again; a null
		// body leaves the port closed, so the request fails to connect.
		serverBack();
		serverAnswers(null);
		audio = open(AudioListActivity.class, new Intent(context, AudioListActivity.class).putExtra("FROM", "3"));
		// The progress dialog is closed on a failed connection too.
		assertFalse(audio.pd.isShowing());
	}

	@Test
	public void videoListDownloadsTheFeedAndOpensTheTappedVideo() {
		VideoListActivity videos = open(VideoListActivity.class);
		assertEquals(3, videos.getListView().getCount());
		assertEquals("Sample Video One", text(videos.getListView(), 0));
		// thumb holds full URLs, built from the server address and the thumbnail path.
		assertTrue(videos.thumb.get(0).endsWith("/files/thumbs/video1.png"));

		row(videos.getListView(), 0);
		Intent view = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping a video starts ACTION_VIEW on a YouTube watch URL rather than a screen of the
		// app.
		assertEquals("https://www.youtube.com/watch?v=stubVideo01", view.getDataString());

		// Stored now: a second visit lists the same rows.
		assertEquals(3, open(VideoListActivity.class).getListView().getCount());
	}

	@Test
	public void videoListKeepsItemsWithoutAPlayerLinkAndFetchesOnceWhenTheFeedStoresNothing() throws Exception {
		// A feed with no items stores nothing; the steps below check that it is fetched once.
		serverAnswers("{\"data\":{\"items\":[]}}");
		VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		assertEquals(1, background.runAll());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, background.runAll());
		assertFalse(videos.pd.isShowing());

		serverBack();
		// The second item has no player object and is still listed, as the count of 2 shows.
		serverAnswers("{\"data\":{\"items\":[{\"id\":\"v1\",\"title\":\"Pravachan\",\"thumbnail\":{\"sqDefault\":\"t1.png\"},"
				+ "\"player\":{\"default\":\"p1\"}},{\"id\":\"v2\",\"title\":\"Aarti\",\"thumbnail\":{\"sqDefault\":\"t2.png\"}}]}}");
		videos = open(VideoListActivity.class);
		assertEquals(2, videos.getListView().getCount());
		assertEquals("Aarti", text(videos.getListView(), 1));
	}

	@Test
	public void booksDownloadOnFirstLaunchAndShowDetails() throws Exception {
		BooksListActivity books = open(BooksListActivity.class);
		// The first launch records the download in pref_app_books.
		assertTrue(Global.getPreferenceBoolean(context, "pref_app_books", false));
		assertEquals(2, books.lstBooks.getCount());
		assertEquals("Sample Book One", text(books.lstBooks, 0));

		row(books.lstBooks, 1);
		Dialog detail = dialog();
		assertEquals("Sample Book Two", ((TextView) detail.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("96", ((TextView) detail.findViewById(R.id.txt_book_pages)).getText().toString());
		click(detail.findViewById(R.id.btn_ok));
		assertFalse(detail.isShowing());

		// Refreshing from the normal server still lists two books, so the same rows are not stored
		// twice.
		menu(books, R.id.refresh);
		assertEquals(2, books.lstBooks.getCount());

		// A book missing a field: reported, and the list shows what was stored before it.
		serverAnswers("{\"success\":1,\"data\":[{\"s_id\":\"4\",\"title\":\"Sample Book Four\",\"btype\":\"1\","
				+ "\"is_image\":\"\",\"pages\":\"10\",\"price\":\"20\",\"description\":\"\"},{\"s_id\":\"5\"}]}");
		menu(books, R.id.refresh);
		assertEquals("Books Update: Unknown Error, Please Try Again!.", alertText());
		// The book missing fields is dropped and Sample Book Four replaces the earlier two.
		assertEquals(1, books.lstBooks.getCount());
		row(books.lstBooks, 0);
		assertEquals("Sample Book Four", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void picturesDownloadAndOpenThePagerAtTheTappedOne() throws Exception {
		PictureGridActivity grid = open(PictureGridActivity.class);
		assertEquals(3, grid.grdPictures.getCount());
		row(grid.grdPictures, 1);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		// IMAGE_POSITION carries the tapped index, which the pager opens at.
		assertEquals(1, intent.getIntExtra("IMAGE_POSITION", -1));

		ImagePagerActivity pager = open(ImagePagerActivity.class, intent);
		assertEquals(3, pager.pager.getAdapter().getCount());
		assertEquals(1, pager.pager.getCurrentItem());
		@SuppressWarnings("unchecked")
		ArrayList<String> links = (ArrayList<String>) intent.getSerializableExtra("IMAGE_LINK");
		// IMAGE_LINK holds the stored file names as they came, such as "pic2.png", not full URLs.
		assertEquals("pic2.png", links.get(1));
		pager.pager.setCurrentItem(2);
		assertEquals(2, pager.pager.getCurrentItem());

		// A refresh without a reply and one with a picture missing a field: each is reported,
		// nothing is stored twice and the grid shows what was stored.
		serverAnswers(null);
		menu(grid, R.id.refresh);
		// With no reply, the alert asks the user to check the connection and the three stored
		// pictures stay.
		assertEquals("Pictures Update: Unknown Error, Please Check Internet Connection!.", alertText());
		assertEquals(3, grid.grdPictures.getCount());
		serverBack();
		serverAnswers("{\"success\":1,\"data\":[{\"s_id\":\"9\",\"title\":\"Picture Nine\",\"itype\":\"1\",\"mimage\":\"pic9.png\"},"
				+ "{\"s_id\":\"10\"}]}");
		menu(grid, R.id.refresh);
		assertEquals("Pictures Update: Unknown Error, Please Try Again!.", alertText());
		// Unlike books and files, a picture refresh adds to the grid: the three earlier pictures
		// plus pic9, which comes last at index 3.
		assertEquals(4, grid.grdPictures.getCount());
		assertEquals("pic9.png", grid.image_link.get(3));
	}

	@Test
	public void pdfListDownloadsOnTheFirstVisitOfEachTypeAndOpensTheViewer() throws Exception {
		PDFListActivity samvasaran = open(PDFListActivity.class,
				new Intent(context, PDFListActivity.class).putExtra("PDF_TYPE", "1"));
		assertEquals(2, samvasaran.lstPDF.getCount());
		// The action bar title follows PDF_TYPE; type "1" shows "Samvasaran".
		assertEquals("Samvasaran", samvasaran.getActionBar().getTitle());

		row(samvasaran.lstPDF, 0);
		Intent intent = shadowOf(samvasaran).getNextStartedActivity();
		assertEquals("Sample Document A", intent.getStringExtra("PDF_TITLE"));
		ViewPDFActivity viewer = open(ViewPDFActivity.class, intent);
		// The viewer loads the file's full URL, encoded with Uri.encode, into the Google Docs
		// viewer.
		assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(files + "pdf/sample.pdf"),
				shadowOf((android.webkit.WebView) shadowOf(viewer).getContentView()).getLastLoadedUrl());
		assertEquals("Sample Document A", viewer.getActionBar().getTitle());

		// The next visit of type 1 reads only the local copy; type 4 still downloads its own.
		AppDatabase db = new AppDatabase(context).open();
		// Clearing the local type-1 rows shows whether the next visit downloads again: isEmpty
		// being true means it only read the empty local table.
		db.cleanPDFTable("1");
		db.close();
		PDFListActivity again = open(PDFListActivity.class,
				new Intent(context, PDFListActivity.class).putExtra("PDF_TYPE", "1"));
		assertTrue(again.isEmpty);
		PDFListActivity allIndia = open(PDFListActivity.class,
				new Intent(context, PDFListActivity.class).putExtra("PDF_TYPE", "4"));
		// Type 4 has not been visited before, so it still downloads its one file.
		assertEquals(1, allIndia.lstPDF.getCount());

		menu(again, R.id.refresh);
		// A refresh downloads type 1 again even though the first-visit download has already
		// happened.
		assertEquals(2, again.lstPDF.getCount());

		// A file missing a field: reported, and the list shows what was stored before it.
		serverAnswers("{\"success\":1,\"data\":[{\"s_id\":\"5\",\"title\":\"Sample Document E\",\"type\":\"1\","
				+ "\"file_name\":\"sample.pdf\",\"date\":\"2014-05-01\"},{\"s_id\":\"6\"}]}");
		menu(again, R.id.refresh);
		assertEquals("Files Update: Unknown Error, Please Try Again!.", alertText());
		// Only Sample Document E, stored before the incomplete item, is left in the title and date
		// lists.
		assertEquals("[Sample Document E]", again.title.toString());
		assertEquals("[2014-05-01]", again.pdf_date.toString());
	}
}
