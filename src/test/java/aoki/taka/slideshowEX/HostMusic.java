package aoki.taka.slideshowEX;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for music: Robolectric's MediaPlayer and MediaMetadataRetriever decode nothing, so
 * the music files are registered with them here, as a device's media framework would read them: a
 * file plays for the given time and has the given tags. MainActivity opens the player on a file
 * descriptor, which is followed back to its file (/proc/self/fd). Robolectric forgets the
 * registrations after each test.
 */
public final class HostMusic {
	private HostMusic() {}

	/**
	 * Makes each MediaPlayer made from now on answer a call in a wrong state as a device's does (a
	 * released player throws IllegalStateException) and gives the list of them, newest last.
	 */
	public static List<MediaPlayer> players() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// There is one create listener. Calling this again replaces it, and the earlier list stops
		// growing.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
				players.add(player);
			}
		});
		return players;
	}

	/** Registers a file, or every .mp3 file in a folder and its subfolders, without tags. */
	public static void add(File file, int ms) throws IOException {
		if (file.isDirectory()) {
			// Subfolders are searched and non-.mp3 files skipped. A file given directly is
			// registered whatever its name.
			for (File f : file.listFiles()) {
				if (f.isDirectory() || f.getName().toLowerCase().endsWith(".mp3")) add(f, ms);
			}
		} else {
			add(file, ms, null, null);
		}
	}

	/** Registers one music file that plays ms long, with its title and artist tags (null: none). */
	public static void add(File file, int ms, String title, String artist) throws IOException {
		// setDataSource(fd) is looked up by this string. The /proc link turns it back into the
		// path registered below. Where it cannot be read, the string matches no registration.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(FileDescriptor fd, long offset) {
				try {
					Field f = FileDescriptor.class.getDeclaredField("fd");
					f.setAccessible(true);
					return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
				} catch (Exception e) {
					return fd + "@" + offset;
				}
			}
		});
		// Both forms are registered, as the fd link resolves symbolic links and the app may also
		// open by path.
		for (String path : new String[] { file.getAbsolutePath(), file.getCanonicalPath() }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
			if (title != null) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
			if (artist != null) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		}
	}
}
