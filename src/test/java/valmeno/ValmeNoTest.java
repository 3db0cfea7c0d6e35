package valmeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.risingworld.api.GameServer;

// Each test starts the stand-in game server, which loads ValmeNo from plugin.yml, and feeds it player actions
class ValmeNoTest {

    /**
     * JUnit gives each test its own fresh, empty directory, so no test sees another test's chests.
     */
    @TempDir
    Path folder;

    /**
     * Shared setup: afterwards alice owns chest 5, locked with the default pin 1234, and bob is
     * online with no rights to it.
     */
    private static final String CHEST = "alice join\nbob join\nalice place chest 5\n";

    private String run(String input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Input and output are swapped before main starts, because main wraps System.in in its
        // reader and players' messages are printed with System.out.println.
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            GameServer.main(new String[] {folder.resolve("ValmeNo").toString()});
        } finally {
            // Restored in finally, so a failure inside the server does not leave later tests
            // reading this exhausted stream or writing into this buffer.
            System.setIn(in);
            System.setOut(out);
        }
        // Checked only after main has handled every line and returned. A single database.db handle
        // still open anywhere in the process fails the test, so each handler must close what it
        // opens.
        assertEquals(0, openDatabaseFiles(), "a handler left its database connection open");
        return buffer.toString(StandardCharsets.UTF_8);
    }

    // The files named database.db that this process holds open
    private static long openDatabaseFiles() throws Exception {
        // Each entry of /proc/self/fd is a symbolic link to whatever that descriptor holds, so
        // this check works only on Linux.
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    // Path.endsWith compares whole name elements, so only a file named exactly
                    // database.db counts, not, for example, olddatabase.db.
                    return Files.readSymbolicLink(handle).endsWith("database.db");
                } catch (Exception e) {
                    // A descriptor that closed between the listing and this read cannot be
                    // resolved and is simply not counted.
                    return false;
                }
            }).count();
        }
    }

    // The rows of Chest, one "PlayerName ChestID Locked PinCode ChestName" line each
    private String rows() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Opens its own JDBC connection after the server has finished, so it sees only what the
        // plugin wrote to ValmeNo/database.db. The query also fails if the plugin never created
        // the Chest table.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("ValmeNo/database.db"));
                ResultSet result = connection.createStatement().executeQuery("SELECT * FROM `Chest` ORDER BY `ID`")) {
            while (result.next()) {
                // Column 1, the row's ID, is skipped, and columns 2 to 6 are joined with spaces. A
                // SQL NULL comes back from getString as null, and StringBuilder appends it as the
                // text "null", which is why a guest row reads "carol 5 null guest null".
                for (int column = 2; column <= 6; column++) {
                    rows.append(result.getString(column)).append(column < 6 ? " " : "\n");
                }
            }
        }
        return rows.toString();
    }

    @Test
    void loadsIntoItsFolderAndCreatesTheChestTable() throws Exception {
        // With no input, the load message is the only output, and the empty but successful result
        // of rows shows the Chest table exists before any chest is placed.
        assertEquals("Chest plugin loaded successfully!\n", run(""));
        assertEquals("", rows());
    }

    @Test
    void greetsPlayersAdminsAndNewcomers() throws Exception {
        // alice first joins as an admin, then joins again as a plain player after placing chest 5;
        // the second join replaces her Player in the server's map.
        String out = run("alice join admin\nalice place chest 5\nalice join\nbob join\n");
        // An admin gets the extra help line between the welcome and the greeting.
        assertTrue(out.contains("[alice] Welcome alice!\n[alice] As an Admin you are incharge of all chests for help type /cp\n[alice] hey alice Welcome"));
        // Once alice owns a chest, her second welcome is followed directly by bob's welcome, with
        // no greeting line to her in between.
        assertTrue(out.contains("[alice] Welcome alice!\n[bob] Welcome bob!\n[bob] hey bob Welcome"));
    }

    @Test
    void registersAPlacedChestButNoOtherObject() throws Exception {
        String out = run(CHEST + "alice place door 6\n");
        // endsWith proves the door added no output after the chest message, and rows shows it
        // added no row: only the chest is stored, as owner with pin 1234.
        assertTrue(out.endsWith("[alice] placed chest ID5 now added to your Chest Ownership defalt pincode = 1234, type /cp for help\n"));
        assertEquals("alice 5 locked 1234 Owner\n", rows());
    }

    @Test
    void removalOfAProtectedChestIsForAdminsOnly() throws Exception {
        String out = run(CHEST + "alice /cp add bob 5 1234\nalice place chest 6\nalice /cp unprotect 6 1234\nalice remove chest 5\n"
                + "bob remove chest 5\nbob remove chest 6\nbob remove chest 9\nroot join admin\nroot remove chest 5\n");
        String cancelled = "PlayerRemoveObjectEvent: cancelled\n", allowed = "PlayerRemoveObjectEvent: not cancelled\n";
        // In order: alice, though she owns protected chest 5, cannot remove it, and neither can
        // guest bob. bob may remove chest 6 once it is unprotected, and chest 9, which has no row
        // at all.
        assertTrue(out.contains("[alice] Chest protected\n" + cancelled + "[bob] Chest protected\n" + cancelled
                + "[bob] Removed chest ID6\n" + allowed + "[bob] Removed chest ID9\n" + allowed));
        // Only the admin gets past protection. Afterwards no row is left for chest 5 or 6, the
        // guest row included.
        assertTrue(out.endsWith("[root] Chest removed\n" + allowed));
        assertEquals("", rows());
    }

    @Test
    void destructionFollowsTheRemovalRules() throws Exception {
        String out = run(CHEST + "alice place chest 6\nalice /cp unprotect 6 1234\nbob destroy chest 5\nbob destroy chest 6\n"
                + "root join admin\nroot destroy chest 5\n");
        // Destroying follows the removal rules: bob is refused on protected chest 5 and allowed on
        // unprotected chest 6.
        assertTrue(out.contains("[bob] Chest protected\nPlayerDestroyObjectEvent: cancelled\n[bob] Chest ID6 Removed \nPlayerDestroyObjectEvent: not cancelled\n"));
        assertTrue(out.endsWith("[root] Chest removed\nPlayerDestroyObjectEvent: not cancelled\n"));
        assertEquals("", rows());
    }

    @Test
    void aLockedChestOpensForItsOwnerAndAddedPlayersOnly() throws Exception {
        String out = run(CHEST + "alice interact chest 5\nbob interact chest 5\ncarol join\nalice /cp add carol 5 1234\ncarol interact chest 5\n"
                + "alice /cp unlock 5 1234\nbob interact chest 5\nbob interact chest 9\n");
        // The event lines appear only if the player was set to listen for object interactions;
        // otherwise the server prints a notice instead. While chest 5 is locked, owner alice may
        // open it and bob may not.
        assertTrue(out.contains("[alice] You Just Opended Chest ID5 owned by alice Stasis locked, type /cp for help\nPlayerObjectInteractionEvent: not cancelled\n"
                + "[bob] hey bob you need to own the chest or the chest needs to be unlocked to do that, type /cp for help!!!\nPlayerObjectInteractionEvent: cancelled\n"));
        // carol, added as a guest, may open the still locked chest.
        assertTrue(out.contains("[carol] You Just Opended Chest ID5 owned by alice Stasis locked, type /cp for help\nPlayerObjectInteractionEvent: not cancelled\n"));
        // Once chest 5 is unlocked anyone may open it, and chest 9, which has no row, opens for
        // anyone too.
        assertTrue(out.endsWith("[bob] You Just Opended Chest ID5 owned by alice Stasis unlocked, type /cp for help\nPlayerObjectInteractionEvent: not cancelled\n"
                + "[bob] opened chest ID9\nPlayerObjectInteractionEvent: not cancelled\n"));
    }

    @Test
    void onlyAllowedPlayersTakeFromALockedChest() throws Exception {
        String out = run(CHEST + "carol join\nroot join admin\nalice take 5\nroot take 5\nbob take 9\ncarol take 5\n"
                + "alice /cp add bob 5 1234\nbob take 5\nalice /cp unlock 5 1234\ncarol take 5\n");
        String allowed = "PlayerChestToInventoryEvent: not cancelled\n";
        // The three allowed takes are owner alice, admin root, and bob on chest 9, which has no
        // row. carol is refused, with a message worded differently from the interact refusal.
        assertTrue(out.contains(allowed + allowed + allowed + "[carol] hey carol you need to own and unlock the chest to do that, type /cp for help!!!\n"
                + "PlayerChestToInventoryEvent: cancelled\n"));
        // Either being added as a guest or the chest being unlocked is enough to take from it.
        assertTrue(out.endsWith("[alice] player bob added to chest 5\n" + allowed + "[alice] Chest 5 is now unlocked\n" + allowed));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String out = run("alice join\nalice /cp\n");
        assertTrue(out.contains("[alice] Chest Help\n[alice] When placing a new chest they are locked by default with the pincode 1234\n"));
        // The unprotect line is the last help message, so endsWith pins the end of the help text.
        assertTrue(out.endsWith("[alice] To unprotect your chest type /cp unprotect id pincode Example /cp unprotect 23 1234\n"));
    }

    @Test
    void listNamesEveryRowOrNone() throws Exception {
        // With no rows, nothing but the closing "test" line follows the line ending in "/cp".
        assertTrue(run("alice join\nalice /cp list\n").endsWith("/cp\n[alice] test\n"));
        // This runs in the same folder, but the first run stored nothing, so the list is exactly
        // the owners of chests 5 and 6, alice then bob, then "test".
        assertTrue(run(CHEST + "bob place chest 6\nalice /cp list\n").endsWith("[alice] alice\n[alice] bob\n[alice] test\n"));
    }

    @Test
    void unlockNeedsTheOwnerAndThePin() throws Exception {
        String out = run(CHEST + "bob /cp unlock 5 1234\nalice /cp unlock 5 9999\n");
        // A wrong player and a wrong pin get the same message, and the row stays locked.
        assertTrue(out.endsWith("[bob] Error Chest 5 is not your chest, type /cp for help\n[alice] Error Chest 5 is not your chest, type /cp for help\n"));
        assertEquals("alice 5 locked 1234 Owner\n", rows());
        // A second run in the same folder: chest 5 and its pin survive from the first run, so
        // alice only needs to join.
        assertTrue(run("alice join\nalice /cp unlock 5 1234\n").endsWith("[alice] Chest 5 is now unlocked\n"));
        assertEquals("alice 5 unlocked 1234 Owner\n", rows());
    }

    @Test
    void lockNeedsTheOwnerAndThePin() throws Exception {
        // The chest is unlocked first, so the failing lock attempts can be seen to change nothing.
        String out = run(CHEST + "alice /cp unlock 5 1234\nbob /cp lock 5 1234\nalice /cp lock 5 9999\n");
        assertTrue(out.endsWith("[bob] Error Chest 5 is not your chest, type /cp for help\n[alice] Error Chest 5 is not your chest, type /cp for help\n"));
        assertEquals("alice 5 unlocked 1234 Owner\n", rows());
        // Again a second run reusing the stored row from the first.
        assertTrue(run("alice join\nalice /cp lock 5 1234\n").endsWith("[alice] Chest 5 is now locked\n"));
        assertEquals("alice 5 locked 1234 Owner\n", rows());
    }

    @Test
    void addAndDeleteAGuestNeedTheOwnerAndThePin() throws Exception {
        // /cp add needs both the owner and the pin: carol is added, dave is not.
        String out = run(CHEST + "alice /cp add carol 5 1234\nalice /cp add dave 5 9999\nbob /cp add dave 5 1234\n");
        assertTrue(out.endsWith("[alice] player carol added to chest 5\n"
                + "[alice] Error Chest 5 is not your chest or you entered the wrong pincode, type /cp for help\n"
                + "[bob] Error Chest 5 is not your chest or you entered the wrong pincode, type /cp for help\n"));
        // The guest gets a row of its own for the chest, with "guest" where the owner's row holds
        // the pin.
        assertEquals("alice 5 locked 1234 Owner\ncarol 5 null guest null\n", rows());
        // The second run reuses carol's row; only the owner with the right pin can delete it.
        out = run("alice join\nbob join\nalice /cp delete carol 5 9999\nbob /cp delete carol 5 1234\nalice /cp delete carol 5 1234\n");
        assertTrue(out.endsWith("[bob] Error Chest 5 is not your chest or you entered the wrong pincode, type /cp for help\n"
                + "[alice] player carol deleted from chest 5\n"));
        assertEquals("alice 5 locked 1234 Owner\n", rows());
    }

    @Test
    void unprotectNeedsTheOwnerAndThePin() throws Exception {
        // Unprotect keeps the row and its lock state; only the last column changes, from Owner to
        // none.
        String out = run(CHEST + "bob /cp unprotect 5 1234\nalice /cp unprotect 5 9999\nalice /cp unprotect 5 1234\n");
        assertTrue(out.endsWith("[bob] Error Chest 5 is not your chest, type /cp for help\n[alice] Error Chest 5 is not your chest, type /cp for help\n"
                + "[alice] Chest 5 is now unprotected\n"));
        assertEquals("alice 5 locked 1234 none\n", rows());
    }
}
