package com.longtailvideo.jwplayer.processing;

import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Readies the media the web player reports for the native side: the web page may name files
 * protocol-relative ("//host/file"), which only a page can resolve, so they get https
 */
public final class MediaItemProcessor {
    public static void processPlaylistItem(PlaylistItem item) {
        item.setImage(absolute(item.getImage()));
        for (MediaSource source : item.getSources()) {
            source.setFile(absolute(source.getFile()));
        }
        processCaptions(item.getCaptions());
    }

    public static void processCaptions(List<Caption> captions) {
        for (Caption caption : captions) {
            caption.setFile(absolute(caption.getFile()));
        }
    }

    private static String absolute(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }
}
