/*
 * Tests of the skins: the SkinValuesFetcher of TabList enabled in the stand-in host, asking the
 * SessionServer stand-in (see TabListTest.Host).
 */
package revive.retab;

import static org.junit.jupiter.api.Assertions.*;
import static revive.retab.TabListTest.FALLBACK;

import java.util.UUID;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import revive.retab.classes.skin.Skin;
import revive.retab.classes.skin.SkinValuesFetcher;

class SkinValuesFetcherTest {
    TabListTest.Host h;

    @AfterEach
    void stop() {
        // h stays null when the Host constructor threw, and the check keeps a NullPointerException
        // here from hiding that failure.
        if (h != null)
            h.stop();
    }

    @Test
    void missGivesFallbackThenFetchedValuesWhichTheCacheFileKeeps() throws Exception {
        h = new TabListTest.Host("skins", CraftServer::new);
        UUID id = UUID.randomUUID();
        h.sessions.addAccount(id, "Ann", "http://127.0.0.1/skins/Ann.png");
        SkinValuesFetcher f = SkinValuesFetcher.getInstance();
        // A cache miss answers at once with the fallback texture while the fetch goes on; fetched
        // then polls until the account's real values are held.
        assertTrue(f.fromPlayer(id).getTextureValue().startsWith(FALLBACK));
        Skin s = TabListTest.fetched(id);
        f.saveToFile();
        // A second fetcher reads only the file, so getting s back instead of the fallback shows
        // saveToFile kept the fetched values.
        SkinValuesFetcher g = new SkinValuesFetcher(h.plugin);
        g.loadFromFile();
        assertEquals(s, g.fromPlayer(id));
    }

    @Test
    void fromBlockingPlayerGivesFetchedSkinOrNullAfterAbout410msUncached() throws Exception {
        h = new TabListTest.Host("blocking", CraftServer::new);
        UUID known = UUID.randomUUID(), unknown = UUID.randomUUID();
        h.sessions.addAccount(known, "Ann", "http://127.0.0.1/skins/Ann.png");
        SkinValuesFetcher f = SkinValuesFetcher.getInstance();
        long start = System.nanoTime();
        assertNull(f.fromBlockingPlayer(unknown));
        long ms = (System.nanoTime() - start) / 1000000;
        assertTrue(ms >= 400 && ms < 3000, ms + " ms");
        assertTrue(f.fromPlayer(unknown).getTextureValue().startsWith(FALLBACK));
        Skin s = f.fromBlockingPlayer(known);
        assertNotNull(s);
        assertFalse(s.getTextureValue().startsWith(FALLBACK));
        // The blocking fetch also fills the cache, so the non-blocking lookup now returns an equal
        // skin.
        assertEquals(s, f.fromPlayer(known));
    }
}
