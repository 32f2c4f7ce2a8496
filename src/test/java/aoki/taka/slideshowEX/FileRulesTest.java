package aoki.taka.slideshowEX;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Which files a source's type decides to show, and the slideshow's order. */
public class FileRulesTest {

	/** The sources that know a file's type (Dropbox, Drive, Picasa, Bing) decide by it before the name. */
	@Test public void mimeTypesDecideBeforeNames() {
		// With an image type, a name without an extension is still shown.
		assertTrue(StaticFunction.IsTargetExt("IMG", false, false, "image/jpeg"));
		// The type wins over the name: an svg type is refused even with a .png name.
		assertFalse(StaticFunction.IsTargetExt("drawing.png", false, false, "image/svg+xml"));
		// With the second argument false, a video type is refused.
		assertFalse(StaticFunction.IsTargetExt("clip.mp4", false, false, "video/mp4"));
		assertTrue(StaticFunction.IsTargetExt("clip", true, false, "video/mp4"));
		// This video type needs the third argument as well as the second.
		assertFalse(StaticFunction.IsTargetExt("clip.avi", true, false, "video/x-msvideo"));
		assertTrue(StaticFunction.IsTargetExt("clip", true, true, "video/x-msvideo"));
		// without an image or video type the name decides
		assertTrue(StaticFunction.IsTargetExt("a.gif", false, false, "application/octet-stream"));
		assertFalse(StaticFunction.IsTargetExt("Notes", true, true, "application/vnd.google-apps.document"));
		assertTrue(StaticFunction.IsMusicExtFile("Song.MP3"));
		// The match is on the extension and ignores case. A bare "mp3" has no extension.
		assertFalse(StaticFunction.IsMusicExtFile("mp3"));
	}

	private MyFile file(String name, long time) {
		MyFile f = new MyFile("/p/" + name, name);
		// A negative time gives a file with no date.
		f.Datetime = time < 0 ? null : new Date(time);
		return f;
	}

	private String sorted(List<MyFile> files, boolean date, boolean asc) {
		List<MyFile> l = new ArrayList<MyFile>(files);
		Collections.sort(l, new MyFileSort(date, asc));
		StringBuilder b = new StringBuilder();
		for (MyFile f : l) b.append(f.FileName);
		return b.toString();
	}

	@Test public void slideshowOrderByNameOrDateEitherWay() {
		List<MyFile> files = Arrays.asList(file("b", 3000), file("a", 2000), file("c", -1), file("d", 1000));
		// Name order ignores the dates.
		assertEquals("abcd", sorted(files, false, true));
		assertEquals("dcba", sorted(files, false, false));
		// a file without a date counts as the oldest
		assertEquals("cdab", sorted(files, true, true));
		// Descending by date puts the undated file last.
		assertEquals("badc", sorted(files, true, false));
	}
}
