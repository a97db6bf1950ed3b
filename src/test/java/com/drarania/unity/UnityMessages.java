package com.drarania.unity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: collects what the UnityPlayer stand-in prints for each UnitySendMessage. */
public class UnityMessages implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public UnityMessages() {
        System.setOut(new PrintStream(out, true));
    }

    /** "Object.Method(payload)" of each message so far. */
    public synchronized List<String> all() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) messages.add(line.substring("UnitySendMessage ".length()));
        }
        return messages;
    }

    /** The payload of the first message to object.method, or null. */
    public String payload(String objectAndMethod) {
        for (String m : all()) {
            if (m.startsWith(objectAndMethod + "(")) return m.substring(objectAndMethod.length() + 1, m.length() - 1);
        }
        return null;
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
