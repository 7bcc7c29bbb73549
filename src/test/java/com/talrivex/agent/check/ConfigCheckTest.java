/*
 * Runs ConfigCheck and reads only what it appends to log/cck.log, by skipping the bytes that were
 * already in the file before the run. The shipped config and the config without an appType are
 * checked in a child JVM through run, whose output goes to cck.out. The faulty config is checked
 * in process, and each expected fault is matched as a set of substrings on one ERROR line.
 */
package com.talrivex.agent.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ConfigCheck on the working folder's config.xml (a copy of run/) and on configs written here. It clears its
 * lookup tables after a check, so one in-process check per JVM; the others run its main in a new JVM.
 * Messages are matched on their ASCII parts (the log's charset is the JVM's default).
 */
class ConfigCheckTest {

    /**
     * The path is relative to the working folder the tests run in.
     */
    private static final Path LOG = Path.of("log", "cck.log");

    @Test
    void theShippedConfigPasses() throws Exception {
        long from = logSize();
        // With no argument, the check runs on the working folder's config.xml and must exit with
        // 0.
        assertEquals(0, run().waitFor());
        String log = logFrom(from);
        // These substrings show the domain id and device type 3201 were resolved to names in the
        // log.
        assertTrue(log.contains("(1020002)") && log.contains("TALRIVEX NM(3201),"), log);
        assertFalse(log.contains(" ERROR "), log);
    }

    @Test
    void eachFaultOfAConfigIsReported() throws Exception {
        // Each element is built to trip one check: domain 999, a User DB without insert flags,
        // adapter EMS9 missing from nmsnames, type foo, devtype 801 outside the agent's list, and
        // a quoted nmsname in the mapping.
        Files.writeString(Path.of("cck-faulty.xml"), "<config><Agent><agentname>cck</agentname><appType>2</appType>"
                + "<domainid>999</domainid><devtypes>3201</devtypes><nmsnames>EMS1</nmsnames>"
                + "<Adapter name=\"EMS9\" type=\"foo\" devtypes=\"3201,801\"><mapping><alarm><attributes>"
                + "<neType>801</neType><nmsname>\"EMS1\"</nmsname></attributes></alarm></mapping></Adapter></Agent>"
                + "<Database><User><db_url>u</db_url><isInsertPc>false</isInsertPc></User></Database></config>");
        long from = logSize();
        ConfigCheck.checkAgentConfigFile("cck-faulty.xml");
        // Splitting on newlines and keeping only " ERROR " lines gives one entry per logged error.
        List<String> errors = Arrays.stream(logFrom(from).split("\n")).filter(l -> l.contains(" ERROR ")).toList();

        // Every substring of a fault must appear on the same error line.
        for (String[] fault : new String[][] { { "domainid=999" }, { "User DB", "isInsertPc" }, { "User DB", "isInsertAlarm" },
                { "nmsnames", "name=EMS9" }, { "type=foo" }, { "devtypes", "NEC SDH(801)" }, { "devtypes", "neType=801" },
                { "name=EMS9;nmsname=EMS1" } })
            assertTrue(errors.stream().anyMatch(l -> Arrays.stream(fault).allMatch(l::contains)), String.join(" ", fault) + " in " + errors);
        // Exactly 8 errors, one per fault above, means no other error was logged.
        assertEquals(8, errors.size(), errors.toString());
    }

    @Test
    void aConfigWithoutAppTypeEndsTheCheckWithExitCode1() throws Exception {
        // Without /Agent/appType the check ends its JVM, so it runs in a child process.
        Files.writeString(Path.of("cck-noapptype.xml"), "<config><Agent><agentname>cck</agentname></Agent></config>");
        Process p = run("cck-noapptype.xml");
        assertEquals(1, p.waitFor());
        assertTrue(Files.readString(Path.of("cck.out")).contains("/Agent/appType"));
    }

    /**
     * Each call starts a JVM on the test's own classpath and overwrites cck.out, with stderr
     * merged into it.
     */
    private static Process run(String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ConfigCheck.class.getName()));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectOutput(new File("cck.out")).redirectErrorStream(true).start();
    }

    private static long logSize() {
        // File.length gives 0 when the log does not exist yet, so the first read starts at the
        // file's beginning.
        return LOG.toFile().length();
    }

    private static String logFrom(long from) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(LOG.toFile(), "r")) {
            // The buffer covers offset from to the current end; the int cast limits a single read
            // to 2 GB.
            byte[] b = new byte[(int) (f.length() - from)];
            f.seek(from);
            f.readFully(b);
            return new String(b);
        }
    }
}
