/*
 * Caches signed skin texture values per player UUID in skin_cache.yml and fills that cache from
 * the session server on a background thread. Lookups read the in-memory YamlConfiguration. A miss
 * queues the UUID; the worker thread polls the queue, requests the profile, and writes the texture
 * and signature into the same configuration under cache.<uuid without dashes>. Calls have a
 * required order: construct (which also sets the static instance), then loadFromFile before any
 * lookup or save, then start before stop, and saveToFile to persist what the worker added.
 */
package revive.retab.classes.skin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SkinValuesFetcher {
    /**
     * Created only by loadFromFile, so lookups and saveToFile depend on that call having run
     * first.
     */
    YamlConfiguration knownValues;
    JavaPlugin plugin;

    private static SkinValuesFetcher instance;
    public SkinValuesFetcher(JavaPlugin plugin) {
        this.plugin = plugin;

        SkinValuesFetcher.instance = this;
    }
    public static SkinValuesFetcher getInstance() {
        return instance;
    }

    public void loadFromFile() {
        File f = new File(plugin.getDataFolder(), "skin_cache.yml");
        knownValues = new YamlConfiguration();
        // A missing file is created empty. An existing file that fails to parse leaves the
        // configuration empty, with the error only printed.
        if (!f.exists()) {
            try {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                knownValues.load(f);
            } catch (IOException | InvalidConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void saveToFile() {
        File f = new File(plugin.getDataFolder(), "skin_cache.yml");
        if (!f.exists()) {
            try {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An IOException here is caught and discarded; the in-memory cache keeps its contents
        // either way.
        try {
            knownValues.save(f);
        } catch (IOException e) { }
    }

    /**
     * UUIDs waiting for a lookup. It is a concurrent queue because lookups add to it from the
     * caller's thread while the worker polls it.
     */
    private Queue<UUID> queuedHeads = new ConcurrentLinkedQueue<UUID>();
    /**
     * A new flag is created on each start call; the worker loop exits once stop clears it.
     */
    private AtomicBoolean running;
    private Thread fetcherThread;

    public void start() {
        running = new AtomicBoolean(true);
        String sessionServer = plugin.getConfig().getString("session-server");
        fetcherThread = new Thread(() -> {
            while (running.get()) {
                if (queuedHeads.size() == 0) {
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                    continue;
                }
                UUID queuedHead = queuedHeads.poll();
                // Dashes are stripped for both the request path and the cache key, e.g.
                // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
                String trimmedUUID = queuedHead.toString().replace("-", "");
                // session server lookup of a profile, including signed properties
                String url = sessionServer + trimmedUUID + "?unsigned=false";
                
			    // Any failure here (network, parse, or no properties array) drops this UUID
			    // without caching it. It has already been polled, so it is retried only if a later
			    // lookup queues it again.
			    try {
                    JSONObject profile = (JSONObject)new JSONParser().parse(sendGet(url));
                    JSONArray properties = (JSONArray)profile.get("properties");
                    for (int i = 0; i < properties.size(); i++) {
                        JSONObject currentProperty = (JSONObject)properties.get(i);
                        // Only the first property named textures is kept. It is stored under
                        // exactly the keys that fromPlayer and fromBlockingPlayer read.
                        if (currentProperty.get("name").equals("textures")) {
                            String texture = (String) currentProperty.get("value"); // texture
                            String signature = (String) currentProperty.get("signature"); // signature
                            
                            synchronized (this) {
                                knownValues.set("cache." + trimmedUUID + ".texture", texture);
                                knownValues.set("cache." + trimmedUUID + ".signature", signature);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {  }
            }
        }); fetcherThread.start();
    }

    public void stop() {
        try {
            running.set(false);
            // Waits at most 300 ms; a worker still inside a request keeps running until it next
            // checks the flag.
            fetcherThread.join(300);
        } catch (InterruptedException e) { }
    }

    /**
     * Never waits. On a miss it queues the UUID once and returns a fixed fallback texture and
     * signature tagged with p, so Skin.update can fetch the real values later.
     */
    public synchronized Skin fromPlayer(UUID p) {
        String idString = p.toString().replace("-", "");
        if (knownValues.isSet("cache." + idString)) {
            String texture = knownValues.getString("cache." + idString + ".texture");
            String sign = knownValues.getString("cache." + idString + ".signature");
            return new Skin(texture, sign, p);
        } else {
            if (!queuedHeads.contains(p)) queuedHeads.add(p);
            return new Skin("ewogICJ0aW1lc3RhbXAiIDogMTYxMTIxNDUwMTIxOCwKICAicHJvZmlsZUlkIiA6ICJiZGM0MmVhYzM4NGI0NTU5ODRlNmYyY2MwYTZjZTliNiIsCiAgInByb2ZpbGVOYW1lIiA6ICJTcGVuUGVuIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzM5YjllYmUwNThmYTFjY2NmOTlkMmE4MGNiMjMwM2UxNWIwOWE4ZDZlNjFmMmRhY2M2ZjIyYzRiYTY0NWY5MiIKICAgIH0KICB9Cn0=", "MCa0uqQBabn+S3xXwsEnSXig61Dm8Y55vPKFurDlrhQh+sHpQwgfYP11K7Pw6lFeBPrFZXBNlYUBymbG8RQoVwe7KJI7C899ymtUlUc3jeT7x1ILW6DtnqgB6P+oN3x3VbovzM+lvVsfDtb4AXwXNmZoujYbGoNg6Ei1imzRnvllqH8a/+4PigL/PtKhmgEoz3CJ0rU9PfDsXBjcwDTBoW0N9ytN6ZYQxkmL38jBmLC1wdYIjs/+lH+grnJasxJ8k+9ejKNHfkj3lns192CUnYBycxcuJNIHKLBLGtQ6fWtWmCb1mE8/GaU/oQKPv6rvylVB6h2GwBzzO7CBU3G9OZjHMy++ibWUd1ufZuLctpnuNdimyDev9sCH4YZhC8AIsmUQnoXetEK9IQz+HNNkHQcBIC4bH3yN+MMe+ZrEKft4AQMEp5fmkxXnBlGWCNkbrjef9a07wZD0LL0dI9nRjH1Ozh+hhjwedpDA2tM7wDqd++DqzWCcy3DdNZgnIYyHUqJC0Tp2l8V1/nQ+E5lhA2AoYMCOyfAr2MN40OhlELhSFbSpGm0lSOkZJG2xdsPEoKWrdqB8QsmjPUQ4zJ6OzB2qxEWRcan4lIe42KfxIC5KuzpKgEJh8fXiNBG3ljyDTB8t3cjgDnRwJO+QyrsRE94B5bSYKspvFTfw5P3WdZs=", p); 
        }
    }
    /**
     * Waits for the worker instead of returning the fallback. It checks the cache every 10 ms and
     * returns null after 41 waits, about 410 ms, if the values have not arrived. Each wait lets the
     * worker store both values at once.
     */
    public synchronized Skin fromBlockingPlayer(UUID p) {
        String idString = p.toString().replace("-", "");
        if (knownValues.isSet("cache." + idString)) {
            String texture = knownValues.getString("cache." + idString + ".texture");
            String sign = knownValues.getString("cache." + idString + ".signature");
            return new Skin(texture, sign, p);
        } else {
            if (!queuedHeads.contains(p)) queuedHeads.add(p);
            int i = 0;
            while (!knownValues.isSet("cache." + idString)) {
                try { wait(10); i++; } catch (InterruptedException e) { } 
                if (i > 40) return null;
            }
            // The recursive call now takes the cached branch and builds the skin from the stored
            // values.
            return fromBlockingPlayer(p);
        }
    }
	public Skin fromPlayer(Player p) {
        return fromPlayer(p.getUniqueId());
    }

    /**
     * Reads the whole response body into one string, dropping line breaks. An error status makes
     * getInputStream throw, and the worker's catch absorbs that.
     */
    private String sendGet(String url) throws Exception {

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

		con.setRequestMethod("GET");

		//add request header
		con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Safari/537.36");

		BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		try {
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			in.close();
		}

		return response.toString();

	}
}
