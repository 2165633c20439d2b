/*
 * Drives the whole plug-in through ServerHarness and checks what it prints, what it writes to its
 * data folder and which recipes the server holds afterwards. Each test starts a server in a fresh
 * temporary folder, feeds it batches of console lines and inspects the text each batch printed.
 * Lines such as "op", "perm" and "cc ..." come from the console. Lines prefixed with a player's
 * name act as that player, for example "/cc ..." commands or the creator actions put, click, look,
 * close, inventory, craft and tab. Most tests stop the server by closing the harness; two call
 * stop() themselves so they can check what disabling writes.
 */
package me.bloodred.customcrafty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, driven by console lines on a stand-in Paper server. */
class CustomCraftyJobsTest {

    /**
     * A shaped recipe one column wide and two rows tall, padded to three columns: a diamond above
     * a stick. The craft grid "DIAMOND - - STICK - - - - -" fills cells 0 and 3, which is that
     * column anchored at the top left.
     */
    static final String SWORD = """
            recipes:
              sword:
                name: Fire Sword
                type: SHAPED
                shape: ['A  ', 'B  ']
                ingredients:
                  A: {material: DIAMOND}
                  B: {material: STICK}
                result: {material: DIAMOND_SWORD}
            """;
    /**
     * A shapeless recipe whose one ingredient needs a stack of two ingots; it has no name, so the
     * list shows only its key and type.
     */
    static final String GOLD = """
            recipes:
              gold:
                type: SHAPELESS
                shapelessIngredients:
                - {material: GOLD_INGOT, amount: 2}
                result: {material: GOLD_BLOCK}
            """;

    /**
     * JUnit gives every test a new directory, so the plug-in starts with an empty data folder
     * unless the harness writes recipes.yml before start.
     */
    @TempDir
    File folder;

    @Test
    void startLoadsTheRecipesFileAndWritesTheDefaults() throws Exception {
        // SWORD is written to recipes.yml before the server starts, so it is loaded during enable.
        try (ServerHarness server = new ServerHarness(folder, false, SWORD)) {
            assertTrue(server.startOutput.contains("Enabling CustomCrafty!!!"));
            assertTrue(server.startOutput.contains("╚═══╩══╩══╩═╩══╩╩╩╩═══╩╝╚╝╚╝╚╝╚═╩═╗╔╝"));
            assertTrue(server.startOutput.contains("[CustomCrafty] Commands registered using Lifecycle API"));
            assertTrue(server.startOutput.contains("[CustomCrafty] Loaded custom recipe: sword"));
            // The enable message must be the very last thing printed during start, after the
            // commands and recipes are set up.
            assertTrue(server.startOutput.endsWith("[CustomCrafty] Plugin has been enabled!\n"));
            assertTrue(server.file("config.yml").isFile());
            // The plug-in registers each recipe with the server under its own namespace plus the
            // recipe's key.
            assertEquals(List.of("customcrafty:sword"), server.serverRecipes());
            assertTrue(server.run("cc list").contains("• sword (shaped) - Fire Sword"));
        }
    }

    @Test
    void startWritesAnEmptyRecipesFileAndStopSavesTheRecipesMadeSince() throws Exception {
        // No try-with-resources here, because the test stops the server itself to see what
        // disabling writes; with no recipes text given, start creates a recipes.yml of its own.
        ServerHarness server = new ServerHarness(folder, false, null);
        assertTrue(server.read("recipes.yml").startsWith("recipes:"));
        // Slot 10 takes an ingredient, slot 24 the result, and clicking slot 25 creates the
        // recipe.
        server.run("op Steve", "Steve: /cc create wand", "Steve: put 10 STICK", "Steve: put 24 BLAZE_ROD",
                "Steve: click 25");
        // Deleting the file after the recipe was made shows that disabling writes the recipes held
        // in memory, not just a file left behind by create.
        assertTrue(server.file("recipes.yml").delete());
        assertTrue(server.stop().contains("[CustomCrafty] Plugin has been disabled!"));
        assertTrue(server.read("recipes.yml").contains("material: BLAZE_ROD"));
    }

