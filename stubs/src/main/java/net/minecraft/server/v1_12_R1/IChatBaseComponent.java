/* Stand-in for the v1_12_R1 server's chat component: the text of a JSON text component. */
package net.minecraft.server.v1_12_R1;

import com.google.gson.JsonParser;

public class IChatBaseComponent {
    private final String text;

    public IChatBaseComponent(String text) {
        this.text = text;
    }

    public static class ChatSerializer {
        /** Parses leniently, as the server does: single quotes and raw line breaks pass. */
        public static IChatBaseComponent a(String json) {
            return new IChatBaseComponent(new JsonParser().parse(json).getAsJsonObject().get("text").getAsString());
        }
    }
}
