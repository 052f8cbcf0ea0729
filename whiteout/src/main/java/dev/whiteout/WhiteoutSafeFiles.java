/*
 * Bounds music and heatmap file I/O. readMusic buffers a stream into memory while capping it at
 * MAX_OGG_BYTES, which is 32 MiB or 33,554,432 bytes. copyMusic checks a file's size against that
 * cap before copying, and writeHeatmap passes text to JsonFiles.write.
 */
package dev.whiteout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.Objects;

public final class WhiteoutSafeFiles {
	public static final int MAX_OGG_BYTES = 32 * 1024 * 1024;

	private WhiteoutSafeFiles() {
	}

	public static byte[] readMusic(InputStream in) throws IOException {
		Objects.requireNonNull(in, "in");
		var output = new ByteArrayOutputStream();
		var buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// A zero-length read adds nothing, so the loop reads again. Only -1 ends it.
			if (read == 0) {
				continue;
			}
			// Subtracting read from the cap avoids overflowing size + read. Exactly 33,554,432
			// bytes is accepted, but with 33,550,000 buffered, an 8192-byte read gives 33,550,000
			// > 33,546,240 and throws.
			if (output.size() > MAX_OGG_BYTES - read) {
				throw new IOException("Whiteout: OGG exceeds 32 MiB limit");
			}
			output.write(buffer, 0, read);
		}
		return output.toByteArray();
	}

	public static Path copyMusic(Path source, Path target, CopyOption... options)
			throws IOException {
		if (Files.size(source) > MAX_OGG_BYTES) {
			throw new IOException("Whiteout: OGG exceeds 32 MiB limit");
		}
		return Files.copy(source, target, options);
	}

	public static Path writeHeatmap(Path file, CharSequence text, Charset charset,
			OpenOption... options) throws IOException {
		Objects.requireNonNull(file, "file");
		JsonFiles.write(file, text.toString());
		return file;
	}
}
