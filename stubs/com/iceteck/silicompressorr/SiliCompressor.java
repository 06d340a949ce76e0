package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for com.iceteck.silicompressorr:silicompressor (not served here). Video compression
 * can't be had here: compressVideo writes the video unchanged into the destination folder, as
 * "compressed_" + its file name, and returns that file's path.
 */
public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File video = new File(videoFilePath);
        File copy = new File(destinationDir, "compressed_" + video.getName());
        try {
            Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return copy.getPath();
    }
}
