/*
 * Stand-in for the server console: keeps every line it is sent and prints it, with the section-sign
 * colour codes turned into ANSI colours.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    private static final String CODES = "0123456789abcdef";
    private static final int[] ANSI = { 30, 34, 32, 36, 31, 35, 33, 37, 90, 94, 92, 96, 91, 95, 93, 97 };

    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c == '\u00a7' && i + 1 < message.length()) {
                int code = CODES.indexOf(message.charAt(++i));
                out.append("\u001b[").append(code < 0 ? 0 : ANSI[code]).append('m');
            } else
                out.append(c);
        }
        System.out.println(out.append("\u001b[0m"));
    }
}