    @Test
    void helpShowsTheCommandsAndVersion() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, null)) {
            // A bare "cc", "cc help" and the full name with a slash all print the same help.
            for (String command : List.of("cc", "cc help", "/customcrafty help")) {
                String help = server.run(command);
                assertTrue(help.contains("[CustomCrafty] (v1.0.0)\n"), help);
                assertTrue(help.contains("Command Help\n"));
                assertTrue(help.contains("/cc remove <name> - Remove an existing recipe"));
            }
        }
    }

    @Test
    void listShowsTheEmptyNoticeThenEachRecipe() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, null)) {
            assertTrue(server.run("cc list").contains("No custom recipes found.\nUse /cc create <name> to create"));
            // GOLD without its first line adds its entry under SWORD's "recipes:" key, giving one
            // file with both recipes.
            server.write("recipes.yml", SWORD + GOLD.substring("recipes:\n".length()));
            // Editing the file changes nothing until reload, so list runs after it.
            String list = server.run("cc reload", "cc list");
            assertTrue(list.contains("Total recipes: 2\n"));
            assertTrue(list.contains("• sword (shaped) - Fire Sword\n"));
            assertTrue(list.contains("• gold (shapeless)\n"));
        }
    }

    @Test
    void createOpensTheCreatorForAnOpAndRefusesTheConsole() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, null)) {
            // Look prints the open inventory's title first, which names the recipe being created.
            assertTrue(server.run("op Steve", "Steve: /cc create sword", "Steve: look")
                    .startsWith("[Steve] Recipe Creator: sword\n"));
            assertTrue(server.run("cc create sword").contains("Only players can create recipes!"));
        }
    }

    @Test
    void theCreatorMakesAShapedRecipeAndRefusesAnIncompleteOne() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, null)) {
            server.run("op Steve", "Steve: /cc create sword");
            // The result slot is checked before the ingredients, so an empty creator reports the
            // missing result first.
            assertTrue(server.run("Steve: click 25").contains("Please place a result item in the result slot!"));
            server.run("Steve: put 24 DIAMOND_SWORD");
            assertTrue(server.run("Steve: click 25").contains("Please place at least one ingredient"));
            // Slots 10 and 19 are one row of nine apart in the same column, so the recipe becomes
            // a one-column, two-row shape. The diamond put on slot 0 does not replace the filler
            // pane there.
            String look = server.run("Steve: put 0 DIAMOND", "Steve: put 10 DIAMOND", "Steve: put 19 STICK",
                    "Steve: look");
            assertTrue(look.contains("[Steve] 0: BLUE_STAINED_GLASS_PANE x1"));
            assertTrue(look.contains("[Steve] 10: DIAMOND x1\n"));
            // The created shape matches the SWORD layout, so the craft grid used below yields the
            // sword at once.
            assertTrue(server.run("Steve: click 25").contains("Shaped recipe 'sword' created successfully!"));
            // Creating the recipe closes the creator.
            assertTrue(server.run("Steve: look").contains("Error: no inventory is open"));
            // The items placed in the creator are handed back to the player's inventory, in slots
            // 0 to 2.
            assertTrue(server.run("Steve: inventory").endsWith(
                    "[Steve] 0: DIAMOND x1\n[Steve] 1: STICK x1\n[Steve] 2: DIAMOND_SWORD x1\n"));
            assertTrue(server.read("recipes.yml").contains("type: SHAPED"));
            assertEquals(List.of("customcrafty:sword"), server.serverRecipes());
            assertTrue(server.run("Steve: craft DIAMOND - - STICK - - - - -").contains("[Steve] DIAMOND_SWORD x1"));

            // Clicking slot 23 cancels, closes the creator and returns the stick to the next free
            // slot, 3.
            server.run("Steve: /cc create other", "Steve: put 11 STICK");
            assertTrue(server.run("Steve: click 23").contains("Recipe creation cancelled."));
            assertTrue(server.run("Steve: look").contains("Error: no inventory is open"));
            assertTrue(server.run("Steve: inventory").endsWith("[Steve] 3: STICK x1\n"));
            // Each run returns one stick to the inventory. Slots 0 to 3 are already used, so the
            // loop's 32 runs fill slots 4 to 35 and nothing is dropped.
            String[] closeWithAStick = {"Steve: /cc create other", "Steve: put 10 STICK", "Steve: close"};
            for (int slot = 4; slot < 36; slot++) {
                assertFalse(server.run(closeWithAStick).contains("Dropped"));
            }
            // With all 36 slots full, the 33rd close has nowhere to put the stick, so it is
            // dropped.
            assertEquals("Dropped STICK x1\n", server.run(closeWithAStick));
        }
    }

    @Test
    void removeTakesTheRecipeOffTheListFileAndServer() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, SWORD)) {
            // Removing a recipe clears it from the list, rewrites recipes.yml and unregisters it
            // from the server.
            assertTrue(server.run("cc remove sword").contains("Recipe 'sword' removed successfully!"));
            assertTrue(server.run("cc list").contains("No custom recipes found."));
            assertFalse(server.read("recipes.yml").contains("sword"));
            assertEquals(List.of(), server.serverRecipes());
            // A second remove of the same name reports it as not found.
            assertTrue(server.run("cc remove sword").contains("Recipe 'sword' not found!"));
        }
    }

    @Test
    void reloadPicksUpAnEditOfTheRecipesFile() throws Exception {
        // No try-with-resources, because the test stops the server itself and then reads what was
        // saved.
        ServerHarness server = new ServerHarness(folder, false, SWORD);
        // The file now holds only GOLD, so reload must drop sword from both the list and the
        // server.
        server.write("recipes.yml", GOLD);
        assertTrue(server.run("cc reload").contains("CustomCrafty configuration reloaded successfully!"));
        String list = server.run("cc list");
        assertTrue(list.contains("• gold (shapeless)") && !list.contains("sword"));
        assertEquals(List.of("customcrafty:gold"), server.serverRecipes());
        // "GOLD_INGOTx2" puts a stack of two ingots in cell 0. The sword grid now gives nothing,
        // because reload unregistered that recipe.
        String crafted = server.run("Alex: craft GOLD_INGOTx2 - - - - - - - -", "Alex: craft DIAMOND - - STICK - - - - -");
        assertEquals("[Alex] GOLD_BLOCK x1\n[Alex] nothing\n", crafted);
        // Stopping saves the recipes loaded by reload, so the file keeps gold and does not get
        // sword back.
        server.stop();
        assertTrue(server.read("recipes.yml").contains("gold") && !server.read("recipes.yml").contains("sword"));
    }

    @Test
    void aPlayerWhoIsNotOpCannotRunTheCommands() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, SWORD)) {
            // The command needs a permission that the player only gets from op.
            assertFalse(server.run("Alex: /cc list").contains("Recipe List"));
            assertTrue(server.run("op Alex", "Alex: /cc list").contains("Recipe List"));
        }
    }

    @Test
    void legacyCommandsAnswerThroughTheCommandMap() throws Exception {
        // Passing true makes the plug-in register its commands through the command map instead of
        // the lifecycle API.
        try (ServerHarness server = new ServerHarness(folder, true, SWORD)) {
            assertTrue(server.startOutput.contains("Commands registered using Legacy API"));
            assertTrue(server.run("cc list").contains("• sword (shaped) - Fire Sword"));
            assertTrue(server.run("customcrafty help").contains("Command Help"));
            // A create or remove without a name prints that subcommand's usage.
            assertTrue(server.run("cc create").contains("Usage: /cc create <name>"));
            assertTrue(server.run("cc remove").contains("Usage: /cc remove <name>"));
            assertTrue(server.run("cc frobnicate").contains("Unknown command. Use /cc help for available commands."));
            assertTrue(server.run("Alex: /cc list").contains("[Alex] [CustomCrafty] You don't have permission"));
            // A player without the permission gets no completions.
            assertEquals("[Alex] \n", server.run("Alex: tab /cc "));
            server.run("op Alex");
            // After op, completions are the subcommands that start with the typed prefix.
            assertEquals("[Alex] reload, remove\n", server.run("Alex: tab /cc re"));
            // Recipe names are completed after remove, ignoring case: "S" gives "sword".
            assertEquals("[Alex] sword\n", server.run("Alex: tab /cc remove S"));
            assertEquals("[Alex] \n", server.run("Alex: tab /cc remove x"));
        }
    }

    @Test
    void craftingGivesTheResultToPlayersWhoMayCraft() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, SWORD)) {
            String grid = " craft DIAMOND - - STICK - - - - -";
            // The player is not op yet can craft, because crafting uses its own permission and not
            // the command's.
            assertEquals("[Alex] DIAMOND_SWORD x1\n", server.run("Alex:" + grid));
            // The same shape one column to the right gives nothing.
            assertEquals("[Alex] nothing\n", server.run("Alex: craft - DIAMOND - - STICK - - - -"));
            // Setting customcrafty.craft to false removes the right to craft, so the grid that
            // worked before gives nothing.
            assertEquals("[Alex] nothing\n", server.run("perm Alex customcrafty.craft false", "Alex:" + grid));
        }
    }

    @Test
    void scheduledTasksRunOnTheMainThreadOrOffItAndAfterTheirDelay() throws Exception {
        try (ServerHarness server = new ServerHarness(folder, false, null)) {
            // The plug-in's classes come from its own class loader, so it is handled as an Object
            // and its methods are reached through reflection with call.
            Object plugin = server.server().getPluginManager().getPlugin("CustomCrafty");
            Queue<String> threads = new ConcurrentLinkedQueue<>();
            // The count of three is one per scheduled task, so await returns only once all three
            // have run.
            CountDownLatch done = new CountDownLatch(3);
            long start = System.nanoTime();
            // A one-element array lets the lambda store the elapsed time.
            long[] delayed = new long[1];
            ServerHarness.call(plugin, "scheduleTask", (Runnable) () -> {
                threads.add("sync " + Thread.currentThread().getName());
                done.countDown();
            }, false);
            ServerHarness.call(plugin, "scheduleTask", (Runnable) () -> {
                threads.add("async " + Thread.currentThread().getName());
                done.countDown();
            }, true);
            ServerHarness.call(plugin, "scheduleDelayedTask", (Runnable) () -> {
                delayed[0] = System.nanoTime() - start;
                // A delay of 4 ticks at 50 ms a tick is 200 ms, the lower bound checked below.
                done.countDown();
            }, 4L, true);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // Sync tasks run on the thread named "Server thread" and async ones on a thread named
            // "Async task".
            assertTrue(threads.contains("sync Server thread"));
            assertTrue(threads.contains("async Async task"));
            assertTrue(delayed[0] >= TimeUnit.MILLISECONDS.toNanos(200), "ran after " + delayed[0] + " ns");
        }
    }
}
