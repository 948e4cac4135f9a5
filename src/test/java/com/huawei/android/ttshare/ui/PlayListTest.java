/*
 * Covers music play history and the play-list screen's three tabs. The home pager's music page at
 * index 2 is opened through MyPhoneMedia.page, and its first song is tapped. Building
 * MusicPlayerActivity from the recorded intent starts playback, and the history is polled through
 * MusicLogic. The footer then opens PlayListActivity, whose three PlayListFragment tabs are
 * instantiated and each waited on until its list has an adapter. The artist tab leads on to
 * FolderMusicListActivity and back to the player. Robolectric only records started activities, so
 * each one is built by hand from its intent.
 */
package com.huawei.android.ttshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.logic.MusicLogic;
import com.huawei.android.ttshare.ui.fragment.FolderMusicListActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.fragment.MusicFragment;
import com.huawei.android.ttshare.ui.fragment.PlayListFragment;
import com.huawei.android.ttshare.ui.vo.MusicFolderVO;
import com.huawei.multiscreen.Touch;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A played song is in "recently played"; the artist tab lists artists, opens one and plays its song. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    static {
        // Set in the static initializer so the property already holds when Robolectric creates the
        // application.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void playedSongIsRecentlyPlayedAndTabsOpenTheirSongs() throws Exception {
        MyPhoneMedia.create();
        HomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // Index 2 of the home pager is the music page; its list is the one searched for songs.
        MusicFragment music = (MusicFragment) MyPhoneMedia.page(home, 2, R.id.fragment_list, 3);
        ListView songs = (ListView) music.getView().findViewById(R.id.fragment_list);
        MyPhoneMedia.idleFor(1000);
        Touch.tap(songs.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        // The player must be built from the recorded intent, because that is what plays the song
        // and writes history.
        Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        List<PlayListItemInfo> history = null;
        // Polls up to 200 idle rounds until the history is non-empty; history stays null only if
        // the loop never runs.
        for (int i = 0; i < 200; i++) {
            MyPhoneMedia.idle();
            history = MusicLogic.getInstance().getALLMusicPlayHistory(home);
            if (!history.isEmpty()) {
                break;
            }
        }
        // newest first; the player may have gone on to the next songs meanwhile
        assertTrue(history.get(history.size() - 1).getItemNode().getData().endsWith("song2.mp3"));

        Touch.tap(music.getView().findViewById(R.id.footer_layout));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), open.getComponent().getClassName());
        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) playList.findViewById(R.id.viewpager);
        ListView[] tabs = new ListView[3];
        for (int t = 0; t < 3; t++) {
            PlayListFragment tab = (PlayListFragment) pager.getAdapter().instantiateItem(pager, t);
            // A tab's view and adapter appear asynchronously, so this waits up to 200 rounds for
            // both before reading the list.
            for (int i = 0; i < 200 && (tab.getView() == null
                    || ((ListView) tab.getView().findViewById(R.id.lv_playlist)).getAdapter() == null); i++) {
                MyPhoneMedia.idle();
            }
            tabs[t] = (ListView) tab.getView().findViewById(R.id.lv_playlist);
        }
        // folders: "recently played" first, then the one music folder
        assertEquals(2, tabs[0].getAdapter().getCount());
        // Row 0 of the folder tab is the recently-played folder; its song count is compared with
        // the history read again, since playback may have added entries.
        MusicFolderVO recent = (MusicFolderVO) tabs[0].getAdapter().getItem(0);
        assertEquals(MusicLogic.getInstance().getALLMusicPlayHistory(home).size(), recent.getMusicChilds().size());
        // albums One and Two; artists Ann (two songs) and Bob
        assertEquals(2, tabs[1].getAdapter().getCount());
        assertEquals(2, tabs[2].getAdapter().getCount());
        // The artist with two songs is at row 0 of the artist tab.
        MusicFolderVO ann = (MusicFolderVO) tabs[2].getAdapter().getItem(0);
        assertEquals("Ann", ann.getName());
        assertEquals(2, ann.getMusicChilds().size());

        // Switches to the artist tab without animation before its first row is tapped.
        pager.setCurrentItem(2, false);
        MyPhoneMedia.idleFor(500);
        Touch.tap(tabs[2].getChildAt(0));
        MyPhoneMedia.idleFor(500);
        Intent folder = shadowOf(playList).getNextStartedActivity();
        assertEquals(FolderMusicListActivity.class.getName(), folder.getComponent().getClassName());
        // The folder travels as a Serializable MusicFolderVO under "folderInfo".
        assertEquals("Ann", ((MusicFolderVO) folder.getSerializableExtra("folderInfo")).getName());

        // Ann's songs, each with its artist; a tap plays one
        FolderMusicListActivity annSongs = Robolectric.buildActivity(FolderMusicListActivity.class, folder).setup().get();
        MyPhoneMedia.idleFor(500);
        ListView list = (ListView) annSongs.findViewById(R.id.listview_music_list);
        // getChildCount counts laid-out rows, two for this artist.
        assertEquals(2, list.getChildCount());
        android.widget.TextView artist = (android.widget.TextView) list.getChildAt(0).findViewById(R.id.txt_desc);
        assertTrue(list.getChildAt(0).findViewById(R.id.txt_display).isShown() && artist.isShown());
        assertEquals("Ann", artist.getText().toString());
        Touch.tap(list.getChildAt(0));
        MyPhoneMedia.idleFor(500);
        Intent play = shadowOf(annSongs).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        // the player's top bar and track line name the song (the player may have gone on to Ann's next one)
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        String title = ((android.widget.TextView) player.findViewById(R.id.music_topbar_title)).getText().toString();
        // Either of the artist's two songs may be showing, because playback can move on before the
        // check.
        assertTrue("top bar: " + title, title.equals("Cello") || title.equals("Banana"));
        // The track line begins with the same title as the top bar.
        assertTrue(((android.widget.TextView) player.findViewById(R.id.music_name)).getText().toString().startsWith(title));
    }
}
