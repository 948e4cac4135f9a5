package com.huawei.android.ttshare.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * UPnP classes (upnp:class of a DIDL-Lite object) that BrowseResultDao files under its Video,
 * Audio, Image and Folder tables.
 */
public final class DLNAXMLConst {
    public static final List<String> VIDEO_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.videoItem", "object.item.videoItem.movie", "object.item.videoItem.videoBroadcast",
            "object.item.videoItem.musicVideoClip"));

    public static final List<String> AUDIO_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.audioItem", "object.item.audioItem.musicTrack", "object.item.audioItem.audioBroadcast",
            "object.item.audioItem.audioBook"));

    public static final List<String> IMAGE_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.imageItem", "object.item.imageItem.photo"));

    public static final List<String> FOLDER_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.container", "object.container.storageFolder", "object.container.storageSystem",
            "object.container.storageVolume", "object.container.album", "object.container.album.musicAlbum",
            "object.container.album.photoAlbum", "object.container.genre", "object.container.genre.musicGenre",
            "object.container.genre.movieGenre", "object.container.person", "object.container.person.musicArtist",
            "object.container.playlistContainer"));

    private DLNAXMLConst() {
    }
}
