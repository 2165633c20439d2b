package me.bloodred.customcrafty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

import standin.Console;

/**
 * Runs the plug-in from target/classes on a stand-in server in a folder, as the console does,
 * and hands back what each batch of console lines printed.
 */
class ServerHarness implements AutoCloseable {

    private final File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Console console;
    final String startOutput;

    ServerHarness(File folder, boolean legacy, String recipesYaml) throws Exception {
        this.folder = folder;
        if (recipesYaml != null) {
            write("recipes.yml", recipesYaml);
        }
        console = new Console(folder, legacy, new PrintStream(output, true, StandardCharsets.UTF_8));
        console.start(new File("target/classes"));
        startOutput = output.toString(StandardCharsets.UTF_8);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws Exception {
        output.reset();
        console.run(new StringReader(String.join("\n", lines)));
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Stops the server and returns what it printed. */
    String stop() throws Exception {
        output.reset();
        console.stop();
        return output.toString(StandardCharsets.UTF_8);
    }

    Server server() {
        return console.getServer();
    }

    File file(String name) {
        return new File(folder, "plugins/CustomCrafty/" + name);
    }

    String read(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }

    void write(String name, String text) throws IOException {
        Files.createDirectories(file(name).getParentFile().toPath());
        Files.writeString(file(name).toPath(), text);
    }

    /** The keys of the recipes on the server's recipe list. */
    List<String> serverRecipes() {
        List<String> keys = new ArrayList<>();
        server().recipeIterator().forEachRemaining((Recipe recipe) -> keys.add(recipe instanceof ShapedRecipe shaped
                ? shaped.getKey().toString() : ((ShapelessRecipe) recipe).getKey().toString()));
        return keys;
    }

    /** Calls a public method of the plug-in's own objects, which its class loader defined. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object recipeManager() throws Exception {
        return call(server().getPluginManager().getPlugin("CustomCrafty"), "getRecipeManager");
    }

    @Override
    public void close() throws Exception {
        console.stop();
    }
}
