/*
 * Captures standard output while Version.main runs with no arguments. The output is compared with
 * getPrint of a new Version plus one line separator, then checked for the process name, version
 * and release time fields.
 */
package com.talrivex.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Version run with no argument prints the banner of the record its static block fills. */
class VersionTest {

    @Test
    void noArgumentPrintsTheVersionRecord() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 on both the stream and the decode keeps non-ASCII text intact, and autoflush makes
        // every print reach the buffer.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Version.main(new String[0]);
        } finally {
            // Restoring the original stream in finally lets later tests print normally even if
            // main throws.
            System.setOut(out);
        }
        String banner = buf.toString(StandardCharsets.UTF_8);
        // Equality with a single getPrint line means main prints nothing else.
        assertEquals(new Version().getPrint() + System.lineSeparator(), banner);
        for (String entry : new String[] { "procName: alarm-adapter-agent-cs-dx", "ver: V3.2.0.0-SNAPSHOT",
                "releaseTime: 2015-08-21 18:00:00", "current version: V3.2.0.0-SNAPSHOT" })
            assertTrue(banner.contains(entry), entry + " in " + banner);
    }
}
